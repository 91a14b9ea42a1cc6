package com.dravavia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * MiniMessage text helpers.
 *
 * <p>Arguments inserted via the unparsed map are never interpreted as tags;
 * components are supplied as component placeholders.
 */
public final class TextUtil {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private TextUtil() {
    }

    /**
     * Parses a MiniMessage template. Unparsed placeholders are always
     * literal text; parsed placeholders are rendered with their mapped
     * {@link Component}. A template that fails to parse is returned as plain text.
     */
    public static Component parse(String template, Map<String, String> unparsed, Map<String, Component> parsed) {
        // Null and empty templates both yield an empty component; the maps are still required to
        // be non-null otherwise.
        if (template == null || template.isEmpty()) {
            return Component.empty();
        }
        List<TagResolver> placeholders = new ArrayList<>();
        for (Map.Entry<String, String> entry : unparsed.entrySet()) {
            // A null value becomes empty text so the placeholder tag still resolves instead of
            // appearing literally.
            placeholders.add(Placeholder.unparsed(entry.getKey(), entry.getValue() == null ? "" : entry.getValue()));
        }
        for (Map.Entry<String, Component> entry : parsed.entrySet()) {
            // Null components are skipped, leaving their tag unresolved in the output.
            if (entry.getValue() != null) {
                placeholders.add(Placeholder.component(entry.getKey(), entry.getValue()));
            }
        }
        try {
            return MiniMessage.miniMessage().deserialize(template, placeholders.toArray(new TagResolver[0]));
        } catch (Exception exception) {
            return Component.text(template);
        }
    }

    /** Serialises a component to legacy section-coded text. */
    public static String legacy(Component component) {
        return LEGACY.serialize(component);
    }

    /** Serialises each line as {@link #legacy(Component)} does. */
    public static List<String> lore(List<Component> lines) {
        List<String> output = new ArrayList<>();
        for (Component line : lines) {
            output.add(legacy(line));
        }
        return output;
    }

    /** Gives the item the enchantment glint, with the enchantment hidden. */
    public static void glow(ItemMeta meta) {
        if (!meta.hasEnchants()) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        }
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
    }

    /** Adds without overflow: a sum past the int range stops at its bound. */
    public static int sum(int a, int b) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, (long) a + b));
    }

    /** Formats a signed integer with an explicit sign, e.g. {@code +12} or {@code -3}. */
    public static String signed(int value) {
        // Zero is shown as "+0".
        return value >= 0 ? "+" + value : String.valueOf(value);
    }

    /** Formats a duration compactly, e.g. {@code 1h 5m 3s}. */
    public static String formatTime(long millis) {
        // Negative durations clamp to zero, and sub-second remainders are truncated, so 1,999 ms
        // formats as "1s".
        long seconds = Math.max(0L, millis) / 1000L;
        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;
        long hours = minutes / 60;
        long remainingMinutes = minutes % 60;
        StringBuilder output = new StringBuilder();
        if (hours > 0) {
            output.append(hours).append("h ");
        }
        if (remainingMinutes > 0) {
            output.append(remainingMinutes).append("m ");
        }
        // Seconds are always shown when nothing else was written, so zero or negative input yields
        // "0s" rather than an empty string.
        if (remainingSeconds > 0 || output.length() == 0) {
            output.append(remainingSeconds).append("s");
        }
        // Trim drops the trailing space left when seconds are zero, so 3,600,000 ms gives "1h" and
        // 3,660,000 ms gives "1m" after "1h ".
        return output.toString().trim();
    }
}
