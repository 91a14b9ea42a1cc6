/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit;

public enum Particle {
    HEART, FLAME, ANGRY_VILLAGER
}
