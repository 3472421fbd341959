// Stand-in for the Bukkit API (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values under dotted paths: each dot steps into a nested section. */
public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();

    public abstract String saveToString();

    private Object get(String path) {
        // An empty path gives null here, whereas Bukkit returns the section itself.
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) {
                return null;
            }
            value = section.get(key);
        }
        return value;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                // Keeps any non-null value that is not a map or list, such as a date, as its
                // toString; Bukkit keeps only strings and primitive wrappers.
                if (value != null && !(value instanceof Map || value instanceof List)) {
                    list.add(value.toString());
                }
            }
        }
        return list;
    }

    /** The keys of the top section; with deep, also every nested path below them. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        addKeys(root, "", deep, keys);
        return keys;
    }

    private static void addKeys(Map<?, ?> section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : section.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof Map<?, ?> child) {
                addKeys(child, prefix + entry.getKey() + ".", true, keys);
            }
        }
    }

    /** Sets a value, making the sections on its path; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }
}
