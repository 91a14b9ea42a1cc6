/*
 * Builds and uses configured karma items. create stamps each stack with its spec id in the
 * persistent data container, and match reads that id back to find the spec. use checks the held
 * stack and enforces a per-item cooldown stored on the player's profile. It then consumes one item
 * if configured and adjusts karma. Finally it gives effects, runs console commands and plays
 * sounds and particles. reload replaces the whole item table with the one from the current
 * settings.
 */
package com.dravavia.manager;

import com.dravavia.KarmaPlugin;
import com.dravavia.config.Settings;
import com.dravavia.data.KarmaProfile;
import com.dravavia.util.TextUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;

public final class KarmaItemManager {
  /**
   * Key under which the spec id is stored on each created item.
   */
  private static final NamespacedKey ITEM_KEY = new NamespacedKey("karma", "item");
  private final KarmaPlugin plugin;
  private Map<String, Settings.ItemSpec> items = Map.of();
  private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();

  public KarmaItemManager(KarmaPlugin plugin) {
    this.plugin = plugin;
    reload();
  }

  public void reload() {
    items = plugin.getSettings().items;
  }

  public Settings.ItemSpec get(String id) {
    return items.get(id);
  }

  public Collection<Settings.ItemSpec> all() {
    return items.values();
  }

  public ItemStack create(Settings.ItemSpec spec) {
    ItemStack item = new ItemStack(spec.material());
    ItemMeta meta = item.getItemMeta();
    meta.setDisplayName(TextUtil.legacy(TextUtil.parse(spec.name(), Map.of(), Map.of())));
    List<Component> lore = new ArrayList<>();
    for (String line : spec.lore()) {
      lore.add(TextUtil.parse(line, Map.of(), Map.of()));
    }
    meta.setLore(TextUtil.lore(lore));
    spec.enchantments().forEach((ench, level) -> meta.addEnchant(ench, level, true));
    if (spec.glow()) {
      TextUtil.glow(meta);
    }
    meta.getPersistentDataContainer().set(ITEM_KEY, PersistentDataType.STRING, spec.id());
    item.setItemMeta(meta);
    return item;
  }

  public Settings.ItemSpec match(ItemStack item) {
    if (item == null || !item.hasItemMeta()) {
      return null;
    }
    // Items without the tag, or whose id is no longer configured after a reload, match nothing.
    String id = item.getItemMeta().getPersistentDataContainer()
        .get(ITEM_KEY, PersistentDataType.STRING);
    return id == null ? null : items.get(id);
  }

  public void use(Player player, ItemStack clicked, Settings.ItemSpec spec, EquipmentSlot hand) {
    UUID uuid = player.getUniqueId();
    KarmaProfile profile = plugin.getProfileManager().getCached(uuid);
    if (profile == null) {
      player.sendMessage("Karma: profile loading; try again shortly.");
      return;
    }
    // Work on the stack currently held in the used hand and make sure it is still this item.
    ItemStack held = (hand == EquipmentSlot.OFF_HAND)
        ? player.getInventory().getItemInOffHand()
        : player.getInventory().getItemInMainHand();
    // Compares by identity: the held stack must resolve to the very spec object given, which match
    // returns from the current table.
    if (held.getAmount() < 1 || match(held) != spec) {
      return;
    }
    // Derives a stable per-item UUID from the spec id so cooldowns fit the profile's UUID-keyed
    // store.
    UUID cooldownKey = UUID.nameUUIDFromBytes(("karma:item:" + spec.id()).getBytes(StandardCharsets.UTF_8));
    long now = System.currentTimeMillis();
    if (spec.cooldown() > 0 && !player.hasPermission("karma.bypass.cooldown")) {
      // A missing timestamp counts as 0, so the first use is ready; the cooldown is seconds turned
      // into milliseconds.
      long ready = Objects.requireNonNullElse(profile.getCooldown(cooldownKey), 0L)
          + spec.cooldown() * 1000L;
      if (ready > now) {
        // Remaining time is rounded up to whole seconds: 1,500 ms left shows 2.
        plugin.sendMessage(player, "item-cooldown", Map.of(
            "cooldown", String.valueOf((ready - now + 999) / 1000)),
            Map.of("item", TextUtil.parse(spec.name(), Map.of(), Map.of())));
        return;
      }
      // The timestamp is recorded before the item takes effect, so another click within the window
      // is turned away.
      profile.setCooldown(cooldownKey, now);
    }
    if (spec.consume()) {
      // The last item is cleared from the hand rather than left at amount zero.
      if (held.getAmount() <= 1) {
        if (hand == EquipmentSlot.OFF_HAND) {
          player.getInventory().setItemInOffHand(null);
        } else {
          player.getInventory().setItemInMainHand(null);
        }
      } else {
        held.setAmount(held.getAmount() - 1);
      }
    }
    if (spec.karma() != 0) {
      // Re-fetches the cached profile and passes the new total to applyKarma with an ITEM reason.
      KarmaProfile fresh = plugin.getProfileManager().getCached(uuid);
      if (fresh != null) {
        int updated = TextUtil.sum(fresh.getKarma(), spec.karma());
        plugin.getProfileManager().applyKarma(player, fresh, updated, "ITEM",
            Map.of("item", spec.name()));
      }
    }
    // Saves the profile, which now holds any new cooldown timestamp.
    plugin.getProfileManager().save(profile);
    for (Settings.EffectSpec effect : spec.effects()) {
      if (effect.type() != null) {
        player.addPotionEffect(new PotionEffect(effect.type(), effect.durationTicks(),
            effect.amplifier(), false, true));
      }
    }
    for (String command : spec.commands()) {
      // Commands run as the console, with %player% replaced by the user's name.
      Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
          command.replace("%player%", player.getName()));
    }
    for (Settings.SoundSpec sound : spec.sounds()) {
      player.playSound(player.getLocation(), sound.sound(), sound.volume(), sound.pitch());
    }
    for (Settings.ParticleSpec particle : spec.particles()) {
      // Particles spawn one block above the player's feet.
      player.getWorld().spawnParticle(particle.particle(),
          player.getLocation().add(0.0, 1.0, 0.0), particle.count(),
          particle.offsetX(), particle.offsetY(), particle.offsetZ(), particle.speed());
    }
  }
}
