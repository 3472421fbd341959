// Stand-in for the Bukkit API (see README).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
