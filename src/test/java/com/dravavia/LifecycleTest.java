/*
 * Drives the Karma plugin through a test server started in a JUnit temporary folder and checks its
 * lifecycle: the files written on start, the profile made on join, the rows saved on quit and on
 * close, and the state read back after a restart. Each test checks SQL rows of the karma_profiles
 * table and printed output lines, so changing the message text breaks these tests.
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravavia.data.KarmaProfile;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {
    /**
     * JUnit gives each test a fresh empty folder; the restart test starts two servers on that one
     * folder so the second reads what the first stored.
     */
    @TempDir
    Path dir;

    @Test
    void startWritesDefaultsAndStopSavesDirtyProfiles() throws Exception {
        KarmaServer karma = KarmaServer.start(dir);
        for (String file : List.of("config.yml", "messages.yml", "karma.db")) {
            assertTrue(new File(karma.folder, file).exists(), file);
        }
        Player alice = karma.join("Alice");
        karma.profile(alice).setKarma(42);
        // The assertion reads the database only after close(), so 42 appears only if closing
        // writes the changed profile.
        karma.close();
        // Only Alice has joined, so the table holds exactly one row and get(0) is hers.
        assertEquals(42, karma.rows("SELECT karma FROM karma_profiles").get(0).get("karma"));
    }

    @Test
    void joinCreatesStartingProfileAndQuitSavesIt() throws Exception {
        // The extra key and value pair sets karma.starting to 7, which the new profile must show.
        try (KarmaServer karma = KarmaServer.start(dir, "karma.starting", 7)) {
            Player alice = karma.join("Alice");
            KarmaProfile profile = karma.profile(alice);
            assertEquals(7, profile.getKarma());
            assertEquals("Alice", karma.rows("SELECT name FROM karma_profiles").get(0).get("name"));

            profile.setKarma(9);
            karma.server.quit(alice);
            assertEquals(9, karma.rows("SELECT karma FROM karma_profiles").get(0).get("karma"));

            UUID id = alice.getUniqueId();
            // 1200 ticks is one minute at 20 ticks per second, enough for one flush to drop the
            // profile of a player who has quit.
            karma.server.tick(1200);
            assertNull(karma.plugin.getProfileManager().getCached(id), "evicted by the once-a-minute flush");
        }
    }

    @Test
    void consoleLinesDriveThePlugin() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir)) {
            for (String line : List.of("join Alice", "join Bob", "kill Alice Bob")) {
                assertTrue(karma.server.console(line));
            }
            // Each handled line answers true; stop answers false.
            assertFalse(karma.server.console("stop"));
            List<String> out = karma.output();
            assertTrue(out.contains("[Alice] [Karma] +10 karma for killing Bob."), out.toString());
            assertTrue(out.contains("[Bob] [Karma] -10 karma, killed by Alice."), out.toString());
        }
    }

    @Test
    void profilesComeBackAfterRestart() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir)) {
            // The kill happens in the first server, and leaving the try block closes it, so both
            // profiles are saved before the second start.
            karma.server.kill(karma.join("Alice"), karma.join("Bob"));
        }
        try (KarmaServer karma = KarmaServer.start(dir)) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            KarmaProfile a = karma.profile(alice);
            KarmaProfile b = karma.profile(bob);
            assertEquals(10, a.getKarma());
            assertEquals(1, a.getTotalKills());
            assertEquals(1, b.getTotalDeaths());
            assertEquals("KILL", a.getHistory().get(0).reason());
            assertNotNull(b.getRevenge(alice.getUniqueId()), "revenge");
            // output() drains the buffer here, so the next check sees only lines from the second
            // kill.
            karma.output();
            karma.server.kill(alice, bob);
            assertTrue(karma.output().contains("[Alice] [Karma] No karma for killing Bob again for 300s."),
                    "the per-victim cooldown came back");
        }
    }
}
