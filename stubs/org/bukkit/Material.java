/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, STICK, DIAMOND, EMERALD, NETHER_STAR, EXPERIENCE_BOTTLE, LIME_DYE, POTION, WRITABLE_BOOK,
    WITHER_SKELETON_SKULL, GRAY_STAINED_GLASS_PANE;

    /** Ignores case, a {@code minecraft:} prefix and spaces for underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        String upper = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_");
        if (upper.startsWith("MINECRAFT:")) {
            upper = upper.substring("MINECRAFT:".length());
        }
        try {
            // Bukkit also drops punctuation; this keeps it.
            return valueOf(upper);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
