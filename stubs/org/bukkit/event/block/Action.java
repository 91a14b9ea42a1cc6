/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.event.block;

/**
 * Bukkit also has left-click and PHYSICAL actions.
 */
public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
