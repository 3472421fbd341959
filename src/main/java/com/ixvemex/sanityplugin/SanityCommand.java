/*
 * Answers /sanity: a player gets a green line with their current and maximum sanity from the
 * plugin, and any other sender, such as the console, gets a red refusal.
 */
package com.ixvemex.sanityplugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /sanity: tells a player their current and maximum sanity.
 */
public class SanityCommand implements CommandExecutor {
    private final SanityPlugin plugin;

    public SanityCommand(SanityPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            // Returning true on refusal too keeps Bukkit from also printing the command's usage
            // text.
            return true;
        }
        Player p = (Player) sender;
        // The cast drops any fraction, so a sanity of 96.9 shows as 96.
        p.sendMessage(ChatColor.GREEN + "Your sanity: " + (int) plugin.getSanity(p) + "/" + plugin.getMaxSanity(p));
        return true;
    }
}
