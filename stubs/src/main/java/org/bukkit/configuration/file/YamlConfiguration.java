// Stand-in for the Bukkit API (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return root.isEmpty() ? "" : new Yaml(options).dump(root);
    }

    /** Reads a YAML file; a file that is missing or not YAML gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (section(new Yaml().load(Files.readString(file.toPath()))) instanceof Map<?, ?> map) {
                config.root = (Map<String, Object>) map;
            }
        } catch (IOException | YAMLException e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    /** Sections keep their keys as text, whatever YAML made of them. */
    private static Object section(Object value) {
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        map.forEach((key, child) -> copy.put(String.valueOf(key), section(child)));
        return copy;
    }
}
