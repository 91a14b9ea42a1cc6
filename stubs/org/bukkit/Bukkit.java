/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {}

    /**
     * Bukkit refuses to replace a server once it is set; this stub lets each test install a new
     * one.
     */
    public static void setServer(StandInServer server) { Bukkit.server = server; }

    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }

    /** An exact name first (ignoring case), else the first online name that starts with it. */
    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static ServicesManager getServicesManager() { return server.getServicesManager(); }

    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    /**
     * Ignores owner, which Bukkit keeps as the inventory's holder.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(size, title);
    }
}
