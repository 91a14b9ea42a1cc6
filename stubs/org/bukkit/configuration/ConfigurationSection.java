/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree of values read from YAML, addressed by dotted paths; keys keep their file order.
 * Defaults answer get(path) and the lists for paths missing from the file.
 */
public class ConfigurationSection {
    private final Map<String, Object> map;
    private ConfigurationSection defaults;

    protected ConfigurationSection(Map<?, ?> values) {
        map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(String.valueOf(key),
                value instanceof Map<?, ?> child ? new ConfigurationSection(child) : value));
    }

    private Object raw(String path) {
        Object current = this;
        for (String part : path.split("\\.")) {
            if (!(current instanceof ConfigurationSection section)) {
                return null;
            }
            current = section.map.get(part);
        }
        return current;
    }

    public Object get(String path) {
        Object value = raw(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    /** The keys of this section in file order; deep adds the dotted paths below them. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection child) {
                child.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // Unlike Bukkit, a section found only in the defaults gives null here.
        return raw(path) instanceof ConfigurationSection section ? section : null;
    }

    /** The text of a string, number or boolean. */
    public String getString(String path, String def) {
        Object value = raw(path);
        return value == null || value instanceof ConfigurationSection ? def : String.valueOf(value);
    }

    public int getInt(String path, int def) { return raw(path) instanceof Number n ? n.intValue() : def; }

    public boolean getBoolean(String path, boolean def) { return raw(path) instanceof Boolean b ? b : def; }

    public List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }

    /** The strings, numbers and booleans of a list, as text; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    out.add(String.valueOf(value));
                }
            }
        }
        return out;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof Map<?, ?> map) {
                    out.add(map);
                }
            }
        }
        return out;
    }

    public ConfigurationSection getDefaults() { return defaults; }

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }
}
