/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority { NORMAL, HIGH, MONITOR }
