/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.enchantments;

import java.util.Locale;

import org.bukkit.NamespacedKey;

/** The enchantments that the plugin names, known by key and by legacy name. */
public final class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", "DURABILITY");
    /**
     * Only UNBREAKING is known, so other keys give null; Bukkit knows all.
     */
    private static final Enchantment[] ALL = {UNBREAKING};

    private final NamespacedKey key;
    private final String legacyName;

    private Enchantment(String key, String legacyName) {
        this.key = NamespacedKey.minecraft(key);
        this.legacyName = legacyName;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment enchantment : ALL) {
            if (enchantment.key.equals(key)) {
                return enchantment;
            }
        }
        return null;
    }

    /** Looks up the legacy name, ignoring case. */
    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : ALL) {
            if (enchantment.legacyName.equals(name.toUpperCase(Locale.ROOT))) {
                return enchantment;
            }
        }
        return null;
    }

    @Override
    public String toString() { return key.getKey().toUpperCase(Locale.ROOT); }
}
