/*
 * Builds a karma summary inventory for one player and opens it. open optionally fills every slot
 * with a blank filler item. It then builds two placeholder maps, one of plain strings and one of
 * ready-made components, from the profile and settings. Each of the six configured items is
 * rendered through setItem, and each section gets copies of the shared maps plus its own extra
 * placeholder, so no section's placeholders leak into another. The finished inventory is added to
 * GuiListener.OPEN_GUIS before it is shown.
 */
package com.dravavia.gui;

import com.dravavia.KarmaPlugin;
import com.dravavia.config.Messages;
import com.dravavia.config.Settings;
import com.dravavia.data.HistoryEntry;
import com.dravavia.data.KarmaProfile;
import com.dravavia.data.RevengeEntry;
import com.dravavia.listener.GuiListener;
import com.dravavia.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class KarmaGui {

    /**
     * Every item placed by setItem carries this boolean tag in its persistent data container;
     * filler items do not, which tells the two kinds apart.
     */
    private static final NamespacedKey GUI_KEY = new NamespacedKey("karma", "gui_item");

    private KarmaGui() {}

    public static void open(Player player, KarmaProfile profile, KarmaPlugin plugin) {
        Settings settings = plugin.getSettings();
        Messages messages = plugin.getMessages();
        Settings.GuiSpec gui = settings.gui;

        Component title = TextUtil.parse(gui.title(), Map.of(), Map.of());
        Inventory inventory = Bukkit.createInventory(null, gui.size(), title);

        // A null fill material skips the filler, leaving unconfigured slots empty. Each slot gets
        // its own clone so the stacks are separate objects.
        if (gui.fill() != null) {
            ItemStack filler = new ItemStack(gui.fill());
            ItemMeta meta = filler.getItemMeta();
            meta.displayName(Component.text(" "));
            meta.lore(List.of());
            filler.setItemMeta(meta);
            for (int slot = 0; slot < gui.size(); slot++) {
                inventory.setItem(slot, filler.clone());
            }
        }

        // Plain-string placeholders go here and component placeholders go in the parsed map; both
        // are passed to TextUtil.parse for every item's name and lore.
        Map<String, String> unparsed = new HashMap<>();
        unparsed.put("karma", String.valueOf(profile.getKarma()));
        unparsed.put("min", String.valueOf(settings.minKarma));
        unparsed.put("max", String.valueOf(settings.maxKarma));
        Settings.LevelSpec level = settings.getLevel(profile.getKarma());
        unparsed.put("level", level.name());

        Map<String, Component> parsed = new HashMap<>();
        parsed.put("level-color", TextUtil.parse(level.color(), Map.of(), Map.of()));

        setItem(inventory, gui.karmaItem(), unparsed, parsed, plugin);
        setItem(inventory, gui.levelItem(), unparsed, parsed, plugin);

        // Maps karma onto 0..100 within [min, max], for example min -100, max 100, karma 0 gives
        // 100 * 100 / 200 = 50. Math.max(1, ...) prevents division by zero when min equals max,
        // and the outer clamp covers karma outside the range.
        int percent = Math.max(0, Math.min(100,
                Math.round((profile.getKarma() - settings.minKarma) * 100.0f
                        / Math.max(1, settings.maxKarma - settings.minKarma))));
        // Copied so that percent and progress-bar exist only for the progress item.
        Map<String, String> unparsedProgress = new HashMap<>(unparsed);
        unparsedProgress.put("percent", percent + "%");
        Map<String, Component> parsedProgress = new HashMap<>(parsed);
        // With percent 50 and a bar size of 10, this gives 5 filled and 5 empty characters. Both
        // counts are kept non-negative because String.repeat throws on a negative count.
        int filledBars = Math.round(percent / 100.0f * gui.barSize());
        int emptyBars = Math.max(0, gui.barSize() - filledBars);
        String bar = gui.barFilledColor() + gui.barChar().repeat(Math.max(0, filledBars))
                + gui.barEmptyColor() + gui.barChar().repeat(emptyBars);
        parsedProgress.put("progress-bar", TextUtil.parse(bar, Map.of(), Map.of()));
        setItem(inventory, gui.progressItem(), unparsedProgress, parsedProgress, plugin);

        Map<String, Component> parsedEffects = new HashMap<>(parsed);
        parsedEffects.put("effects", effectsComponent(plugin.getEffectManager().activeEffects(profile.getKarma()), messages));
        setItem(inventory, gui.effectsItem(), unparsed, parsedEffects, plugin);

        Map<String, Component> parsedHistory = new HashMap<>(parsed);
        parsedHistory.put("history", historyComponent(profile, messages));
        setItem(inventory, gui.historyItem(), unparsed, parsedHistory, plugin);

        Map<String, Component> parsedRevenge = new HashMap<>(parsed);
        parsedRevenge.put("revenge", revengeComponent(plugin, profile, messages));
        setItem(inventory, gui.revengeItem(), unparsed, parsedRevenge, plugin);

        // Registered in the shared set before the inventory is shown to the player.
        GuiListener.OPEN_GUIS.add(inventory);
        player.openInventory(inventory);
    }

    private static void setItem(Inventory inventory, Settings.GuiItemSpec item,
                                Map<String, String> unparsed, Map<String, Component> parsed,
                                KarmaPlugin plugin) {
        // A missing spec or material leaves that slot as filler or empty.
        if (item == null || item.material() == null) {
            return;
        }
        ItemStack stack = new ItemStack(item.material());
        ItemMeta meta = stack.getItemMeta();
        meta.displayName(TextUtil.parse(item.name(), unparsed, parsed));
        List<Component> lore = new ArrayList<>();
        for (String line : item.lore()) {
            lore.add(TextUtil.parse(line, unparsed, parsed));
        }
        meta.lore(lore);
        meta.getPersistentDataContainer().set(GUI_KEY, PersistentDataType.BOOLEAN, true);
        stack.setItemMeta(meta);
        // Out-of-range slots are clamped, for example slot 60 in a 54-slot inventory goes to 53
        // and -1 goes to 0. Items sharing a slot overwrite each other, so the one rendered later
        // in open wins.
        int slot = Math.max(0, Math.min(item.slot(), inventory.getSize() - 1));
        inventory.setItem(slot, stack);
    }

    private static Component effectsComponent(List<Settings.EffectSpec> effects, Messages messages) {
        if (effects.isEmpty()) {
            return TextUtil.parse(messages.get("gui.no-effects"), Map.of(), Map.of());
        }
        List<Component> lines = new ArrayList<>();
        for (Settings.EffectSpec effect : effects) {
            // Entries without a type are skipped. If every entry lacks one, the result is an empty
            // component rather than the no-effects message.
            if (effect.type() == null) {
                continue;
            }
            // Ticks are turned into milliseconds at 50 ms per tick, and the long multiplication
            // avoids int overflow. Permanent effects show an infinity sign instead.
            String duration = effect.permanent() ? "\u221e" : TextUtil.formatTime(effect.durationTicks() * 50L);
            // An amplifier of 0 shows as "I", while amplifier 1 shows as "2" and amplifier 2 as
            // "3".
            String amplifier = effect.amplifier() > 0 ? String.valueOf(effect.amplifier() + 1) : "I";
            lines.add(TextUtil.parse(messages.get("gui.effect-line"), Map.of(
                    "effect", effect.type().getKey().getKey().toUpperCase(),
                    "amplifier", amplifier,
                    "duration", duration), Map.of()));
        }
        return joinLines(lines);
    }

    private static Component historyComponent(KarmaProfile profile, Messages messages) {
        List<HistoryEntry> history = profile.getHistory();
        if (history.isEmpty()) {
            return TextUtil.parse(messages.get("gui.no-history"), Map.of(), Map.of());
        }
        List<Component> lines = new ArrayList<>();
        for (HistoryEntry entry : history) {
            // Elapsed milliseconds since the entry's timestamp, formatted with an " ago" suffix.
            long age = System.currentTimeMillis() - entry.timestamp();
            lines.add(TextUtil.parse(messages.get("gui.history-line"), Map.of(
                    "amount", TextUtil.signed(entry.amount()),
                    "reason", entry.reason(),
                    "time", TextUtil.formatTime(age) + " ago"), Map.of()));
        }
        return joinLines(lines);
    }

    private static Component revengeComponent(KarmaPlugin plugin, KarmaProfile profile, Messages messages) {
        List<RevengeEntry> targets = plugin.getRevengeManager().activeTargets(profile);
        if (targets.isEmpty()) {
            return TextUtil.parse(messages.get("gui.no-revenge"), Map.of(), Map.of());
        }
        List<Component> lines = new ArrayList<>();
        for (RevengeEntry entry : targets) {
            // Remaining milliseconds until expiry. Which entries appear is decided by
            // activeTargets.
            long left = entry.expiresAt() - System.currentTimeMillis();
            lines.add(TextUtil.parse(messages.get("gui.revenge-line"), Map.of(
                    "target", entry.targetName(),
                    "time", TextUtil.formatTime(left) + " left"), Map.of()));
        }
        return joinLines(lines);
    }

    /**
     * Puts a newline between lines but none after the last one. An empty list yields an empty
     * component.
     */
    private static Component joinLines(List<Component> lines) {
        Component result = Component.empty();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                result = result.append(Component.newline());
            }
            result = result.append(lines.get(i));
        }
        return result;
    }
}
