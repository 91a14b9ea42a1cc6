/*
 * Covers the configured karma item "blessing" from its creation by /karma give to its use. Using
 * it adds karma with reason ITEM, may consume one from the stack, and runs its effects, console
 * commands, sounds and particles. A per-item cooldown holds back a repeat use with a message. An
 * item from the off hand is used from that hand. An item whose id is disabled after a reload does
 * nothing.
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemTest {
    @TempDir
    Path dir;

    @Test
    void givenItemIsTaggedAndUsingItAppliesEverything() throws Exception {
        // Each extra option is set on the bundled blessing definition, which already supplies the
        // +5 karma and the "Karma Blessing" name.
        try (KarmaServer karma = KarmaServer.start(dir, "items.blessing.consume", true, "items.blessing.glow", true,
                "items.blessing.enchantments", Map.of("unbreaking", 2),
                "items.blessing.effects", Map.of("REGENERATION", Map.of("duration", 2)),
                "items.blessing.commands", List.of("say %player% is blessed"),
                "items.blessing.sounds", List.of("ENTITY_PLAYER_LEVELUP"),
                "items.blessing.particles", List.of("HEART"))) {
            Player alice = karma.join("Alice");
            karma.console("karma give Alice blessing");
            // Enchanted with unbreaking 2, with HIDE_ENCHANTS set so the enchantment is not listed
            // on the item.
            assertEquals("EMERALD x1 \"Karma Blessing\" | Right-click for +5 karma enchantments {UNBREAKING=2} flags [HIDE_ENCHANTS]",
                    alice.getInventory().getItem(0).toString());
            karma.output();
            // "use <name>" makes that player use the item they hold.
            karma.console("use Alice");
            assertEquals(5, karma.profile(alice).getKarma());
            assertEquals("ITEM", karma.profile(alice).getHistory().get(0).reason());
            assertNull(alice.getInventory().getItem(0), "consumed");
            // A 2-second effect is 40 ticks.
            assertEquals(40, alice.getPotionEffect(PotionEffectType.getByName("REGENERATION")).getDuration());
            List<String> out = karma.output();
            // %player% is replaced by the user's name, and the command runs as the console.
            assertTrue(out.contains("[server] CONSOLE ran /say Alice is blessed"), out.toString());
            assertTrue(out.contains("[Alice] sound ENTITY_PLAYER_LEVELUP volume 1.0 pitch 1.0"), out.toString());
            // The particle location is given loosely; its height of 65.0 sits one above the 64.0
            // where drops land in LevelRewardTest.
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[world] particle HEART x10 at world 0.0, 65.0")), out.toString());
        }
    }

    @Test
    void cooldownHoldsTheItemBackAndTheLastOneEmptiesTheHand() throws Exception {
        // Starting at -50, each use adds 5: the first gives -45 and the last -40, while the
        // blocked second use changes nothing.
        try (KarmaServer karma = KarmaServer.start(dir, "karma.starting", -50,
                "items.blessing.cooldown", 1, "items.blessing.consume", true)) {
            Player alice = karma.join("Alice");
            karma.console("karma give Alice blessing");
            karma.console("karma give Alice blessing");
            karma.server.use(alice);
            karma.output();
            karma.server.use(alice);
            // The remaining 1-second cooldown is reported, and the stack of two keeps its last
            // item.
            assertEquals(List.of("[Alice] [Karma] Karma Blessing is ready again in 1s."), karma.output());
            assertEquals(1, alice.getInventory().getItem(0).getAmount());
            karma.server.waitSeconds(1.1);
            karma.server.use(alice);
            // The last item consumed leaves the slot empty, not a stack of zero.
            assertNull(alice.getInventory().getItem(0));
            assertEquals(-40, karma.profile(alice).getKarma());
        }
    }

    @Test
    void offHandItemIsUsedFromTheOffHand() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir, "items.blessing.consume", true)) {
            Player alice = karma.join("Alice");
            ItemStack blessing = karma.plugin.getItemManager().create(karma.plugin.getItemManager().get("blessing"));
            alice.getInventory().setItemInOffHand(blessing);
            alice.getInventory().setItem(0, new ItemStack(Material.STONE));
            // The event names the off hand explicitly, and settle lets any queued work finish
            // before the checks.
            Bukkit.getPluginManager().callEvent(
                    new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, blessing, EquipmentSlot.OFF_HAND));
            karma.server.settle();
            assertEquals(5, karma.profile(alice).getKarma());
            assertEquals(0, alice.getInventory().getItemInOffHand().getAmount());
            // Slot 0 still holds stone, so nothing was taken from there.
            assertEquals(Material.STONE, alice.getInventory().getItem(0).getType());
        }
    }

    @Test
    void itemWhoseIdIsNoLongerConfiguredDoesNothing() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir)) {
            Player alice = karma.join("Alice");
            karma.console("karma give Alice blessing");
            // The item was already given with its id tag; disabling the id and reloading leaves a
            // copy that is not recognised.
            KarmaServer.writeConfig(karma.folder.toPath().resolve("config.yml"), "items.blessing.enabled", false);
            karma.console("karma reload");
            karma.server.use(alice);
            assertEquals(0, karma.profile(alice).getKarma());
            assertEquals(1, alice.getInventory().getItem(0).getAmount());
        }
    }
}
