// Stand-in for the Bukkit API (see README).
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    public static Server getServer() { return server; }

    /**
     * Replaces any earlier server, whereas Bukkit's setServer throws once a server is set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }
}
