/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/** 36 slots, the first nine the hotbar, plus the off hand. */
public class PlayerInventory extends Inventory {
    /**
     * Every material stacks to 64 here, unlike Bukkit, where tools stack to 1.
     */
    private static final int MAX_STACK = 64;
    private ItemStack offHand;
    private int heldSlot;

    /**
     * Bukkit reports 41 slots, counting armor and off hand.
     */
    public PlayerInventory() { super(36, Component.text("Inventory")); }

    /** Stacks onto similar items, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int amount = stacks[i].getAmount();
            for (int slot = 0; slot < getSize() && amount > 0; slot++) {
                ItemStack here = getItem(slot);
                if (here != null && here.isSimilar(stacks[i]) && here.getAmount() < MAX_STACK) {
                    int moved = Math.min(amount, MAX_STACK - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < getSize() && amount > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = stacks[i].clone();
                    placed.setAmount(Math.min(amount, MAX_STACK));
                    setItem(slot, placed);
                    amount -= placed.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    /** The held stack itself, or AIR with amount 0 when the hand is empty. */
    public ItemStack getItemInMainHand() { return orAir(getItem(heldSlot)); }

    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

    public ItemStack getItemInOffHand() { return orAir(offHand); }

    public void setItemInOffHand(ItemStack item) { offHand = item; }

    private static ItemStack orAir(ItemStack item) { return item != null ? item : new ItemStack(Material.AIR, 0); }
}
