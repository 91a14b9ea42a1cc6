/*
 * Dispatches /karma on its first argument, compared case-insensitively. "top" reads storage and a
 * named lookup loads a profile; each finishes on the main thread through the plugin's mainExecutor
 * before touching players or sending messages. give and reload first check the karma.admin
 * permission. Any other first argument is read as a player name, and no argument opens the
 * sender's own menu. onCommand returns true on every path, so Bukkit never prints the usage line.
 */
package com.dravavia.command;

import com.dravavia.KarmaPlugin;
import com.dravavia.config.Settings;
import com.dravavia.gui.KarmaGui;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /karma [player], /karma top, /karma give &lt;player&gt; &lt;item&gt;, /karma reload. */
public final class KarmaCommand implements CommandExecutor {

    /**
     * How many rows /karma top requests from storage.
     */
    private static final int TOP_SIZE = 10;

    private final KarmaPlugin plugin;

    public KarmaCommand(KarmaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments maps to "", which falls through to default and opens the sender's own menu.
        // Locale.ROOT keeps the lowercasing the same on every server locale.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "top" -> top(sender);
            case "give" -> give(sender, args);
            case "reload" -> {
                if (admin(sender)) {
                    plugin.reload();
                    plugin.sendMessage(sender, "reloaded", Map.of(), Map.of());
                }
            }
            default -> {
                // The console has no inventory to show, so "karma" from the console gets the
                // player-only message.
                if (!(sender instanceof Player player)) {
                    plugin.sendMessage(sender, "player-only", Map.of(), Map.of());
                } else if (args.length == 0) {
                    openGui(player, player.getUniqueId());
                } else {
                    // The callback gets a null uuid when the name is unknown, and the name is
                    // echoed back; "karma Nobody" replies "No player named Nobody is known."
                    plugin.getProfileManager().resolveTarget(args[0], (uuid, name) -> {
                        if (uuid == null) {
                            plugin.sendMessage(player, "player-not-found", Map.of("player", name), Map.of());
                        } else {
                            openGui(player, uuid);
                        }
                    });
                }
            }
        }
        return true;
    }

    private void openGui(Player viewer, UUID target) {
        // getOrLoad may finish off the main thread, so opening the inventory is handed to
        // mainExecutor. The viewer is checked again because they may have left while the profile
        // was loading.
        plugin.getProfileManager().getOrLoad(target).thenAcceptAsync(profile -> {
            if (viewer.isOnline()) {
                KarmaGui.open(viewer, profile, plugin);
            }
        }, plugin.mainExecutor());
    }

    private void top(CommandSender sender) {
        // The header is sent even when storage returns no rows. Rank is the list index plus one,
        // so the highest entry prints as "1.".
        plugin.getStorage().getTop(TOP_SIZE).thenAcceptAsync(entries -> {
            plugin.sendMessage(sender, "top-header", Map.of(), Map.of());
            for (int i = 0; i < entries.size(); i++) {
                plugin.sendMessage(sender, "top-line", Map.of(
                        "rank", String.valueOf(i + 1),
                        "player", entries.get(i).name(),
                        "karma", String.valueOf(entries.get(i).karma())), Map.of());
            }
        }, plugin.mainExecutor());
    }

    private void give(CommandSender sender, String[] args) {
        // The permission is checked before the arguments, so a non-admin who types a valid give
        // still only sees no-permission.
        if (!admin(sender)) {
            return;
        }
        if (args.length < 3) {
            plugin.sendMessage(sender, "give-usage", Map.of(), Map.of());
            return;
        }
        // Only an online player can receive the item.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            plugin.sendMessage(sender, "player-not-found", Map.of("player", args[1]), Map.of());
            return;
        }
        Settings.ItemSpec spec = plugin.getItemManager().get(args[2]);
        if (spec == null) {
            // The known ids are sorted and joined with ", "; with only blessing configured the
            // reply ends "Items: blessing".
            String ids = plugin.getItemManager().all().stream().map(Settings.ItemSpec::id).sorted()
                    .collect(Collectors.joining(", "));
            plugin.sendMessage(sender, "unknown-item", Map.of("item", args[2], "items", ids), Map.of());
            return;
        }
        target.getInventory().addItem(plugin.getItemManager().create(spec));
        plugin.sendMessage(sender, "item-given", Map.of("item", spec.id(), "player", target.getName()), Map.of());
    }

    /**
     * Sends the refusal itself, so callers only need to return when this is false.
     */
    private boolean admin(CommandSender sender) {
        if (sender.hasPermission("karma.admin")) {
            return true;
        }
        plugin.sendMessage(sender, "no-permission", Map.of(), Map.of());
        return false;
    }
}
