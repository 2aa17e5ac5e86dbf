// Stand-in for the Vault plugin (main class net.milkbowl.vault.Vault, plugin name "Vault") together with an
// economy plugin behind it: on enable it registers an in-memory Economy with the services manager.
// Console: /eco <balance|set|give|take> <player> [amount].
package net.milkbowl.vault;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInCommands;

public class Vault extends JavaPlugin {
    private final MemoryEconomy economy = new MemoryEconomy();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
        StandInCommands.register(this, "eco", (sender, args) -> {
            if (args.length < 2) {
                return "/eco <balance|set|give|take> <player> [amount]";
            }
            OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
            // A non-number amount throws NumberFormatException out of the command; without an
            // amount, give and take move 0 and set puts the balance to 0.
            double amount = args.length > 2 ? Double.parseDouble(args[2]) : 0;
            switch (args[0].toLowerCase()) {
                // set skips the negative check that give and take make, so a balance can be set
                // below zero.
                case "set" -> economy.setBalance(player, amount);
                case "give" -> economy.depositPlayer(player, amount);
                case "take" -> {
                    EconomyResponse response = economy.withdrawPlayer(player, amount);
                    if (!response.transactionSuccess()) {
                        return response.errorMessage;
                    }
                }
                case "balance" -> { }
                default -> {
                    return "Unknown action " + args[0];
                }
            }
            return player.getName() + ": " + economy.format(economy.getBalance(player));
        });
    }

    @Override
    public void onDisable() {
        getServer().getServicesManager().unregisterAll(this);
    }

    /** Balances kept in memory, by player id; a player starts with nothing. */
    public static class MemoryEconomy implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        public void setBalance(OfflinePlayer player, double amount) {
            balances.put(player.getUniqueId(), amount);
        }

        @Override
        public String format(double amount) {
            // Uses the default locale: 1234.5 gives "$1,234.50" in an English locale.
            return String.format("$%,.2f", amount);
        }

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) {
                return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds");
            }
            if (balance < amount) {
                return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
            }
            balances.put(player.getUniqueId(), balance - amount);
            return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
        }

        @Override
        public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) {
                return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
            }
            balances.put(player.getUniqueId(), balance + amount);
            return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
        }
    }
}
