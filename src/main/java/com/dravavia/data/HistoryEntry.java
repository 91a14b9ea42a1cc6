/*
 * Immutable record holding one history item's amount, reason and timestamp.
 */
package com.dravavia.data;

public record HistoryEntry(int amount, String reason, long timestamp) {}
