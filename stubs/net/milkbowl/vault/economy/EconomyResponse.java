/* Stand-in for Vault's economy interface (see README): the answer to a deposit. */
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final double amount;
    public final double balance;

    public EconomyResponse(double amount, double balance) {
        this.amount = amount;
        this.balance = balance;
    }
}
