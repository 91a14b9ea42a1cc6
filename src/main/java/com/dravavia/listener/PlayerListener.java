/*
 * Routes Bukkit player events to the plugin's managers. PvP kills go to the profile manager's
 * processKill, and joins and quits go to handlePlayerJoin and handlePlayerQuit. Right-clicks with
 * a recognised custom item go to the item manager, and player-on-player hits go to the revenge
 * manager. Kill and hit handlers run at MONITOR and skip cancelled events, so they only observe
 * outcomes. The interact handler runs at HIGH so it can cancel normal use of a matched item.
 */
package com.dravavia.listener;

import com.dravavia.KarmaPlugin;
import com.dravavia.config.Settings;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class PlayerListener implements Listener {
  private final KarmaPlugin plugin;

  public PlayerListener(KarmaPlugin plugin) {
    this.plugin = plugin;
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPlayerDeath(PlayerDeathEvent event) {
    Player victim = event.getEntity();
    Player killer = victim.getKiller();
    // Self-kills and deaths with no player killer award no karma.
    if (killer == null || killer.equals(victim)) {
      return;
    }
    // Entities tagged with NPC metadata are excluded on either side.
    if (isNpc(killer) || isNpc(victim)) {
      return;
    }
    Settings settings = plugin.getSettings();
    // An empty enabled-world list means every world counts; otherwise only deaths in a listed
    // world do.
    if (!settings.enabledWorlds.isEmpty() && !settings.enabledWorlds.contains(victim.getWorld().getName())) {
      return;
    }
    // Only a victim whose health has actually reached zero is processed.
    if (victim.getHealth() > 0.0D) {
      return;
    }
    plugin.getProfileManager().processKill(killer, victim);
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onJoin(PlayerJoinEvent event) {
    plugin.getProfileManager().handlePlayerJoin(event.getPlayer());
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onQuit(PlayerQuitEvent event) {
    plugin.getProfileManager().handlePlayerQuit(event.getPlayer());
  }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
  public void onInteract(PlayerInteractEvent event) {
    // Respects a denial of item use set by earlier handlers, since cancelled events are still
    // delivered here.
    if (event.useItemInHand() == Event.Result.DENY) {
      return;
    }
    if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
      return;
    }
    ItemStack item = event.getItem();
    if (item == null) {
      return;
    }
    Settings.ItemSpec spec = plugin.getItemManager().match(item);
    if (spec == null) {
      return;
    }
    // Cancel so the item's normal use does not also happen.
    event.setCancelled(true);
    EquipmentSlot hand = event.getHand();
    // Falls back to the main hand when the event reports no hand.
    if (hand == null) {
      hand = EquipmentSlot.HAND;
    }
    plugin.getItemManager().use(event.getPlayer(), item, spec, hand);
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onDamage(EntityDamageByEntityEvent event) {
    if (!(event.getDamager() instanceof Player attacker)) {
      return;
    }
    if (!(event.getEntity() instanceof Player victim)) {
      return;
    }
    if (attacker.equals(victim)) {
      return;
    }
    plugin.getRevengeManager().handleHit(attacker, victim);
  }

  private boolean isNpc(Player player) {
    return player.hasMetadata("NPC");
  }
}
