/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit;

import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

public final class World {
    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * Only prints a line for the tests to read, where Bukkit shows the particles to players.
     */
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        StandInServer.print("[" + name + "] particle " + particle + " x" + count + " at " + location
                + " spread " + offsetX + "/" + offsetY + "/" + offsetZ + " speed " + extra);
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        StandInServer.print("[" + name + "] dropped " + item + " at " + location);
    }
}
