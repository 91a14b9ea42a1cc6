/*
 * Immutable name and karma pair, one row of the descending leaderboard query.
 */
package com.dravavia.data;

public record TopEntry(String name, int karma) {}
