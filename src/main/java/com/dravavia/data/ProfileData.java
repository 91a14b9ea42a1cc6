package com.dravavia.data;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Immutable snapshot of a player's persisted karma profile.
 */
public record ProfileData(
        UUID uuid,
        String name,
        int karma,
        int totalKills,
        int totalDeaths,
        int karmaGained,
        int karmaLost,
        List<HistoryEntry> history,
        List<RevengeEntry> revenge,
        Map<UUID, Long> cooldowns
) {}
