package com.dravavia.config;

import com.dravavia.KarmaPlugin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds all user-facing messages. Missing keys fall back to the bundled defaults.
 */
public final class Messages {

    private final Map<String, String> map = new HashMap<>();
    private final String prefix;

    public Messages(KarmaPlugin plugin) {
        // If messages.yml does not exist in the data folder, this yields an empty configuration,
        // so every message then comes from the bundled defaults.
        File file = new File(plugin.getDataFolder(), "messages.yml");
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        // Use the bundled messages.yml as defaults
        try (InputStream in = plugin.getResource("messages.yml")) {
            if (in != null) {
                YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(in, StandardCharsets.UTF_8));
                cfg.setDefaults(defaults);
            }
        } catch (Exception ignored) {
        }

        // Collect every String leaf from the loaded file
        for (String key : cfg.getKeys(true)) {
            // With defaults attached, get() on a key missing from the file answers with the
            // default value, but getKeys only walks keys that are actually in the file.
            Object value = cfg.get(key);
            if (value instanceof String s) {
                map.put(key, s);
            }
        }

        // Fill any remaining gaps from defaults
        if (cfg.getDefaults() != null) {
            // Keys already taken from the file win; only keys absent from the map are added from
            // the bundled copy.
            for (String key : cfg.getDefaults().getKeys(true)) {
                if (!map.containsKey(key)) {
                    Object value = cfg.getDefaults().get(key);
                    if (value instanceof String s) {
                        map.put(key, s);
                    }
                }
            }
        }

        // A prefix that is not a String, or that is missing from both files, falls back to this
        // literal.
        this.prefix = map.getOrDefault("prefix", "<dark_gray>[<light_purple>Karma<dark_gray>] <gray>");
    }

    /** Returns the raw (unformatted) template for a key, or "" if missing. */
    public String get(String key) {
        // An unknown key yields "" rather than null, so callers can format the result without a
        // null check.
        return map.getOrDefault(key, "");
    }

    /** The plugin message prefix. */
    public String prefix() {
        return prefix;
    }
}
