// Stand-in for PlaceholderAPI (see README).
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in a server loads as PlaceholderAPI; expansions register through PlaceholderAPI. */
public class PlaceholderAPIPlugin extends JavaPlugin {
}
