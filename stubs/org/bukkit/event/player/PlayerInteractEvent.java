/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event implements Cancellable {
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;
    private Result useItemInHand = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.hand = hand;
    }

    public Player getPlayer() { return player; }

    public Action getAction() { return action; }

    /** The used item, or null for an empty hand. */
    public ItemStack getItem() { return item; }

    public EquipmentSlot getHand() { return hand; }

    public Result useItemInHand() { return useItemInHand; }

    /**
     * Bukkit reads cancellation from a separate block-use result and sets both results together;
     * this stub keeps only the item one.
     */
    @Override
    public boolean isCancelled() { return useItemInHand == Result.DENY; }

    @Override
    public void setCancelled(boolean cancel) { useItemInHand = cancel ? Result.DENY : Result.DEFAULT; }
}
