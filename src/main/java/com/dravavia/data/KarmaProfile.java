/*
 * Holds one player's mutable karma state in memory, seeded from an optional ProfileData and turned
 * back into one by snapshot for Storage to write. Setters record changes in a volatile dirty flag,
 * which stays set until clearDirty is called. The last kill time lives both in its own field and
 * under the GLOBAL_TIME key of the cooldown map, so it survives a snapshot and reload.
 */
package com.dravavia.data;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Live, mutable profile. The internal collections are plain and not synchronized.
 */
public final class KarmaProfile {

    private final UUID uuid;
    private String name;

    private int karma;
    private int totalKills;
    private int totalDeaths;
    private int karmaGained;
    private int karmaLost;

    private long lastKillTime; // in-memory mirror of the global kill cooldown entry

    /**
     * Oldest entry at the head, newest at the tail; addHistory trims from the head.
     */
    private final ArrayDeque<HistoryEntry> history = new ArrayDeque<>();
    private final Map<UUID, RevengeEntry> revenge = new HashMap<>();
    /**
     * Per-target expiry times, plus the last kill time under GLOBAL_TIME.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    /** Set whenever the profile changes. */
    private volatile boolean dirty;

    /** Sentinel key in {@code cooldowns} for the single global kill timer. */
    private static final UUID GLOBAL_TIME = new UUID(0L, 0L);

    public KarmaProfile(UUID uuid, ProfileData data, int defaultKarma) {
        this.uuid = uuid;
        // A null snapshot or a null name means a new profile: karma starts at defaultKarma,
        // counters stay zero and the dirty flag stays false.
        if (data == null || data.name() == null) {
            this.name = "";
            this.karma = defaultKarma;
            return;
        }
        this.name = data.name();
        this.karma = data.karma();
        this.totalKills = data.totalKills();
        this.totalDeaths = data.totalDeaths();
        this.karmaGained = data.karmaGained();
        this.karmaLost = data.karmaLost();
        this.history.addAll(data.history());
        for (RevengeEntry e : data.revenge()) {
            // Keyed by each entry's target, so a later entry with the same target replaces an
            // earlier one.
            this.revenge.put(e.target(), e);
        }
        this.cooldowns.putAll(data.cooldowns());
        // Rebuilds the mirror from the map; 0 when the key is absent.
        this.lastKillTime = this.cooldowns.getOrDefault(GLOBAL_TIME, 0L);
    }

    /** Plain snapshot of the profile for persistence. */
    public ProfileData snapshot() {
        return new ProfileData(uuid, name, karma, totalKills, totalDeaths,
                karmaGained, karmaLost, new ArrayList<>(history),
                new ArrayList<>(revenge.values()), new HashMap<>(cooldowns));
    }

    /** Appends a history entry, trimming the deque to {@code maxEntries}. */
    public void addHistory(HistoryEntry entry, int maxEntries) {
        history.addLast(entry);
        // At least one entry is always kept, even for a limit of zero or less; with a limit of 3
        // and 3 entries, adding a fourth drops the oldest.
        while (history.size() > Math.max(1, maxEntries)) {
            history.removeFirst();
        }
        dirty = true;
    }

    // ---- accessors / mutators ----

    public UUID getUuid() { return uuid; }

    public String getName() { return name; }

    public void setName(String name) {
        // Null is ignored, and an unchanged name or karma value leaves the dirty flag alone; the
        // counter setters below mark dirty even for an equal value.
        if (name != null && !name.equals(this.name)) {
            this.name = name;
            dirty = true;
        }
    }

    public int getKarma() { return karma; }

    public void setKarma(int karma) {
        if (karma != this.karma) {
            this.karma = karma;
            dirty = true;
        }
    }

    public int getTotalKills() { return totalKills; }

    public void setTotalKills(int totalKills) {
        this.totalKills = totalKills;
        dirty = true;
    }

    public int getTotalDeaths() { return totalDeaths; }

    public void setTotalDeaths(int totalDeaths) {
        this.totalDeaths = totalDeaths;
        dirty = true;
    }

    public int getKarmaGained() { return karmaGained; }

    public void setKarmaGained(int karmaGained) {
        this.karmaGained = karmaGained;
        dirty = true;
    }

    public int getKarmaLost() { return karmaLost; }

    public void setKarmaLost(int karmaLost) {
        this.karmaLost = karmaLost;
        dirty = true;
    }

    /** Timestamp of the last kill, stored under the global cooldown key. */
    public long getLastKillTime() { return lastKillTime; }

    public void setLastKillTime(long lastKillTime) {
        this.lastKillTime = lastKillTime;
        // Both copies are written so the getter and snapshot agree.
        cooldowns.put(GLOBAL_TIME, lastKillTime);
        dirty = true;
    }

    public List<HistoryEntry> getHistory() { return new ArrayList<>(history); }

    /**
     * Returns the live map; changes made through it do not set the dirty flag, so follow them with
     * markDirty.
     */
    public Map<UUID, RevengeEntry> getRevenge() { return revenge; }

    public RevengeEntry getRevenge(UUID target) { return revenge.get(target); }

    public void setRevenge(UUID target, RevengeEntry entry) {
        revenge.put(target, entry);
        dirty = true;
    }

    public void removeRevenge(UUID target) {
        // Only an actual removal marks the profile dirty.
        if (revenge.remove(target) != null) {
            dirty = true;
        }
    }

    public Long getCooldown(UUID target) { return cooldowns.get(target); }

    public void setCooldown(UUID target, long expiresAt) {
        cooldowns.put(target, expiresAt);
        dirty = true;
    }

    // ---- dirty tracking ----

    public boolean isDirty() { return dirty; }

    public void markDirty() { dirty = true; }

    public void clearDirty() { dirty = false; }
}
