/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

import standin.StandInServer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore = new ArrayList<>();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }

    public void displayName(Component name) { displayName = name; }

    /** Legacy section-coded text. */
    public void setDisplayName(String name) { displayName = LegacyComponentSerializer.legacySection().deserialize(name); }

    /**
     * Gives an empty list when there is no lore, where Paper returns null.
     */
    public List<Component> lore() { return new ArrayList<>(lore); }

    public void lore(List<Component> lines) { lore = new ArrayList<>(lines); }

    /** Legacy section-coded lines. */
    public void setLore(List<String> lines) {
        lore = new ArrayList<>();
        lines.forEach(line -> lore.add(LegacyComponentSerializer.legacySection().deserialize(line)));
    }

    /**
     * The level restriction is ignored and any level is stored here; Bukkit refuses a level
     * outside the enchantment's range unless ignoreLevelRestriction is true, and then returns
     * false.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public boolean hasEnchants() { return !enchants.isEmpty(); }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = new ArrayList<>(lore);
        copy.enchants = new LinkedHashMap<>(enchants);
        copy.flags = EnumSet.copyOf(flags);
        copy.data = data.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && lore.equals(m.lore)
                && enchants.equals(m.enchants) && flags.equals(m.flags) && data.equals(m.data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, enchants, flags, data); }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("\"" + (displayName == null ? "" : StandInServer.text(displayName)) + "\"");
        lore.forEach(line -> out.append(" | ").append(StandInServer.text(line)));
        if (!enchants.isEmpty()) {
            out.append(" enchantments ").append(enchants);
        }
        if (!flags.isEmpty()) {
            out.append(" flags ").append(flags);
        }
        return out.toString();
    }
}
