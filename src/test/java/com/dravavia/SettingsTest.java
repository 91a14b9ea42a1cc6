/*
 * Feeds small YAML snippets into Settings and checks how it repairs or drops bad values: swapped
 * karma bounds, out-of-range sizes, effect durations given as words, sounds and particles in
 * string or map form, levels with no bounds, and item materials. The helper parses text in memory,
 * so each test sees only the keys it writes plus whatever defaults Settings applies itself.
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravavia.config.Settings;

import java.io.StringReader;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class SettingsTest {
    private static Settings settings(String yaml) {
        return new Settings(YamlConfiguration.loadConfiguration(new StringReader(yaml)));
    }

    @Test
    void swappedKarmaBoundsAreSwappedBackAndStartingKarmaClamped() {
        // After the bounds are swapped back, starting 500 is clamped to the new max of 100.
        Settings s = settings("karma: {min: 100, max: -100, starting: 500}");
        assertEquals(-100, s.minKarma);
        assertEquals(100, s.maxKarma);
        assertEquals(100, s.startingKarma);
    }

    @Test
    void historyAndGuiSizesStayInBounds() {
        // History size stays within 1 to 1000; a gui size of 30 comes back as 27, the multiple of
        // 9 below it.
        assertEquals(1, settings("settings: {history-size: 0}").historySize);
        assertEquals(1000, settings("settings: {history-size: 5000}").historySize);
        assertEquals(27, settings("gui: {size: 30}").gui.size());
    }

    @Test
    void effectDurationsArePermanentSecondsOrFiveSecondsForText() {
        List<Settings.EffectSpec> effects = settings("""
                positive-karma:
                  effects:
                    speed: {duration: permanent}
                    slowness: {duration: 3, amplifier: -2}
                    strength: {duration: soon}
                    bogus: {duration: 3}
                """).positiveEffects;
        // The word permanent sets the permanent flag and leaves a duration of 0 ticks.
        assertEquals(new Settings.EffectSpec(PotionEffectType.getByName("SPEED"), 0, 0, true), effects.get(0));
        // Three seconds become 60 ticks, and the amplifier -2 is raised to 0.
        assertEquals(new Settings.EffectSpec(PotionEffectType.getByName("SLOW"), 0, 60, false), effects.get(1));
        // A duration that is neither a number nor permanent falls back to 100 ticks, five seconds.
        assertEquals(100, effects.get(2).durationTicks());
        assertEquals(3, effects.size(), "an unknown effect is dropped");
    }

    @Test
    void soundsAndParticlesTakeNamesAndMapsAndDropUnknownOnes() {
        Settings s = settings("""
                pvp:
                  sounds: ["entity player levelup:0.5:x", "NO_SUCH_SOUND"]
                  particles: [flame, {particle: HEART, count: 0, speed: 2}, {type: NOPE}]
                """);
        // The string form reads name:volume:pitch, ignoring case and taking spaces as underscores;
        // the unreadable pitch x falls back to 1.0 and the unknown sound is dropped.
        assertEquals(List.of(new Settings.SoundSpec(Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.0f)), s.pvpSounds);
        // A bare name gets count 10, spread 0.4/0.5/0.4 and speed 0.05; count 0 is raised to 1,
        // and the NOPE entry is dropped.
        assertEquals(List.of(new Settings.ParticleSpec(Particle.FLAME, 10, 0.4, 0.5, 0.4, 0.05),
                new Settings.ParticleSpec(Particle.HEART, 1, 0.4, 0.5, 0.4, 2.0)), s.pvpParticles);
    }

    @Test
    void levelWithoutBoundsSpansTheKarmaRange() {
        Settings.LevelSpec level = settings("karma: {min: -20, max: 30}\nlevels: {only: {name: Only}}").getLevel(0);
        assertEquals("Only", level.name());
        assertEquals(-20, level.min());
        assertEquals(30, level.max());
    }

    @Test
    void disabledItemsAreLeftOutAndUnknownMaterialsBecomeSticks() {
        // odd names no known material and falls back to STICK; off, with enabled false, is absent
        // from the map.
        Settings s = settings("items: {off: {enabled: false}, odd: {material: 'minecraft:no_such_thing'}, gem: {material: 'minecraft:emerald'}}");
        assertTrue(!s.items.containsKey("off"));
        assertEquals(Material.STICK, s.items.get("odd").material());
        assertEquals(Material.EMERALD, s.items.get("gem").material());
    }
}
