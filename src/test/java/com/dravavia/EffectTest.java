/*
 * Checks potion effects driven by karma. Thresholds at -10 and +10 give permanent WEAKNESS and
 * SPEED, and the hero level gives a timed GLOWING. A permanent effect is applied for a limited
 * time and refreshed on a timer. Each effect is removed once the karma that earned it is gone.
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EffectTest {
    @TempDir
    Path dir;

    @Test
    void thresholdAndLevelEffectsFollowKarmaAndPermanentOnesAreRefreshed() throws Exception {
        // Anti-farm is off so the kill back below is counted. The effect maps are written as
        // effect name to options, and "permanent" is the duration keyword.
        try (KarmaServer karma = KarmaServer.start(dir, "anti-farm.enabled", false,
                "negative-karma.threshold", -10,
                "negative-karma.effects", Map.of("WEAKNESS", Map.of("duration", "permanent")),
                "positive-karma.threshold", 10,
                "positive-karma.effects", Map.of("SPEED", Map.of("amplifier", 1, "duration", "permanent")),
                "levels.hero.effects", Map.of("GLOWING", Map.of("duration", 30)))) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            karma.server.kill(alice, bob);
            PotionEffectType speed = PotionEffectType.getByName("SPEED");
            PotionEffectType glowing = PotionEffectType.getByName("GLOWING");
            PotionEffectType weakness = PotionEffectType.getByName("WEAKNESS");
            // 120 ticks is 80 ticks of refresh interval plus 40 ticks, or two seconds; the 80-tick
            // wait below shows the refresh firing.
            assertEquals(120, alice.getPotionEffect(speed).getDuration(), "refresh interval plus two seconds");
            assertEquals(1, alice.getPotionEffect(speed).getAmplifier());
            // A 30-second duration becomes 30 × 20 = 600 ticks.
            assertEquals(600, alice.getPotionEffect(glowing).getDuration());
            assertEquals(120, bob.getPotionEffect(weakness).getDuration());

            karma.output();
            karma.server.tick(80);
            List<String> out = karma.output();
            assertTrue(out.contains("[Alice] potion effect added: SPEED amplifier 1 for 120 ticks"), out.toString());
            assertTrue(out.contains("[Bob] potion effect added: WEAKNESS amplifier 0 for 120 ticks"), out.toString());
            // Only the permanent effects are re-applied on refresh; GLOWING is never added again.
            assertTrue(out.stream().noneMatch(line -> line.contains("GLOWING")), "a timed effect runs out: " + out);

            // Alice falls from 10 to 0 and Bob rises from -10 to 0, so neither meets a threshold
            // or Hero any more and all three effects are cleared.
            karma.server.kill(bob, alice);
            assertNull(alice.getPotionEffect(speed));
            assertNull(alice.getPotionEffect(glowing));
            assertNull(bob.getPotionEffect(weakness));
        }
    }
}
