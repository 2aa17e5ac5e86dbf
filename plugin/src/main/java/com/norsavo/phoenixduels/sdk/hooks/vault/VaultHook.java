package com.norsavo.phoenixduels.sdk.hooks.vault;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Wraps the Economy registered with Bukkit's services manager. Every money call throws
 * IllegalArgumentException through Validate when none was found at load.
 */
public class VaultHook extends ServerHook {
    private Economy defaultEconomy;

    protected VaultHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        // The provider is looked up only here, so an economy registered later is picked up only
        // after reload.
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer()
                .getServicesManager().getRegistration(Economy.class);
        this.defaultEconomy = rsp != null ? rsp.getProvider() : null;
    }

    @Override
    public void unload() {
        if (defaultEconomy != null) {
            defaultEconomy = null;
        }
    }

    @Override
    public void reload() {
        this.unload();
        this.load();
    }

    @Override
    public VaultHookProvider getProvider() {
        return (VaultHookProvider) super.getProvider();
    }

    /**
     * Add money to player's balance.
     *
     * @param player Target player.
     * @param amount Amount of money to add.
     */
    public void addMoney(OfflinePlayer player, double amount) {
        Validate.isTrue(defaultEconomy != null, "Vault not found or initialized.");

        // The player is resolved again by UUID before being handed to the economy.
        defaultEconomy.depositPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), amount);
    }

    /**
     * Remove money from player's balance.
     *
     * @param player Target player.
     * @param amount Amount of money to remove.
     */
    public void remMoney(OfflinePlayer player, double amount) {
        Validate.isTrue(defaultEconomy != null, "Vault not found or initialized.");

        defaultEconomy.withdrawPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), amount);
    }

    /**
     * Check whether player has at least specified amount of money.
     *
     * @param player Target player.
     * @param amount Amount of money to check.
     * @return Whether player has at least specified amount of money.
     */
    public boolean hasMoney(OfflinePlayer player, double amount) {
        Validate.isTrue(defaultEconomy != null, "Vault not found or initialized.");

        // The check is inclusive, so a balance of 10 against an amount of 10 returns true.
        return getBalance(player) >= amount;
    }

    /**
     * Get player's balance.
     *
     * @param player Target player.
     * @return Player's balance.
     */
    public double getBalance(OfflinePlayer player) {
        Validate.isTrue(defaultEconomy != null, "Vault not found or initialized.");

        return defaultEconomy.getBalance(Bukkit.getOfflinePlayer(player.getUniqueId()));
    }

    /**
     * Format money.
     *
     * @param amount Amount to format.
     * @return Formatted amount.
     */
    public String format(double amount) {
        Validate.isTrue(defaultEconomy != null, "Vault not found or initialized.");

        return defaultEconomy.format(amount);
    }
}
