/* Stand-in for an economy plugin behind Vault (see README): keeps balances in memory and prints deposits. */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public final class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
        StandInServer.print("[economy] deposit " + amount + " to " + player.getName() + ", balance " + balance);
        return new EconomyResponse(amount, balance);
    }

    public double balance(UUID player) { return balances.getOrDefault(player, 0.0D); }
}
