/*
 * Drives /karma through the embedded server, each test in a fresh temporary folder. Console lines
 * starting "as <name>" run the command as that player, and "close <name>" closes their open
 * inventory. output() returns only the lines printed since its previous call, so a bare call
 * throws away earlier lines before the lines under test. The tests cover the menu for a profile
 * held only in storage, click cancelling, the top list, reload, and the refusal messages.
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    @TempDir
    Path dir;

    @Test
    void guiShowsAnOfflineStoredProfileAndIgnoresClicks() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir)) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            // Alice ends at +10 and Bob at -10.
            karma.server.kill(alice, bob);
            karma.server.quit(bob);
            // One minute of ticks lets the scheduled flush run and evict Bob, who has quit, so the
            // menu must load him from storage.
            karma.server.tick(1200);
            assertEquals(null, karma.plugin.getProfileManager().getCached(bob.getUniqueId()), "only in storage");
            karma.output();
            karma.console("as Alice karma bob");
            List<String> out = karma.output();
            assertTrue(out.contains("[Alice] opened inventory \"Karma\" (27 slots)"), out.toString());
            assertTrue(out.contains("[Alice]   slot 11: NETHER_STAR x1 \"Your Karma\" | Value: -10 / 100 | Level: Villain"));
            // The bar has 20 squares and 45% of 20 is 9, which the coloured lore check below
            // confirms as 9 green and 11 grey squares.
            assertTrue(out.contains("[Alice]   slot 15: LIME_DYE x1 \"Karma Progress\" | ■■■■■■■■■■■■■■■■■■■■ | 45% toward 100"));
            assertTrue(out.contains("[Alice]   slot 21: POTION x1 \"Active Effects\" | None"));
            // The history entry is Bob's own DEATH for -10; a single digit of seconds allows for
            // time passing during the test.
            assertTrue(out.stream().anyMatch(l -> l.matches(".*slot 22: .* \\| -10 DEATH, \\ds ago")), out.toString());
            // The time left is matched loosely because it depends on how long the test has run.
            assertTrue(out.stream().anyMatch(l -> l.matches(".*slot 23: .* \\| Alice \\(9m 5\\ds left\\)")), out.toString());
            assertEquals("§a■■■■■■■■■§8■■■■■■■■■■■", LegacyComponentSerializer.legacySection().serialize(
                    alice.getOpenInventory().getTopInventory().getItem(15).getItemMeta().lore().get(0)), "45 % of 20 is 9");

            // click reports true while the menu is open because the click is cancelled. After
            // close the same slot is in Alice's own inventory, so it is not cancelled.
            assertTrue(karma.server.click(alice, 11));
            karma.console("close Alice");
            assertFalse(karma.server.click(alice, 11), "its own inventory, once the GUI is closed");

            karma.console("as Alice karma");
            // With no argument Alice sees herself, at +10 and level Hero.
            assertTrue(karma.output().contains("[Alice]   slot 11: NETHER_STAR x1 \"Your Karma\" | Value: 10 / 100 | Level: Hero"));
        }
    }

    @Test
    void topListsStoredPlayersHighestFirst() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir)) {
            karma.join("Carol");
            // Carol stays at 0, which sets the expected order 10, 0, -10.
            karma.server.kill(karma.join("Alice"), karma.join("Bob"));
            karma.output();
            karma.console("karma top");
            assertEquals(List.of("> karma top", "[console] [Karma] Top karma:", "[console] [Karma] 1. Alice - 10",
                    "[console] [Karma] 2. Carol - 0", "[console] [Karma] 3. Bob - -10"), karma.output());
        }
    }

    @Test
    void reloadReadsConfigAndMessagesAgain() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir, "anti-farm.enabled", false)) {
            Player alice = karma.join("Alice");
            Player bob = karma.join("Bob");
            // Rewrites config.yml from the bundled values, with anti-farm still off and the killer
            // gain raised to 25.
            KarmaServer.writeConfig(karma.folder.toPath().resolve("config.yml"), "anti-farm.enabled", false,
                    "pvp.killer-karma", 25);
            // messages.yml now holds only kill-gain, so every other key must come from the bundled
            // file after reload.
            Files.writeString(karma.folder.toPath().resolve("messages.yml"), "kill-gain: \"Got <amount>\"\n");
            karma.console("karma reload");
            karma.output();
            karma.server.kill(alice, bob);
            assertEquals(25, karma.profile(alice).getKarma());
            List<String> out = karma.output();
            // The amount placeholder is filled with its sign: +25.
            assertTrue(out.contains("[Alice] [Karma] Got +25"), out.toString());
            assertTrue(out.contains("[Bob] [Karma] -10 karma, killed by Alice."), "a key missing from the file comes from the bundled one");
        }
    }

    @Test
    void senderWithoutPlayerOrPermissionOrTargetIsTold() throws Exception {
        try (KarmaServer karma = KarmaServer.start(dir)) {
            karma.join("Alice");
            karma.output();
            // The commands run in order: console opening the menu, a non-admin reload, a non-admin
            // give, an unknown name, and a give of an unconfigured item.
            karma.console("karma");
            karma.console("as Alice karma reload");
            karma.console("as Alice karma give Alice blessing");
            karma.console("as Alice karma Nobody");
            karma.console("karma give Alice wand");
            assertEquals(List.of(
                    "> karma", "[console] [Karma] Only a player can open the karma menu.",
                    "> as Alice karma reload", "[Alice] [Karma] You may not do that.",
                    "> as Alice karma give Alice blessing", "[Alice] [Karma] You may not do that.",
                    "> as Alice karma Nobody", "[Alice] [Karma] No player named Nobody is known.",
                    "> karma give Alice wand", "[console] [Karma] No karma item wand. Items: blessing"),
                    karma.output());
        }
    }
}
