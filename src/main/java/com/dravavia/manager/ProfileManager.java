package com.dravavia.manager;

import com.dravavia.KarmaPlugin;
import com.dravavia.config.Settings;
import com.dravavia.data.HistoryEntry;
import com.dravavia.data.KarmaProfile;
import com.dravavia.data.ProfileData;
import com.dravavia.util.TextUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Loads, caches and persists {@link KarmaProfile} instances and applies the
 * outcomes of PvP karma changes. Loads and saves are delegated to the plugin's
 * storage, and load callbacks are marshalled back onto the main thread before
 * touching Bukkit state.
 */
public final class ProfileManager {

    private final KarmaPlugin plugin;
    private final ConcurrentHashMap<UUID, KarmaProfile> cache = new ConcurrentHashMap<>();
    /**
     * Loads currently in flight, keyed by UUID. Lets concurrent callers (e.g. a
     * death event arriving before a join load completes) share one future instead
     * of each firing their own storage query.
     */
    private final ConcurrentHashMap<UUID, CompletableFuture<KarmaProfile>> loading = new ConcurrentHashMap<>();
    /**
     * Count of in-flight async saves per cache entry. A profile is never removed
     * from the cache while it has a pending save.
     */
    private final ConcurrentHashMap<UUID, Integer> pendingSaves = new ConcurrentHashMap<>();

    public ProfileManager(KarmaPlugin plugin) {
        this.plugin = plugin;
    }

    public KarmaProfile getCached(UUID uuid) {
        return cache.get(uuid);
    }

    /** Returns the cached profile or loads it asynchronously from storage. */
    public CompletableFuture<KarmaProfile> getOrLoad(UUID uuid) {
        KarmaProfile cached = cache.get(uuid);
        if (cached != null) return CompletableFuture.completedFuture(cached);
        // A load already in flight: share its future for this waiter.
        CompletableFuture<KarmaProfile> pending = new CompletableFuture<>();
        CompletableFuture<KarmaProfile> existing = loading.putIfAbsent(uuid, pending);
        if (existing != null) return existing;
        // Runs on the main executor, so cache writes, the failure message and completing the
        // shared future all happen on the main thread. Removing the loading entry first lets a
        // later call after a failure start a fresh load instead of reusing a failed future.
        plugin.getStorage().loadProfile(uuid).whenCompleteAsync((data, err) -> {
            loading.remove(uuid, pending);
            if (err != null) {
                plugin.getLogger().severe("Profile unavailable; existing data preserved for " + uuid + ": " + err);
                Player waiting = Bukkit.getPlayer(uuid);
                if (waiting != null) waiting.sendMessage("Karma: profile unavailable. Please try again later.");
                // Every caller sharing this future sees the failure. Nothing is cached, so the
                // stored data is left untouched rather than replaced with a default profile.
                pending.completeExceptionally(err);
                return;
            }
            // Storage may return no data for a new player. The starting karma from settings is
            // passed for that case.
            KarmaProfile profile = new KarmaProfile(uuid, data, plugin.getSettings().startingKarma);
            cache.put(uuid, profile);
            pending.complete(profile);
        }, plugin.mainExecutor());
        return pending;
    }

    /**
     * Resolves a player name to a UUID, preferring an online player, then a
     * lookup in storage. The storage lookup's consumer runs on the main thread.
     */
    public void resolveTarget(String name, BiConsumer<UUID, String> onFound) {
        Player online = Bukkit.getPlayer(name);
        if (online != null) {
            onFound.accept(online.getUniqueId(), online.getName());
            return;
        }
        // The player name passed on is the one typed, not a stored name. The consumer may receive
        // a null UUID if the lookup finds nothing.
        plugin.getStorage().lookupUuidByName(name).thenAcceptAsync(uuid -> onFound.accept(uuid, name), plugin.mainExecutor());
    }

    public void handlePlayerJoin(Player player) {
        getOrLoad(player.getUniqueId()).thenAcceptAsync(profile -> {
            // The player may have left while the load was in flight.
            if (!player.isOnline()) return;
            profile.setName(player.getName());
            // The save persists the refreshed name when it changed the profile. A clean profile
            // makes this call return at once.
            save(profile);
            plugin.getEffectManager().applyEffects(player, profile);
        }, plugin.mainExecutor());
    }

    public void handlePlayerQuit(Player player) {
        UUID uuid = player.getUniqueId();
        // Tear down this player's effect state. The profile is kept in the cache
        // until its pending save settles (see save/flushAndEvict).
        plugin.getEffectManager().playerQuit(player);
        KarmaProfile profile = cache.get(uuid);
        if (profile != null) {
            save(profile);
        }
    }

    /** Applies a clamped karma value, updates level membership, rewards and effects. */
    public void applyKarma(Player player, KarmaProfile profile, int raw, String reason,
                           Map<String, String> placeholders) {
        Settings s = plugin.getSettings();
        int before = profile.getKarma();
        // Karma is clamped before the delta is taken, so gained and lost totals count only the
        // change actually applied. With bounds of -100..100, before 95 and raw 110, after is 100
        // and the delta is 5.
        int after = Settings.clamp(raw, s.minKarma, s.maxKarma);
        int delta = after - before;

        if (delta != 0) {
            if (delta > 0) profile.setKarmaGained(profile.getKarmaGained() + delta);
            else profile.setKarmaLost(profile.getKarmaLost() - delta);
            profile.setKarma(after);
            profile.addHistory(new HistoryEntry(delta, reason, System.currentTimeMillis()), s.historySize);
        }

        // Levels are looked up even when the delta is zero. Messages and rewards still need a real
        // change, as checked below.
        Settings.LevelSpec oldLevel = s.getLevel(before);
        Settings.LevelSpec newLevel = s.getLevel(after);
        boolean levelChanged = !oldLevel.id().equals(newLevel.id());

        if (player != null && player.isOnline()) {
            // Rewards are claimed only on an upward move into a new level. A promotion while
            // offline is never rewarded or claimed.
            if (levelChanged && delta != 0) {
                boolean up = after > before;
                Map<String, String> ph = new HashMap<>(placeholders);
                ph.put("player", player.getName());
                ph.put("level", newLevel.name());
                Component colorTag = TextUtil.parse(newLevel.color(), Map.of(), Map.of());
                plugin.sendMessage(player, up ? "level-up" : "level-down", ph, Map.of("level-color", colorTag));
                if (up) {
                    if (claimReward(profile, newLevel.id())) {
                        plugin.getRewardManager().giveRewards(player, newLevel.rewards());
                    }
                }
            }
            // Refresh effects whenever the player is online, even if the level
            // is unchanged.
            plugin.getEffectManager().applyEffects(player, profile);
        }

        save(profile);
    }

    /** Processes a completed PvP kill between two online players. */
    public void processKill(Player killer, Player victim) {
        UUID kId = killer.getUniqueId();
        UUID vId = victim.getUniqueId();
        // Ensure both profiles are resident before applying outcomes.
        CompletableFuture.allOf(getOrLoad(kId), getOrLoad(vId)).thenAcceptAsync(v -> {
            // The results are read back from the cache rather than from the futures. allOf fails
            // when either load fails, so this callback then does not run at all.
            KarmaProfile kp = cache.get(kId);
            KarmaProfile vp = cache.get(vId);
            if (kp == null || vp == null) return;
            processKillLoaded(killer, victim, kp, vp);
        }, plugin.mainExecutor());
    }

    private void processKillLoaded(Player killer, Player victim, KarmaProfile kp, KarmaProfile vp) {
        Settings s = plugin.getSettings();
        long now = System.currentTimeMillis();
        // Holders of this permission skip the anti-farm cooldowns.
        boolean bypassCooldown = killer.hasPermission("karma.bypass.cooldown");

        // Anti-farm: per-victim cooldown.
        if (s.antiFarmEnabled && !bypassCooldown) {
            Long cooldown = kp.getCooldown(victim.getUniqueId());
            if (cooldown != null && cooldown > now) {
                // Rounds up to whole seconds. 1001 ms left shows as 2, so the cooldown never reads
                // 0 while it is still active.
                long remaining = (cooldown - now + 999) / 1000;
                plugin.sendMessage(killer, "anti-farm-cooldown", Map.of(
                        "victim", victim.getName(),
                        "cooldown", String.valueOf(remaining)), Map.of());
                return;
            }
            // Anti-farm: global cooldown across all victims.
            if (s.antiFarmGlobalCooldown > 0 && kp.getLastKillTime() > 0
                    && (now - kp.getLastKillTime()) < s.antiFarmGlobalCooldown * 1000L) {
                // Same ceiling rounding against the global window. With a 5 s window and 3.2 s
                // elapsed, (5000-3200+999)/1000 = 2.
                long remaining = (s.antiFarmGlobalCooldown * 1000L - (now - kp.getLastKillTime()) + 999) / 1000;
                plugin.sendMessage(killer, "anti-farm-global", Map.of("cooldown", String.valueOf(remaining)), Map.of());
                return;
            }
        }

        // Runs before the kill karma is applied, so any revenge bonus is counted from the pre-kill
        // karma. It then stacks with the killer award below.
        plugin.getRevengeManager().handleKill(killer, victim, kp, vp);

        // The sum is clamped inside applyKarma, so a large karma delta lands on the configured
        // bounds.
        applyKarma(killer, kp, TextUtil.sum(kp.getKarma(), s.killerKarma), "KILL",
                Map.of("target", victim.getName()));
        applyKarma(victim, vp, TextUtil.sum(vp.getKarma(), s.victimKarma), "DEATH",
                Map.of("target", killer.getName()));

        kp.setTotalKills(kp.getTotalKills() + 1);
        vp.setTotalDeaths(vp.getTotalDeaths() + 1);

        // The victim gets a revenge window against the killer.
        plugin.getRevengeManager().grantRevenge(victim, killer, vp);

        // Record cooldown on the killer only.
        if (s.antiFarmEnabled && s.antiFarmKillCooldown > 0) {
            // Stored as an absolute expiry in epoch milliseconds, matching the `cooldown > now`
            // test above.
            kp.setCooldown(victim.getUniqueId(), now + s.antiFarmKillCooldown * 1000L);
        }
        // The last kill time is recorded even for bypass holders, so their next kill still sets
        // the global cooldown for later checks once the bypass no longer applies.
        kp.setLastKillTime(now);

        if (s.pvpMessages) {
            plugin.sendMessage(killer, "kill-gain", Map.of(
                    "amount", TextUtil.signed(s.killerKarma),
                    "victim", victim.getName()), Map.of());
            plugin.sendMessage(victim, "death-loss", Map.of(
                    "amount", TextUtil.signed(s.victimKarma),
                    "killer", killer.getName()), Map.of());
        }
        for (Settings.SoundSpec sound : s.pvpSounds) {
            killer.playSound(killer.getLocation(), sound.sound(), sound.volume(), sound.pitch());
        }
        for (Settings.ParticleSpec p : s.pvpParticles) {
            killer.getWorld().spawnParticle(p.particle(), victim.getLocation().add(0, 1, 0),
                    p.count(), p.offsetX(), p.offsetY(), p.offsetZ(), p.speed());
        }

        // applyKarma already saved these profiles, but the kill and death counters, cooldown and
        // revenge set afterwards dirty them again.
        save(kp);
        save(vp);
    }

    /**
     * Claims a level's rewards once per profile. Returns {@code true} only when the
     * caller should actually receive them. With {@code repeat-level-rewards: true}
     * every promotion is rewarded.
     */
    private boolean claimReward(KarmaProfile profile, String levelId) {
        if (plugin.getConfig().getBoolean("settings.repeat-level-rewards", false)) return true;
        // Store the claim in the cooldown map under a name-derived UUID per level.
        UUID key = UUID.nameUUIDFromBytes(("karma:reward:" + levelId).getBytes(StandardCharsets.UTF_8));
        if (profile.getCooldown(key) != null) return false;
        profile.setCooldown(key, Long.MAX_VALUE);
        return true;
    }

    /** Schedules an asynchronous save of a single profile. */
    public void save(KarmaProfile profile) {
        // Skip if nothing persistent changed since the last save.
        if (!profile.isDirty()) return;
        ProfileData snapshot = profile.snapshot();
        // Clear before the write so concurrent mutations are not lost: any change
        // that lands between here and the write completion re-flags the profile.
        profile.clearDirty();
        // Mark a save in flight so eviction waits for this write to settle.
        pendingSaves.merge(profile.getUuid(), 1, Integer::sum);
        // This callback is not marshalled to the main thread. Only the counter and the dirty flag
        // are touched here.
        plugin.getStorage().saveProfile(snapshot).whenComplete((v, err) -> {
            if (err != null) {
                // A failed write re-flags the profile before the in-flight count drops, so the next
                // save or flush retries it and eviction holds off.
                profile.markDirty();
                plugin.getLogger().severe("Karma save failed; retry pending for " + profile.getUuid() + ": " + err);
            }
            pendingSaves.computeIfPresent(profile.getUuid(), (k, count) ->
                    count <= 1 ? null : count - 1);
        });
    }

    public void saveAll() {
        for (KarmaProfile profile : cache.values()) save(profile);
    }

    /**
     * Saves dirty profiles and evicts logged-off players only once their write has
     * settled, keeping online reads on the same live cached instance.
     */
    public void flushAndEvict() {
        for (KarmaProfile profile : cache.values()) {
            save(profile);
            // Eviction needs three things: the player is offline, nothing is unsaved, and no write
            // is in flight. The save just scheduled above counts as in flight, so a dirty profile
            // survives at least one more pass.
            if (Bukkit.getPlayer(profile.getUuid()) == null && !profile.isDirty()
                    && !pendingSaves.containsKey(profile.getUuid())) cache.remove(profile.getUuid(), profile);
        }
    }
}
