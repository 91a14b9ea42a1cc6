/*
 * Tests karma changes from player kills: the killer's gain and the victim's loss, messages, sounds
 * and particles, stored rows, clamping to the configured range, and the cases that earn nothing.
 * These are NPC victims or killers, self-kills, worlds not enabled, and kills held back by
 * per-victim or global cooldowns. A bypass permission skips both cooldowns. Each scenario starts a
 * fresh server with its config overrides.
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravavia.data.KarmaProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KillTest {
    @TempDir
    Path dir;

    @Test
    void killMovesKarmaOfBothAndStoresThem() throws Exception {
        // A sound is written as name:volume:pitch, and a particle as a map with its type and
        // count.
        try (KarmaServer karma = KarmaServer.start(dir, "pvp.sounds", List.of("ENTITY_PLAYER_LEVELUP:0.5:2"),
                "pvp.particles", List.of(Map.of("type", "FLAME", "count", 3)))) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            karma.output();
            karma.server.kill(alice, bob);

            KarmaProfile a = karma.profile(alice);
            KarmaProfile b = karma.profile(bob);
            assertEquals(10, a.getKarma());
            assertEquals(-10, b.getKarma());
            assertEquals("KILL", a.getHistory().get(0).reason());
            assertEquals(-10, b.getHistory().get(0).amount());
            assertEquals("DEATH", b.getHistory().get(0).reason());
            List<String> out = karma.output();
            assertTrue(out.contains("[Alice] [Karma] +10 karma for killing Bob."), out.toString());
            assertTrue(out.contains("[Bob] [Karma] -10 karma, killed by Alice."), out.toString());
            assertTrue(out.contains("[Alice] sound ENTITY_PLAYER_LEVELUP volume 0.5 pitch 2.0"), out.toString());
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[world] particle FLAME x3 at world 0.0, 65.0")),
                    out.toString());

            List<Map<String, Object>> rows = karma.rows(
                    "SELECT name, karma, total_kills, total_deaths, karma_gained, karma_lost, history FROM karma_profiles ORDER BY name");
            // The first six columns are name, karma, kills, deaths, gained and lost, in the order
            // of the SELECT.
            assertEquals(List.of("Alice", 10, 1, 0, 10, 0), List.copyOf(rows.get(0).values()).subList(0, 6));
            assertEquals(List.of("Bob", -10, 0, 1, 0, 10), List.copyOf(rows.get(1).values()).subList(0, 6));
            // History is stored as JSON text, with the reason under the key "r".
            assertTrue(((String) rows.get(1).get("history")).contains("\"r\":\"DEATH\""));
        }
    }

    @Test
    void karmaStopsAtTheBoundsAndCountsOnlyTheAppliedChange() throws Exception {
        // Alice goes from 10 to 20 and is clamped to 15, so only 5 counts as gained. Bob goes from
        // 10 to -10 and is clamped to -5, so 15 counts as lost.
        try (KarmaServer karma = KarmaServer.start(dir, "karma.min", -5, "karma.max", 15, "karma.starting", 10,
                "pvp.victim-karma", -20)) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            karma.server.kill(alice, bob);
            assertEquals(15, karma.profile(alice).getKarma());
            assertEquals(5, karma.profile(alice).getKarmaGained());
            assertEquals(-5, karma.profile(bob).getKarma());
            assertEquals(15, karma.profile(bob).getKarmaLost());
        }
    }

    @Test
    void npcSelfAndOtherWorldKillsEarnNothing() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir)) {
            Player alice = karma.join("Alice");
            Player npc = karma.join("Guard");
            // The "NPC" metadata marks a player as not real. A kill by or of such a player, and a
            // self-kill, change nothing and count no death.
            npc.setMetadata("NPC", new FixedMetadataValue(karma.plugin, true));
            karma.server.kill(alice, npc);
            karma.server.kill(npc, alice);
            karma.server.kill(alice, alice);
            assertEquals(0, karma.profile(alice).getKarma());
            assertEquals(0, karma.profile(alice).getTotalDeaths());
        }
        // A second server in the same folder, with karma only in a world named arena; the players
        // are in another world, so Carol gains nothing.
        try (KarmaServer karma = KarmaServer.start(dir, "settings.enabled-worlds", List.of("arena"))) {
            Player carol = karma.join("Carol");
            karma.server.kill(carol, karma.join("Dave"));
            assertEquals(0, karma.profile(carol).getKarma());
        }
    }

    @Test
    void repeatKillsAreHeldBackPerVictimAndGlobally() throws Exception {
        // Per-victim cooldown of 1 second and global cooldown of 60 seconds.
        try (KarmaServer karma = KarmaServer.start(dir, "anti-farm.kill-cooldown", 1, "anti-farm.global-cooldown", 60)) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            Player carol = karma.join("Carol");
            karma.server.kill(alice, bob);
            karma.output();
            karma.server.kill(alice, bob);
            assertEquals(List.of("[server] Bob was slain by Alice", "[Alice] [Karma] No karma for killing Bob again for 1s."),
                    karma.output());
            // After 1.1 seconds the per-victim cooldown has passed but the global one has not. 60
            // − 1.1 = 58.9 is shown rounded up as 59s.
            karma.server.waitSeconds(1.1);
            karma.server.kill(alice, carol);
            assertTrue(karma.output().contains("[Alice] [Karma] No karma for another kill for 59s."));
            assertEquals(10, karma.profile(alice).getKarma());
            // A held-back kill costs the victim nothing either.
            assertEquals(0, karma.profile(carol).getKarma());
        }
    }

    @Test
    void bypassPermissionSkipsBothCooldowns() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir, "anti-farm.global-cooldown", 60)) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            // An operator holds every permission by default, including the bypass, so both kills
            // on Bob count: 20 karma and 2 kills.
            alice.setOp(true);
            karma.server.kill(alice, bob);
            karma.server.kill(alice, bob);
            assertEquals(20, karma.profile(alice).getKarma());
            assertEquals(2, karma.profile(alice).getTotalKills());
        }
    }
}
