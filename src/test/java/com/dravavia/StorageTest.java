/*
 * Tests Storage against a real SQLite file in a temporary folder: profiles round-trip with
 * history, revenge and cooldown data, a later save for the same UUID updates its row, name lookup
 * ignores case, the top list sorts and limits, and malformed history JSON is cut at the first bad
 * entry. Each test opens and initializes a new Storage before it and closes it after; every call
 * returns a future that the test waits on with get().
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dravavia.data.HistoryEntry;
import com.dravavia.data.ProfileData;
import com.dravavia.data.RevengeEntry;
import com.dravavia.data.Storage;
import com.dravavia.data.TopEntry;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageTest {
    @TempDir
    Path dir;
    private Storage storage;

    @BeforeEach
    void open() {
        storage = new Storage(dir.resolve("karma.db").toFile());
        storage.init();
    }

    @AfterEach
    void close() {
        storage.close();
    }

    private static ProfileData profile(String name, int karma, List<HistoryEntry> history) {
        // nameUUIDFromBytes gives the same UUID for the same name, so two profiles built for one
        // name share a row.
        return new ProfileData(UUID.nameUUIDFromBytes(name.getBytes()), name, karma, 1, 2, 3, 4, history, List.of(), Map.of());
    }

    @Test
    void profileRoundTripsAndASecondSaveUpdatesTheRow() throws Exception {
        UUID target = UUID.randomUUID();
        ProfileData saved = new ProfileData(UUID.randomUUID(), "Alice", 12, 3, 4, 20, 8,
                List.of(new HistoryEntry(10, "KILL", 1000L)), List.of(new RevengeEntry(target, "Bob", 5000L)),
                Map.of(target, 7000L));
        storage.saveProfile(saved).get();
        // assertEquals compares whole ProfileData values, so every field, lists and cooldown map
        // included, must survive the round trip.
        assertEquals(saved, storage.loadProfile(saved.uuid()).get());

        storage.saveProfile(profile("Alice", 0, List.of())).get();
        // Same name, same UUID: this save replaces karma 0 with 33 in the existing row.
        storage.saveProfile(profile("Alice", 33, List.of())).get();
        assertEquals(33, storage.loadProfile(profile("Alice", 0, List.of()).uuid()).get().karma());
        assertNull(storage.loadProfile(UUID.randomUUID()).get());
    }

    @Test
    void nameLookupIgnoresCase() throws Exception {
        ProfileData alice = profile("Alice", 0, List.of());
        storage.saveProfile(alice).get();
        assertEquals(alice.uuid(), storage.lookupUuidByName("aLICE").get());
        assertNull(storage.lookupUuidByName("Bob").get());
    }

    @Test
    void topIsOrderedByKarmaAndLimited() throws Exception {
        storage.saveProfile(profile("Low", -5, List.of())).get();
        storage.saveProfile(profile("High", 50, List.of())).get();
        storage.saveProfile(profile("Mid", 7, List.of())).get();
        assertEquals(List.of(new TopEntry("High", 50), new TopEntry("Mid", 7)), storage.getTop(2).get());
    }

    @Test
    void corruptHistoryKeepsTheEntriesBeforeTheFault() throws Exception {
        ProfileData alice = profile("Alice", 0, List.of());
        storage.saveProfile(alice).get();
        // Opens the file directly over JDBC, bypassing Storage, to write invalid history JSON.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("karma.db"));
             PreparedStatement ps = c.prepareStatement("UPDATE karma_profiles SET history = ?")) {
            // The second entry has a text amount and lacks r and t; the first entry, before it,
            // survives, but the third, after it, is lost as well.
            ps.setString(1, "[{\"a\":1,\"r\":\"KILL\",\"t\":5},{\"a\":\"x\"},{\"a\":2,\"r\":\"KILL\",\"t\":6}]");
            ps.executeUpdate();
        }
        assertEquals(List.of(new HistoryEntry(1, "KILL", 5)), storage.loadProfile(alice.uuid()).get().history());
    }
}
