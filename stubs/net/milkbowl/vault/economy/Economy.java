/* Stand-in for Vault's economy interface (see README): only the member the Karma plugin calls. */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
