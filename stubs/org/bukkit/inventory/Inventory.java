/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import standin.StandInServer;

/** Numbered slots; an empty slot holds null. */
public class Inventory {
    private final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    @Override
    public String toString() { return "\"" + StandInServer.text(title) + "\" (" + items.length + " slots)"; }
}
