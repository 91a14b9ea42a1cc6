/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import standin.StandInServer;

/** An online player; what the player would see is printed as a line that starts with the name. */
public class Player implements Entity, OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<String, MetadataValue> metadata = new HashMap<>();
    private final Spigot spigot = new Spigot();
    private InventoryView view = new InventoryView(inventory);
    private double health = 20.0D;
    private Player killer;
    private boolean op;

    public Player(String name, UUID uuid, Location location) {
        this.name = name;
        this.uuid = uuid;
        this.location = location;
    }

    private void show(String line) {
        StandInServer.print("[" + name + "] " + line);
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uuid; }

    public boolean isOnline() { return Bukkit.getPlayer(uuid) == this; }

    @Override
    public void sendMessage(String message) { show(message); }

    @Override
    public void sendMessage(Component message) { show(StandInServer.text(message)); }

    /** An op has every permission, anyone else none. */
    @Override
    public boolean hasPermission(String permission) { return op; }

    public void setOp(boolean op) { this.op = op; }

    public Player getKiller() { return killer; }

    public void setKiller(Player killer) { this.killer = killer; }

    public double getHealth() { return health; }

    /**
     * Any value is stored here, unlike Bukkit, which throws IllegalArgumentException for health
     * below zero or above the player's maximum health.
     */
    public void setHealth(double health) { this.health = health; }

    public World getWorld() { return location.getWorld(); }

    public Location getLocation() { return location.clone(); }

    public boolean hasMetadata(String key) { return metadata.containsKey(key); }

    /**
     * This stub keeps one value per key, whatever plugin owns it, and FixedMetadataValue drops the
     * plugin; Bukkit keeps a separate value for each owning plugin under the same key.
     */
    public void setMetadata(String key, MetadataValue value) { metadata.put(key, value); }

    /**
     * The location argument is ignored here and the sound is only printed, unlike Bukkit, which
     * plays it at that spot for this player.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        show("sound " + sound + " volume " + volume + " pitch " + pitch);
    }

    /** Replaces an effect of the same type. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        show("potion effect added: " + effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) {
            show("potion effect removed: " + type);
        }
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public PlayerInventory getInventory() { return inventory; }

    /** Closes the inventory that is open, then opens this one. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(top);
        show("opened inventory " + top);
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) {
                show("  slot " + slot + ": " + top.getItem(slot));
            }
        }
        return view;
    }

    /** The open inventory, or the player's own when none is open. */
    public InventoryView getOpenInventory() { return view; }

    public void closeInventory() {
        if (view.getTopInventory() != inventory) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
            show("closed inventory " + view.getTopInventory());
            view = new InventoryView(inventory);
        }
    }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            show(type.name().toLowerCase().replace('_', ' ') + ": " + BaseComponent.toPlainText(components));
        }
    }
}
