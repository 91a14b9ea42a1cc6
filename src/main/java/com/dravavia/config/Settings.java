/*
 * Parses a Bukkit FileConfiguration once, in the constructor, into public final fields and nested
 * records that the rest of the plugin reads directly. Numeric values are clamped into safe ranges
 * as they are read. Names that do not resolve (potion types, enchantments, sounds, particles,
 * materials) are dropped or replaced by a default, so a bad entry never aborts loading. Missing
 * sections get built-in defaults, so every field is non-null after construction. The static
 * helpers are public and reusable for any ConfigurationSection, and getLevel maps a karma value
 * onto the parsed level list.
 */
package com.dravavia.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;

/**
 * Configuration model parsed from the plugin's {@link FileConfiguration}.
 */
public final class Settings {

    // ------------------------------------------------------------------ values
    public final List<String> enabledWorlds;
    /**
     * Always within 1..1000; see the clamp in the constructor.
     */
    public final int historySize;

    /**
     * After construction minKarma <= maxKarma always holds, because the constructor swaps reversed
     * bounds.
     */
    public final int minKarma;
    public final int maxKarma;
    public final int startingKarma;

    /**
     * Read as-is with no clamping, so these may be any sign or size the config gives.
     */
    public final int killerKarma;
    public final int victimKarma;
    public final boolean pvpMessages;
    public final List<SoundSpec> pvpSounds;
    public final List<ParticleSpec> pvpParticles;

    public final boolean antiFarmEnabled;
    /**
     * Both cooldowns are floored at 0; negative config values become 0.
     */
    public final int antiFarmKillCooldown;
    public final int antiFarmGlobalCooldown;

    public final boolean negativeEnabled;
    public final int negativeThreshold;
    /**
     * Thresholds are stored raw; nothing checks them against the karma bounds or against each
     * other.
     */
    public final List<EffectSpec> negativeEffects;

    public final boolean positiveEnabled;
    public final int positiveThreshold;
    public final List<EffectSpec> positiveEffects;

    /**
     * Never below 1.
     */
    public final int effectsRefreshInterval;

    /**
     * Never empty, since parseLevels adds a neutral level when none parse. Each level has min <=
     * max, but ranges may overlap or leave gaps, and order follows the config keys.
     */
    public final List<LevelSpec> levels;
    /**
     * Keyed by the item's section id; items with enabled: false are absent rather than stored as
     * disabled.
     */
    public final Map<String, ItemSpec> items;

    public final RevengeSpec revenge;
    public final GuiSpec gui;

    // ----------------------------------------------------------------- records
    public record EffectSpec(PotionEffectType type, int amplifier, int durationTicks, boolean permanent) {}

    public record SoundSpec(Sound sound, float volume, float pitch) {}

    public record ParticleSpec(Particle particle, int count, double offsetX, double offsetY, double offsetZ,
                               double speed) {}

    /**
     * rewards holds shallow copies of the config maps, keeping only entries whose keys are
     * Strings.
     */
    public record LevelSpec(String id, String name, String color, int min, int max,
                            List<EffectSpec> effects, List<Map<String, Object>> rewards) {}

    public record ItemSpec(String id, Material material, String name, List<String> lore,
                           int karma, boolean consume, int cooldown, boolean glow,
                           Map<Enchantment, Integer> enchantments,
                           List<EffectSpec> effects, List<String> commands,
                           List<SoundSpec> sounds, List<ParticleSpec> particles) {}

    public record RevengeSpec(boolean enabled, int durationSeconds, int bonusKarma,
                               String actionBar, int actionBarCooldown,
                               List<EffectSpec> effects, List<SoundSpec> sounds,
                               List<ParticleSpec> particles, List<Map<String, Object>> rewards) {}

    /**
     * The slot is taken from config without checking it against the GUI size.
     */
    public record GuiItemSpec(int slot, Material material, String name, List<String> lore) {}

    /**
     * fill is null when the config says "none" or names an unknown material.
     */
    public record GuiSpec(String title, int size, Material fill,
                           String barChar, String barFilledColor, String barEmptyColor, int barSize,
                           GuiItemSpec karmaItem, GuiItemSpec levelItem, GuiItemSpec progressItem,
                           GuiItemSpec effectsItem, GuiItemSpec historyItem, GuiItemSpec revengeItem) {}

    // --------------------------------------------------------------- construct
    public Settings(FileConfiguration cfg) {
        // Bukkit returns an empty list when the key is missing; names are not checked against
        // loaded worlds.
        this.enabledWorlds = cfg.getStringList("settings.enabled-worlds");
        // For example 0 becomes 1 and 5000 becomes 1000.
        this.historySize = Math.max(1, Math.min(1000, cfg.getInt("settings.history-size", 10)));

        int minK = cfg.getInt("karma.min", -100);
        int maxK = cfg.getInt("karma.max", 100);
        // Reversed bounds are swapped rather than rejected, so min 100 and max -100 become
        // -100..100.
        if (minK > maxK) { int t = minK; minK = maxK; maxK = t; }
        this.minKarma = minK;
        this.maxKarma = maxK;
        // Clamped after the swap so the bounds are ordered; a starting value of 500 with max 100
        // becomes 100.
        this.startingKarma = clamp(cfg.getInt("karma.starting", 0), minKarma, maxKarma);

        this.killerKarma = cfg.getInt("pvp.killer-karma", 10);
        this.victimKarma = cfg.getInt("pvp.victim-karma", -10);
        this.pvpMessages = cfg.getBoolean("pvp.messages", true);
        this.pvpSounds = parseSounds(cfg.getStringList("pvp.sounds"));
        // Uses getList rather than getStringList because particle entries may be plain names or
        // maps.
        this.pvpParticles = parseParticles(cfg.getList("pvp.particles"));

        this.antiFarmEnabled = cfg.getBoolean("anti-farm.enabled", true);
        // Negative cooldowns would make no sense, so they are floored to 0.
        this.antiFarmKillCooldown = Math.max(0, cfg.getInt("anti-farm.kill-cooldown", 300));
        this.antiFarmGlobalCooldown = Math.max(0, cfg.getInt("anti-farm.global-cooldown", 0));

        this.negativeEnabled = cfg.getBoolean("negative-karma.enabled", true);
        this.negativeThreshold = cfg.getInt("negative-karma.threshold", -50);
        this.negativeEffects = parseEffectSection(cfg.getConfigurationSection("negative-karma.effects"));

        this.positiveEnabled = cfg.getBoolean("positive-karma.enabled", true);
        this.positiveThreshold = cfg.getInt("positive-karma.threshold", 50);
        this.positiveEffects = parseEffectSection(cfg.getConfigurationSection("positive-karma.effects"));

        // An interval of 0 or less becomes 1.
        this.effectsRefreshInterval = Math.max(1, cfg.getInt("effects-refresh-interval", 4));

        // Must run after the karma bounds are set, because they fill in any level that lacks min
        // or max.
        this.levels = parseLevels(cfg.getConfigurationSection("levels"), minKarma, maxKarma);
        this.items = parseItems(cfg.getConfigurationSection("items"));
        this.revenge = parseRevenge(cfg.getConfigurationSection("revenge"));
        this.gui = parseGui(cfg.getConfigurationSection("gui"));
    }

    // ============================================================== accessors
    /** The level whose range contains the given karma, else the closest one. */
    public LevelSpec getLevel(int karma) {
        // Tracks the nearest level in case no range contains the karma value.
        LevelSpec best = null;
        int bestGap = Integer.MAX_VALUE;
        for (LevelSpec level : levels) {
            // The first containing level in list order wins, so with overlapping ranges the
            // earlier config entry is chosen.
            if (karma >= level.min() && karma <= level.max()) {
                return level;
            }
            // Distance to the nearer edge. With levels -100..-51 and 50..100 and karma 0, gaps are
            // 51 and 50, so the second wins; ties keep the earlier level because only a strictly
            // smaller gap replaces it.
            int gap = Math.min(Math.abs(karma - level.min()), Math.abs(karma - level.max()));
            if (gap < bestGap) {
                bestGap = gap;
                best = level;
            }
        }
        return best != null ? best
                : new LevelSpec("neutral", "Neutral", "<gray>", karma, karma, List.of(), List.of());
    }

    // ================================================================= parsing
    private static List<LevelSpec> parseLevels(ConfigurationSection node, int fallbackMin, int fallbackMax) {
        // Each child key is a level id; its name defaults to the id and its colour to gray.
        List<LevelSpec> list = new ArrayList<>();
        if (node != null) {
            for (String id : node.getKeys(false)) {
                ConfigurationSection sec = node.getConfigurationSection(id);
                // Scalar entries under levels are skipped rather than treated as errors.
                if (sec == null) {
                    continue;
                }
                // Missing bounds default to the overall karma range, so a level without min/max
                // covers everything.
                int min = sec.getInt("min", fallbackMin);
                int max = sec.getInt("max", fallbackMax);
                if (min > max) {
                    int t = min; min = max; max = t;
                }
                list.add(new LevelSpec(
                        id,
                        sec.getString("name", id),
                        sec.getString("color", "<gray>"),
                        min, max,
                        parseEffectSection(sec.getConfigurationSection("effects")),
                        mapList(sec.getMapList("rewards"))));
            }
        }
        // Guarantees a non-empty list, covering a missing section or one where every entry was
        // skipped.
        if (list.isEmpty()) {
            list.add(new LevelSpec("neutral", "Neutral", "<gray>", fallbackMin, fallbackMax, List.of(), List.of()));
        }
        return list;
    }

    private static Map<String, ItemSpec> parseItems(ConfigurationSection node) {
        Map<String, ItemSpec> map = new HashMap<>();
        if (node == null) {
            return map;
        }
        for (String id : node.getKeys(false)) {
            ConfigurationSection sec = node.getConfigurationSection(id);
            // Items default to enabled; a disabled item is left out of the map entirely.
            if (sec == null || !sec.getBoolean("enabled", true)) {
                continue;
            }
            // matchMaterial returns null for unknown names, which then falls back to STICK.
            Material material = Material.matchMaterial(sec.getString("material", "STICK"));
            if (material == null) {
                material = Material.STICK;
            }

            // Unknown enchantment names are dropped silently; levels are floored at 1, so 0 or
            // negative becomes 1.
            Map<Enchantment, Integer> enchants = new HashMap<>();
            ConfigurationSection enchNode = sec.getConfigurationSection("enchantments");
            if (enchNode != null) {
                for (String name : enchNode.getKeys(false)) {
                    Enchantment enchantment = parseEnchantment(name);
                    if (enchantment != null) {
                        enchants.put(enchantment, Math.max(1, enchNode.getInt(name, 1)));
                    }
                }
            }

            // The cooldown is floored at 0 and karma is taken unclamped. Section keys are unique,
            // so ids never collide in the map.
            map.put(id, new ItemSpec(
                    id,
                    material,
                    sec.getString("name", "<yellow>" + id),
                    sec.getStringList("lore"),
                    sec.getInt("karma", 0),
                    sec.getBoolean("consume", false),
                    Math.max(0, sec.getInt("cooldown", 0)),
                    sec.getBoolean("glow", false),
                    enchants,
                    parseEffectSection(sec.getConfigurationSection("effects")),
                    sec.getStringList("commands"),
                    parseSounds(sec.getStringList("sounds")),
                    parseParticles(sec.getList("particles"))));
        }
        return map;
    }

    private static RevengeSpec parseRevenge(ConfigurationSection node) {
        // With no section at all revenge is disabled, but a present section defaults enabled to
        // true, so adding an empty revenge section turns it on.
        if (node == null) {
            return new RevengeSpec(false, 600, 5, "", 3, List.of(), List.of(), List.of(), List.of());
        }
        // Duration and action-bar cooldown are floored at 1, while bonus karma may be any value.
        return new RevengeSpec(
                node.getBoolean("enabled", true),
                Math.max(1, node.getInt("duration", 600)),
                node.getInt("bonus-karma", 5),
                node.getString("actionbar", "<red>⚔ REVENGE vs <white><target>"),
                Math.max(1, node.getInt("actionbar-cooldown", 3)),
                parseEffectSection(node.getConfigurationSection("effects")),
                parseSounds(node.getStringList("sounds")),
                parseParticles(node.getList("particles")),
                mapList(node.getMapList("rewards")));
    }

    private static GuiSpec parseGui(ConfigurationSection node) {
        if (node == null) {
            return defaultGui();
        }
        String title = node.getString("title", "<dark_purple>Karma");
        int size = node.getInt("size", 27);
        // Only sizes that are multiples of 9 from 9 to 54 (Bukkit chest inventory sizes) are kept;
        // for example 30 falls back to 27 while 45 stays.
        if (size < 9 || size > 54 || size % 9 != 0) {
            size = 27;
        }
        String fillName = node.getString("fill-material", "GRAY_STAINED_GLASS_PANE");
        // "none" in any case disables the fill, and an unknown name also ends up null via
        // matchMaterial.
        Material fill = "none".equalsIgnoreCase(fillName) ? null : Material.matchMaterial(fillName);

        ConfigurationSection barNode = node.getConfigurationSection("progress");
        String barChar = barNode != null ? barNode.getString("character", "■") : "■";
        String barFilled = barNode != null ? barNode.getString("filled-color", "<green>") : "<green>";
        String barEmpty = barNode != null ? barNode.getString("empty-color", "<dark_gray>") : "<dark_gray>";
        // The bar length is limited to 1..200 cells; a missing progress section keeps all bar
        // defaults.
        int barSize = barNode != null ? Math.max(1, Math.min(200, barNode.getInt("size", 20))) : 20;

        ConfigurationSection items = node.getConfigurationSection("items");
        // These fallback slots, materials, names and lore match defaultGui, so a change to one
        // should be made in the other too.
        return new GuiSpec(title, size, fill, barChar, barFilled, barEmpty, barSize,
                parseGuiItem(items, "karma", 11, "NETHER_STAR", "<yellow>Your Karma",
                        List.of("<gray>Value: <white><karma> <gray>/ <white><max>", "<gray>Level: <level-color><level>")),
                parseGuiItem(items, "level", 13, "EXPERIENCE_BOTTLE", "<gold>Karma Level",
                        List.of("<gray>Current level: <level-color><level>")),
                parseGuiItem(items, "progress", 15, "LIME_DYE", "<green>Karma Progress",
                        List.of("<progress-bar>", "<gray><percent> toward <white><max>")),
                parseGuiItem(items, "effects", 21, "POTION", "<aqua>Active Effects", List.of("<effects>")),
                parseGuiItem(items, "history", 22, "WRITABLE_BOOK", "<white>Recent Karma Changes", List.of("<history>")),
                parseGuiItem(items, "revenge", 23, "WITHER_SKELETON_SKULL", "<red>Revenge Targets", List.of("<revenge>")));
    }

    /**
     * Used only when the gui section is absent and mirrors the fallbacks passed in parseGui.
     */
    private static GuiSpec defaultGui() {
        return new GuiSpec("<dark_purple>Karma", 27, Material.GRAY_STAINED_GLASS_PANE,
                "■", "<green>", "<dark_gray>", 20,
                new GuiItemSpec(11, Material.NETHER_STAR, "<yellow>Your Karma",
                        List.of("<gray>Value: <white><karma> <gray>/ <white><max>", "<gray>Level: <level-color><level>")),
                new GuiItemSpec(13, Material.EXPERIENCE_BOTTLE, "<gold>Karma Level",
                        List.of("<gray>Current level: <level-color><level>")),
                new GuiItemSpec(15, Material.LIME_DYE, "<green>Karma Progress",
                        List.of("<progress-bar>", "<gray><percent> toward <white><max>")),
                new GuiItemSpec(21, Material.POTION, "<aqua>Active Effects", List.of("<effects>")),
                new GuiItemSpec(22, Material.WRITABLE_BOOK, "<white>Recent Karma Changes", List.of("<history>")),
                new GuiItemSpec(23, Material.WITHER_SKELETON_SKULL, "<red>Revenge Targets", List.of("<revenge>")));
    }

    private static GuiItemSpec parseGuiItem(ConfigurationSection node, String key, int fallbackSlot,
                                             String fallbackMat, String fallbackName, List<String> fallbackLore) {
        // With no items section every GUI item takes all of its fallbacks.
        if (node == null) {
            return new GuiItemSpec(fallbackSlot, Material.matchMaterial(fallbackMat), fallbackName, fallbackLore);
        }
        ConfigurationSection sec = node.getConfigurationSection(key);
        if (sec == null) {
            return new GuiItemSpec(fallbackSlot, Material.matchMaterial(fallbackMat), fallbackName, fallbackLore);
        }
        // An unknown configured material falls back to the given default material name.
        Material material = Material.matchMaterial(sec.getString("material", fallbackMat));
        if (material == null) {
            material = Material.matchMaterial(fallbackMat);
        }
        List<String> lore = sec.getStringList("lore");
        // An empty or missing lore list uses the fallback, so a config cannot give an item blank
        // lore this way.
        if (lore.isEmpty()) {
            lore = fallbackLore;
        }
        // The slot is not checked against the GUI size or against the other items' slots.
        return new GuiItemSpec(sec.getInt("slot", fallbackSlot), material, sec.getString("name", fallbackName), lore);
    }

    // ============================================================== helpers
    /** Parses an effect section: each key is a potion-type name mapping to amplifier/duration. */
    public static List<EffectSpec> parseEffectSection(ConfigurationSection node) {
        // Each key names a potion effect and maps to a section holding amplifier and duration;
        // invalid entries are skipped.
        List<EffectSpec> list = new ArrayList<>();
        if (node == null) {
            return list;
        }
        for (String key : node.getKeys(false)) {
            // Entries that are not sections, such as speed: 1, are ignored.
            ConfigurationSection sec = node.getConfigurationSection(key);
            if (sec == null) {
                continue;
            }
            // Resolved through parseEffectType, so both namespaced and legacy names work.
            PotionEffectType type = parseEffectType(key);
            if (type == null) {
                continue;
            }
            // Negative amplifiers become 0.
            int amplifier = Math.max(0, sec.getInt("amplifier", 0));
            String duration = sec.getString("duration", "permanent");
            // Any of permanent, infinite or inf (ignoring case) marks the effect permanent; a
            // missing duration also counts as permanent.
            boolean permanent = duration.equalsIgnoreCase("permanent")
                    || duration.equalsIgnoreCase("infinite")
                    || duration.equalsIgnoreCase("inf");
            // Seconds are turned into ticks at 20 per second. "30" gives 600, "abc" falls back to
            // 5 and gives 100, and "0" or "-3" are floored to 1 and give 20.
            int ticks = permanent ? 0 : Math.max(1, parseIntSafe(duration, 5)) * 20;
            list.add(new EffectSpec(type, amplifier, ticks, permanent));
        }
        return list;
    }

    /** Resolves a potion-effect type by namespaced key, falling back to legacy names. */
    public static PotionEffectType parseEffectType(String name) {
        // Blank or null names resolve to nothing instead of throwing.
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            // Tries the lower-cased name as a minecraft: key first, so "SPEED" looks up
            // minecraft:speed; characters that are invalid in a key throw, and that is caught.
            PotionEffectType byKey = PotionEffectType.getByKey(
                    NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
            if (byKey != null) {
                return byKey;
            }
        } catch (Exception ignored) {
        }
        try {
            String legacy = name;
            // The key lookup failed, so two current names are mapped to their legacy Bukkit
            // constants before the name-based lookup.
            if (name.equalsIgnoreCase("SLOWNESS")) {
                legacy = "SLOW";
            } else if (name.equalsIgnoreCase("STRENGTH")) {
                legacy = "INCREASE_DAMAGE";
            }
            return PotionEffectType.getByName(legacy);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Same two-step lookup as parseEffectType: namespaced key first, then the legacy name, with
     * UNBREAKING mapped to DURABILITY.
     */
    public static Enchantment parseEnchantment(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            Enchantment byKey = Enchantment.getByKey(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
            if (byKey != null) {
                return byKey;
            }
        } catch (Exception ignored) {
        }
        try {
            String legacy = name.equalsIgnoreCase("UNBREAKING") ? "DURABILITY" : name;
            return Enchantment.getByName(legacy);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The name is upper-cased and spaces become underscores, so "entity player levelup" matches
     * ENTITY_PLAYER_LEVELUP; an unknown name gives null.
     */
    public static Sound parseSound(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            return Sound.valueOf(name.toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** Parses entries like {@code ENTITY_PLAYER_LEVELUP:1:1.2} (sound:volume:pitch). */
    public static List<SoundSpec> parseSounds(List<String> lines) {
        List<SoundSpec> list = new ArrayList<>();
        if (lines == null) {
            return list;
        }
        for (String line : lines) {
            if (line == null || line.isBlank()) {
                continue;
            }
            // Parts after the pitch are ignored. "ENTITY_PLAYER_LEVELUP:1:1.2" gives volume 1.0
            // and pitch 1.2, and a bad number falls back to 1.0. Neither value is clamped.
            String[] parts = line.split(":");
            Sound sound = parseSound(parts[0].trim());
            // Lines whose sound name does not resolve are skipped.
            if (sound == null) {
                continue;
            }
            float volume = parts.length > 1 ? parseFloatSafe(parts[1], 1.0f) : 1.0f;
            float pitch = parts.length > 2 ? parseFloatSafe(parts[2], 1.0f) : 1.0f;
            list.add(new SoundSpec(sound, volume, pitch));
        }
        return list;
    }

    /**
     * Same normalisation as parseSound: upper-case, spaces to underscores, null when unknown.
     */
    public static Particle parseParticle(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            return Particle.valueOf(name.toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** Accepts plain particle names or maps with count/speed/offset-x/offset-y/offset-z. */
    public static List<ParticleSpec> parseParticles(List<?> list) {
        List<ParticleSpec> out = new ArrayList<>();
        if (list == null) {
            return out;
        }
        // Entries that are neither Strings nor maps are ignored.
        for (Object entry : list) {
            if (entry instanceof String s) {
                Particle particle = parseParticle(s);
                if (particle != null) {
                    // A bare name always gets the fixed defaults: count 10, offsets 0.4/0.5/0.4,
                    // speed 0.05.
                    out.add(new ParticleSpec(particle, 10, 0.4, 0.5, 0.4, 0.05));
                }
            } else if (entry instanceof Map<?, ?> map) {
                // "type" takes precedence, and "particle" is read only when "type" is absent.
                Object typeRaw = map.get("type");
                if (typeRaw == null) {
                    typeRaw = map.get("particle");
                }
                Particle particle = parseParticle(typeRaw == null ? null : String.valueOf(typeRaw));
                if (particle != null) {
                    int count = asInt(map.get("count"), 10);
                    double speed = asDouble(map.get("speed"), 0.05);
                    double ox = asDouble(map.get("offset-x"), 0.4);
                    double oy = asDouble(map.get("offset-y"), 0.5);
                    double oz = asDouble(map.get("offset-z"), 0.4);
                    // Count is floored at 1 for map entries; offsets and speed are used as given.
                    out.add(new ParticleSpec(particle, Math.max(1, count), ox, oy, oz, speed));
                }
            }
        }
        return out;
    }

    /**
     * Turns Bukkit's wildcard map list into String-keyed maps; non-String keys are dropped and
     * values are shared, not copied.
     */
    private static List<Map<String, Object>> mapList(List<Map<?, ?>> raw) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (raw == null) {
            return out;
        }
        for (Map<?, ?> source : raw) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> e : source.entrySet()) {
                if (e.getKey() instanceof String key) {
                    copy.put(key, e.getValue());
                }
            }
            out.add(copy);
        }
        return out;
    }

    /**
     * Expects min <= max; if they are reversed the result is always min.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Keeps null as null instead of producing the string "null".
     */
    public static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /**
     * Numbers are truncated via intValue, so 2.9 gives 2, while the String "2.9" fails to parse
     * and gives def.
     */
    public static int asInt(Object o, int def) {
        if (o instanceof Number n) {
            return n.intValue();
        }
        if (o instanceof String s) {
            return parseIntSafe(s, def);
        }
        return def;
    }

    /**
     * Accepts any Number or a trimmed numeric String; anything else, including null, gives def.
     */
    public static double asDouble(Object o, double def) {
        if (o instanceof Number n) {
            return n.doubleValue();
        }
        if (o instanceof String s) {
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException ignored) {
                return def;
            }
        }
        return def;
    }

    /**
     * Catching Exception also covers a null argument, whose trim throws, so null returns def.
     */
    public static int parseIntSafe(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ignored) {
            return def;
        }
    }

    /**
     * A null or unparseable String returns def; Float.parseFloat also accepts forms such as "NaN"
     * and "Infinity".
     */
    public static float parseFloatSafe(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception ignored) {
            return def;
        }
    }
}
