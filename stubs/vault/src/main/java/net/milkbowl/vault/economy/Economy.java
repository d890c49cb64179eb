// Stand-in for Vault's Economy service: an in-memory economy, balances kept by player UUID.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0d);
    }

    public void depositPlayer(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), getBalance(player) + amount);
    }

    public void withdrawPlayer(OfflinePlayer player, double amount) {
        depositPlayer(player, -amount);
    }
}
