/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.event;

public abstract class Event {
    /**
     * Bukkit also has ALLOW.
     */
    public enum Result { DENY, DEFAULT }
}
