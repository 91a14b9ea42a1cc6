package com.dravavia.listener;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/** Keeps the karma GUIs read-only: clicks in an open one are cancelled. */
public final class GuiListener implements Listener {
  /** Inventories opened by KarmaGui, until they close. */
  public static final Set<Inventory> OPEN_GUIS = new HashSet<>();

  @EventHandler
  public void onClick(InventoryClickEvent event) {
    // getInventory is the view's top inventory, so clicks in the player's own slots are cancelled
    // too while a GUI is open.
    if (OPEN_GUIS.contains(event.getInventory())) {
      event.setCancelled(true);
    }
  }

  @EventHandler
  public void onClose(InventoryCloseEvent event) {
    // Without this, closed menus would stay in the set.
    OPEN_GUIS.remove(event.getInventory());
  }
}
