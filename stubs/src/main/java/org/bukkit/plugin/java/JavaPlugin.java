// Stand-in for the Bukkit API (see README).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;

    /** Called by the host that loads the plug-in, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public Server getServer() { return server; }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    public File getDataFolder() { return dataFolder; }

    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    /** The data folder's config.yml, read on first use. */
    public FileConfiguration getConfig() {
        if (config == null) {
            // Unlike Bukkit, the jar's config.yml is not set as defaults, so a key missing from
            // the data folder's file reads as absent.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The plug-in has no config.yml");
            }
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
