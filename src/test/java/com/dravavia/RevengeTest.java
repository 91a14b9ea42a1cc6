/*
 * Checks revenge end to end: after a kill the victim is offered revenge on the killer, hits show a
 * throttled action bar, and killing the killer pays a bonus, a command reward, an effect, a sound
 * and particles only once. A second test shows that once the revenge window has lapsed, nothing is
 * paid.
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RevengeTest {
    @TempDir
    Path dir;

    @Test
    void victimTakesRevengeOnceWithBarBonusAndRewards() throws Exception {
        // Anti-farm is off so the repeated kill of Alice at the end still earns karma; the revenge
        // keys add a 5-second strength effect, a sound, a particle and a console command whose
        // %player% becomes the avenger.
        try (KarmaServer karma = KarmaServer.start(dir, "anti-farm.enabled", false,
                "revenge.effects", Map.of("STRENGTH", Map.of("duration", 5)),
                "revenge.sounds", List.of("ENTITY_WITHER_SPAWN"),
                "revenge.particles", List.of("ANGRY_VILLAGER"),
                "revenge.rewards", List.of(Map.of("type", "COMMAND", "command", "say revenge %player%")))) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            karma.server.kill(alice, bob);
            assertTrue(karma.output().contains("[Bob] [Karma] You may take revenge on Alice."));

            karma.server.hit(bob, alice);
            karma.server.hit(bob, alice);
            // output() empties its buffer on each call, so a list of exactly one line shows the
            // second hit drew no bar.
            assertEquals(List.of("[Bob] action bar: ⚔ REVENGE vs Alice"), karma.output(), "shown once, then throttled");

            karma.server.kill(bob, alice);
            List<String> out = karma.output();
            assertEquals(5, karma.profile(bob).getKarma(), "-10, then +5 bonus and +10 for the kill");
            assertTrue(out.contains("[Bob] [Karma] Revenge on Alice: +5 karma."), out.toString());
            assertTrue(out.contains("[server] CONSOLE ran /say revenge Bob"), out.toString());
            // A 5-second duration is 100 ticks at 20 ticks per second; the strength effect is
            // fetched under its legacy name INCREASE_DAMAGE.
            assertEquals(100, bob.getPotionEffect(PotionEffectType.getByName("INCREASE_DAMAGE")).getDuration());
            assertTrue(out.contains("[Bob] sound ENTITY_WITHER_SPAWN volume 1.0 pitch 1.0"), out.toString());
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[world] particle ANGRY_VILLAGER x10")), out.toString());

            karma.server.kill(bob, alice);
            assertFalse(karma.output().stream().anyMatch(l -> l.contains("Revenge on")), "paid once");
            // Without the bonus only the kill reward is added: 5 + 10 = 15.
            assertEquals(15, karma.profile(bob).getKarma());
        }
    }

    @Test
    void expiredRevengePaysNothing() throws Exception {
        // A one-second revenge window; waiting 1.1 seconds lets it lapse before Bob strikes back.
        try (KarmaServer karma = KarmaServer.start(dir, "revenge.duration", 1)) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            karma.server.kill(alice, bob);
            karma.server.waitSeconds(1.1);
            // Clears the kill messages so the check sees only lines from the later hit and kill.
            karma.output();
            karma.server.hit(bob, alice);
            karma.server.kill(bob, alice);
            assertFalse(karma.output().stream().anyMatch(l -> l.contains("REVENGE") || l.contains("Revenge on")));
            // -10 for dying and +10 for killing Alice leave Bob at 0 with no bonus.
            assertEquals(0, karma.profile(bob).getKarma());
        }
    }
}
