/*
 * Grants potion effects according to a player's karma. activeEffects collects the negative,
 * positive and level effect specs that match a karma value. applyEffects compares them with what
 * was last applied, adding new ones and removing those no longer wanted. The applied map and
 * affected set hold per-player state shared by reload, the refresh timer and quit handling.
 * Permanent effects get a duration slightly longer than the refresh interval and are re-applied by
 * a repeating task, which exists only when some configured effect is permanent.
 */
package com.dravavia.manager;

import com.dravavia.KarmaPlugin;
import com.dravavia.config.Settings;
import com.dravavia.data.KarmaProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public final class EffectManager {
  private final KarmaPlugin plugin;
  private final Set<UUID> affected = ConcurrentHashMap.newKeySet();
  /**
   * Effect types this manager last gave each player; used to remove them once they stop applying.
   */
  private final ConcurrentHashMap<UUID, Set<PotionEffectType>> applied = new ConcurrentHashMap<>();
  private BukkitTask refreshTask;

  public EffectManager(KarmaPlugin plugin) {
    this.plugin = plugin;
    reload(plugin.getSettings());
  }

  public void reload(Settings settings) {
    // Cancel the old timer first so a reload never leaves two refresh tasks running.
    if (refreshTask != null) {
      refreshTask.cancel();
      refreshTask = null;
    }
    // Drop effects applied under the old config so disabled/changed effects do not persist.
    for (Map.Entry<UUID, Set<PotionEffectType>> entry : applied.entrySet()) {
      Player player = Bukkit.getPlayer(entry.getKey());
      if (player != null && player.isOnline()) {
        for (PotionEffectType type : entry.getValue()) {
          player.removePotionEffect(type);
        }
      }
    }
    applied.clear();
    affected.clear();
    // Scan every configured effect; a timer is needed only if any one is permanent.
    boolean permanent = false;
    for (Settings.EffectSpec spec : settings.negativeEffects) {
      permanent |= spec.permanent();
    }
    for (Settings.EffectSpec spec : settings.positiveEffects) {
      permanent |= spec.permanent();
    }
    for (Settings.LevelSpec level : settings.levels) {
      for (Settings.EffectSpec spec : level.effects()) {
        permanent |= spec.permanent();
      }
    }
    if (permanent) {
      // The interval is seconds converted to ticks, floored at one second: an interval of 5 gives
      // 100 ticks, and 0 gives 20.
      long ticks = Math.max(20L, settings.effectsRefreshInterval * 20L);
      refreshTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, ticks, ticks);
    }
    // Re-apply to online players with a cached profile, since the maps were just cleared.
    for (Player player : Bukkit.getOnlinePlayers()) {
      KarmaProfile profile = plugin.getProfileManager().getCached(player.getUniqueId());
      if (profile != null) {
        applyEffects(player, profile);
      }
    }
  }

  public List<Settings.EffectSpec> activeEffects(int karma) {
    Settings settings = plugin.getSettings();
    List<Settings.EffectSpec> result = new ArrayList<>();
    // Thresholds are inclusive, and the three sources are concatenated, so duplicate types are
    // possible.
    if (settings.negativeEnabled && karma <= settings.negativeThreshold) {
      result.addAll(settings.negativeEffects);
    }
    if (settings.positiveEnabled && karma >= settings.positiveThreshold) {
      result.addAll(settings.positiveEffects);
    }
    result.addAll(settings.getLevel(karma).effects());
    return result;
  }

  public void applyEffects(Player player, KarmaProfile profile) {
    if (player == null || !player.isOnline()) {
      return;
    }
    UUID uuid = player.getUniqueId();
    Settings settings = plugin.getSettings();
    List<Settings.EffectSpec> desired = activeEffects(profile.getKarma());
    Set<PotionEffectType> previous = applied.getOrDefault(uuid, Set.of());
    Set<PotionEffectType> keep = new HashSet<>();
    for (Settings.EffectSpec spec : desired) {
      if (spec.type() == null) {
        continue;
      }
      keep.add(spec.type());
      int duration;
      if (spec.permanent()) {
        // Outlasts the refresh interval by 40 ticks so the effect stays on until the next refresh:
        // a 5-second interval gives 140 ticks.
        duration = Math.max(40, settings.effectsRefreshInterval * 20 + 40);
      } else if (previous.contains(spec.type())) {
        // A timed effect is given once, when the player comes into its range, and then runs out.
        continue;
      } else {
        duration = spec.durationTicks();
      }
      player.addPotionEffect(new PotionEffect(spec.type(), duration, spec.amplifier(), true, true));
    }
    // Only types recorded as applied earlier are removed, so effects this manager never gave are
    // left alone.
    for (PotionEffectType type : previous) {
      if (!keep.contains(type)) {
        player.removePotionEffect(type);
      }
    }
    // Players with nothing active drop out of the refresh set.
    if (keep.isEmpty()) {
      applied.remove(uuid);
      affected.remove(uuid);
    } else {
      applied.put(uuid, keep);
      affected.add(uuid);
    }
  }

  private void tick() {
    for (UUID uuid : affected) {
      Player player = Bukkit.getPlayer(uuid);
      if (player == null || !player.isOnline()) {
        continue;
      }
      KarmaProfile profile = plugin.getProfileManager().getCached(uuid);
      if (profile != null) {
        applyEffects(player, profile);
      }
    }
  }

  public void playerQuit(Player player) {
    applied.remove(player.getUniqueId());
    affected.remove(player.getUniqueId());
  }

  public void shutdown() {
    if (refreshTask != null) {
      refreshTask.cancel();
      refreshTask = null;
    }
  }
}
