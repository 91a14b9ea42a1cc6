/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** A registry of effect types, known by key and by legacy name. */
public final class PotionEffectType {
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new LinkedHashMap<>();

    static {
        // Only six types here; other vanilla keys give null, unlike Bukkit.
        register("speed", "SPEED");
        register("slowness", "SLOW");
        register("strength", "INCREASE_DAMAGE");
        register("regeneration", "REGENERATION");
        register("weakness", "WEAKNESS");
        register("glowing", "GLOWING");
    }

    private final NamespacedKey key;
    private final String legacyName;

    private PotionEffectType(NamespacedKey key, String legacyName) {
        this.key = key;
        this.legacyName = legacyName;
    }

    private static void register(String key, String legacyName) {
        BY_KEY.put(NamespacedKey.minecraft(key), new PotionEffectType(NamespacedKey.minecraft(key), legacyName));
    }

    public static PotionEffectType getByKey(NamespacedKey key) { return BY_KEY.get(key); }

    /** Looks up the legacy name, ignoring case. */
    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : BY_KEY.values()) {
            if (type.legacyName.equals(name.toUpperCase(Locale.ROOT))) {
                return type;
            }
        }
        return null;
    }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.getKey().toUpperCase(Locale.ROOT); }
}
