/*
 * Runs configured reward entries for a player, each a map whose "type" key picks a handler.
 * giveRewards loops over them and catches each failure, so one broken entry is logged while the
 * rest still run. It is called on a level-up allowed by ProfileManager's reward claim and on a
 * completed revenge kill.
 */
package com.dravavia.manager;

import com.dravavia.KarmaPlugin;
import com.dravavia.config.Settings;
import com.dravavia.util.TextUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Executes the reward payloads configured for a karma level on promotion or for a
 * revenge completion. Supports item granting, potion effects, console/player
 * commands, Vault reflective money deposits and cosmetic sound/particle playback.
 */
public final class RewardManager {

    private final KarmaPlugin plugin;

    public RewardManager(KarmaPlugin plugin) {
        this.plugin = plugin;
    }

    public void giveRewards(Player player, List<Map<String, Object>> rewards) {
        // Offline players and empty or missing lists receive nothing.
        if (player == null || !player.isOnline() || rewards == null || rewards.isEmpty()) return;
        for (Map<String, Object> reward : rewards) {
            try {
                execute(player, reward);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to execute a reward for " + player.getName() + ": " + e.getMessage());
            }
        }
    }

    private void execute(Player player, Map<String, Object> reward) {
        String type = Settings.str(reward.get("type"));
        // A missing type means ITEM. Upper-casing with Locale.ROOT keeps matching independent of
        // the server's default locale.
        if (type == null) type = "ITEM";
        switch (type.toUpperCase(Locale.ROOT)) {
            case "ITEM" -> giveItem(player, reward);
            case "POTION_EFFECT", "EFFECT" -> giveEffect(player, reward);
            case "COMMAND" -> runCommand(player, reward);
            case "MONEY" -> giveMoney(player, reward);
            case "SOUND" -> playSound(player, reward);
            case "PARTICLE" -> spawnParticle(player, reward);
            default -> plugin.getLogger().warning("Unknown reward type: " + type);
        }
    }

    private void giveItem(Player player, Map<String, Object> reward) {
        String materialName = Settings.str(reward.get("material"));
        // A missing material falls back to STONE, while an unrecognised one is logged and skipped.
        Material material = Material.matchMaterial(materialName == null ? "STONE" : materialName);
        if (material == null) {
            plugin.getLogger().warning("Invalid reward material: " + materialName);
            return;
        }
        // Amount is clamped to 1..64: 100 gives 64, 0 gives 1, and a missing value gives 1.
        int amount = Math.max(1, Math.min(Settings.asInt(reward.get("amount"), 1), 64));
        ItemStack stack = new ItemStack(material, amount);
        String name = Settings.str(reward.get("name"));
        if (name != null && !name.isBlank()) {
            ItemMeta meta = stack.getItemMeta();
            // The name goes through TextUtil's parser and is then flattened to a legacy formatted
            // string for the item meta.
            meta.setDisplayName(TextUtil.legacy(TextUtil.parse(name, Map.of(), Map.of())));
            stack.setItemMeta(meta);
        }
        // addItem returns the parts that did not fit; these are dropped at the player's location
        // so nothing is lost.
        for (ItemStack overflow : player.getInventory().addItem(stack).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), overflow);
        }
    }

    private void giveEffect(Player player, Map<String, Object> reward) {
        PotionEffectType effect = Settings.parseEffectType(Settings.str(reward.get("effect")));
        if (effect == null) return;
        // Amplifier never drops below 0; duration is in seconds, at least 1, default 10, and
        // becomes ticks at 20 per second, so 10 seconds is 200 ticks.
        int amplifier = Math.max(0, Settings.asInt(reward.get("amplifier"), 0));
        int seconds = Math.max(1, Settings.asInt(reward.get("duration"), 10));
        player.addPotionEffect(new PotionEffect(effect, seconds * 20, amplifier, false, true));
    }

    private void runCommand(Player player, Map<String, Object> reward) {
        String command = Settings.str(reward.get("command"));
        if (command == null || command.isBlank()) return;
        String as = Settings.str(reward.get("as"));
        // Only an "as" of PLAYER, in any case, runs as the player; a missing or other value runs
        // from the console.
        boolean asPlayer = "PLAYER".equalsIgnoreCase(as);
        // Only %player% and %uuid% are substituted.
        String resolved = command
                .replace("%player%", player.getName())
                .replace("%uuid%", player.getUniqueId().toString());
        if (asPlayer) Bukkit.dispatchCommand(player, resolved);
        else Bukkit.dispatchCommand(Bukkit.getConsoleSender(), resolved);
    }

    /** Deposits money through Vault's {@code Economy} interface reflectively. */
    private void giveMoney(Player player, Map<String, Object> reward) {
        Object economy = plugin.getEconomy();
        // Without a hooked economy, money rewards are silently skipped.
        if (economy == null) return;
        double amount = Settings.asDouble(reward.get("amount"), 0d);
        // The negated comparison also rejects NaN along with zero and negative amounts.
        if (!(amount > 0)) return;
        try {
            // Resolving the Vault interface by name at runtime avoids a compile-time dependency;
            // failures become an IllegalStateException that giveRewards logs.
            Class<?> eco = Class.forName("net.milkbowl.vault.economy.Economy");
            eco.getMethod("depositPlayer", OfflinePlayer.class, double.class).invoke(economy, player, amount);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Vault deposit failed", e);
        }
    }

    private void playSound(Player player, Map<String, Object> reward) {
        Sound sound = Settings.parseSound(Settings.str(reward.get("sound")));
        if (sound == null) return;
        // Volume and pitch default to 1.0.
        float volume = (float) Settings.asDouble(reward.get("volume"), 1.0);
        float pitch = (float) Settings.asDouble(reward.get("pitch"), 1.0);
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    private void spawnParticle(Player player, Map<String, Object> reward) {
        Particle particle = Settings.parseParticle(Settings.str(reward.get("particle")));
        if (particle == null) return;
        // Count defaults to 10 and speed to 0.05; particles appear one block above the player's
        // feet with fixed spreads of 0.4, 0.5 and 0.4.
        int count = Settings.asInt(reward.get("count"), 10);
        double speed = Settings.asDouble(reward.get("speed"), 0.05);
        player.getWorld().spawnParticle(particle, player.getLocation().add(0, 1, 0), count,
                0.4, 0.5, 0.4, speed);
    }
}
