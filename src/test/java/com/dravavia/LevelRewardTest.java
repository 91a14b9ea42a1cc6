/*
 * Tests level changes and the rewards they run. Crossing a level bound announces the rise or fall,
 * and by default only the first promotion to a level pays its rewards;
 * settings.repeat-level-rewards pays every time. The reward list runs in order: an unknown type is
 * logged and skipped, and the other types still run. A money reward deposits into the economy each
 * time.
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LevelRewardTest {
    @TempDir
    Path dir;

    /** Alice rises to Hero, falls back to Neutral, and rises again. */
    private static int diamondsAfterTwoPromotions(KarmaServer karma) {
        Player alice = karma.join("Alice");
        Player bob = karma.join("Bob");
        karma.server.kill(alice, bob);
        karma.server.kill(bob, alice);
        karma.server.kill(alice, bob);
        ItemStack first = alice.getInventory().getItem(0);
        return first == null ? 0 : first.getAmount();
    }

    @Test
    void crossingALevelBoundAnnouncesItAndRewardsTheFirstPromotionOnly() throws Exception {
        // Anti-farm is off so the repeated kills between the same two players all count.
        try (KarmaServer karma = KarmaServer.start(dir, "anti-farm.enabled", false)) {
            assertEquals(1, diamondsAfterTwoPromotions(karma));
            List<String> out = karma.output();
            assertTrue(out.contains("[Alice] [Karma] Alice rose to Hero!"), out.toString());
            assertTrue(out.contains("[Bob] [Karma] Bob fell to Villain."), out.toString());
            assertTrue(out.contains("[Alice] [Karma] Alice fell to Neutral."), out.toString());
        }
    }

    @Test
    void repeatLevelRewardsRewardsEveryPromotion() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir, "anti-farm.enabled", false, "settings.repeat-level-rewards", true)) {
            assertEquals(2, diamondsAfterTwoPromotions(karma));
        }
    }

    @Test
    void eachRewardTypeRunsAndAnUnknownOneIsLoggedWithoutStoppingTheRest() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir, "levels.hero.rewards", List.of(
                Map.of("type", "ITEM", "material", "DIAMOND", "amount", 2),
                Map.of("type", "BOGUS"),
                Map.of("type", "POTION_EFFECT", "effect", "SPEED", "amplifier", 1, "duration", 3),
                Map.of("type", "COMMAND", "command", "say hi %player%"),
                Map.of("type", "COMMAND", "command", "spawn", "as", "player"),
                Map.of("type", "SOUND", "sound", "ENTITY_EXPERIENCE_ORB_PICKUP", "pitch", 1.5),
                Map.of("type", "PARTICLE", "particle", "HEART", "count", 4)))) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            // Filling all 36 slots with stone leaves no room, so the diamond reward is dropped at
            // Alice's feet.
            for (int slot = 0; slot < 36; slot++) {
                alice.getInventory().addItem(new ItemStack(Material.STONE, 64));
            }
            karma.output();
            karma.server.kill(alice, bob);
            List<String> out = karma.output();
            assertTrue(out.contains("[world] dropped DIAMOND x2 at world 0.0, 64.0, 0.0"), out.toString());
            assertTrue(out.contains("[Karma] WARNING: Unknown reward type: BOGUS"), out.toString());
            PotionEffect speed = alice.getPotionEffect(PotionEffectType.getByName("SPEED"));
            // A 3-second duration is 60 ticks.
            assertEquals(60, speed.getDuration());
            assertEquals(1, speed.getAmplifier());
            assertTrue(out.contains("[server] CONSOLE ran /say hi Alice"), out.toString());
            // The "as": "player" option runs the command as Alice rather than the console.
            assertTrue(out.contains("[server] Alice ran /spawn"), out.toString());
            assertTrue(out.contains("[Alice] sound ENTITY_EXPERIENCE_ORB_PICKUP volume 1.0 pitch 1.5"), out.toString());
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[world] particle HEART x4 at world 0.0, 65.0")), out.toString());
        }
    }

    @Test
    void moneyRewardsDepositIntoTheSameBalance() throws Exception {
        // Repeat rewards are on, so both promotions deposit 100, for a balance of 200.
        try (KarmaServer karma = KarmaServer.start(dir, "anti-farm.enabled", false, "settings.repeat-level-rewards", true,
                "levels.hero.rewards", List.of(Map.of("type", "MONEY", "amount", 100)))) {
            diamondsAfterTwoPromotions(karma);
            assertTrue(karma.output().contains("[economy] deposit 100.0 to Alice, balance 100.0"));
            assertEquals(200.0, karma.server.economy().balance(karma.player("Alice").getUniqueId()));
        }
    }
}
