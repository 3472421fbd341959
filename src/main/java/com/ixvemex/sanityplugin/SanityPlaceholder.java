/*
 * Exposes sanity to PlaceholderAPI under the identifier sanity. The parameter current gives the
 * player's sanity cut to a whole number and max gives the maximum. Any other parameter returns
 * null, so PlaceholderAPI leaves that placeholder unreplaced.
 */
package com.ixvemex.sanityplugin;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion: %sanity_current% and %sanity_max%.
 */
public class SanityPlaceholder extends PlaceholderExpansion {
    private final SanityPlugin plugin;

    public SanityPlaceholder(SanityPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "sanity";
    }

    @Override
    public String getAuthor() {
        return "ixvemex";
    }

    @Override
    public String getVersion() {
        // The version follows the plugin's plugin.yml.
        return plugin.getDescription().getVersion();
    }

    /**
     * Kept registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        // With no player an empty string replaces the placeholder, unlike the null below, which
        // leaves it as written.
        if (player == null) {
            return "";
        }
        if (params.equals("current")) {
            // Cut to an int in the same way as /sanity, so both show 96 for 96.9.
            return String.valueOf((int) plugin.getSanity(player));
        }
        if (params.equals("max")) {
            return String.valueOf(plugin.getMaxSanity(player));
        }
        return null;
    }
}
