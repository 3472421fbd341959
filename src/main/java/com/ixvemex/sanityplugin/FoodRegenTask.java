/*
 * Repeating task that raises one player's sanity in small steps, calling the plugin's gradual gain
 * once per run until the gain count reaches totalRegen or the player goes offline, then cancelling
 * itself.
 */
package com.ixvemex.sanityplugin;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class FoodRegenTask extends BukkitRunnable {
    private final SanityPlugin plugin;
    private final Player player;
    private final int totalRegen;
    private final int regenInterval;
    private int timesRun = 0;

    public FoodRegenTask(SanityPlugin plugin, Player player, int totalRegen, int regenInterval) {
        this.plugin = plugin;
        this.player = player;
        this.totalRegen = totalRegen;
        this.regenInterval = regenInterval;
    }

    @Override
    public void run() {
        // With totalRegen 3, runs one to three each apply a gain, and the fourth run cancels the
        // task; a totalRegen of zero or less cancels on the first run.
        if (player.isOnline() && timesRun < totalRegen) {
            plugin.applyGradualSanityGain(player, 1.0, 0.5);
            timesRun++;
        } else {
            this.cancel();
        }
    }
}
