/*
 * Immutable record of a target UUID, its name and an expiry time.
 */
package com.dravavia.data;

import java.util.UUID;

public record RevengeEntry(UUID target, String targetName, long expiresAt) {}
