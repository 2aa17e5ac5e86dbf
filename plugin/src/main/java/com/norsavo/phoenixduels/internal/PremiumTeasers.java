package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XEnchantment;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * What the Lite edition shows where a Premium feature would be: locked titles and lore, and a
 * message naming the feature with where to get Premium. A feature is named by its key
 * ("kill-effects" reads "Kill Effects").
 */
public final class PremiumTeasers {

    public static final String STORE_URL = "https://www.vendor.example/products/plugin";

    private PremiumTeasers() {
    }

    public static boolean isLite() {
        return Duels.getEdition() == Edition.LITE;
    }

    /**
     * Tells the sender the feature is Premium, and where to get it.
     */
    public static void send(CommandSender sender, String featureKey) {
        send(sender, featureKey, StringUtil.humanize(featureKey));
    }

    /**
     * Closes the player's menu, then tells them about the feature.
     */
    public static void open(Player player, String featureKey) {
        open(player, featureKey, StringUtil.humanize(featureKey));
    }

    /**
     * A click handler that opens the teaser of a feature with its own display name.
     */
    public static Consumer<Player> opener(String featureKey, String displayName) {
        return player -> open(player, featureKey, displayName);
    }

    /**
     * Adds the Premium notice to a locked component's lore; a click on it opens the feature's
     * teaser.
     */
    public static void tease(ClickableComponent<?> component, String featureKey) {
        component.addWarning(upgradeLine()).addWarning(lore())
                .setLockedClick(context -> open(context.getViewer(), featureKey));
    }

    /**
     * The title in gold, its own colours dropped: the colour alone marks it locked.
     */
    public static String lockedTitle(String title) {
        return ChatColor.GOLD + plainName(title);
    }

    public static Translatable upgradeLine() {
        return Translatable.key("plans.unlock-premium");
    }

    public static Translatable lore() {
        return Translatable.key("plans.upgrade-at");
    }

    public static ItemStack glowing(ItemStack item) {
        return ItemBuilder.of(item).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 1).addItemFlags(ItemFlag.HIDE_ENCHANTS).build();
    }

    /**
     * The feature key of a Premium rule: "rule-" and the rule key in lower case with dashes.
     */
    public static String ruleFeatureKey(Key rule) {
        return "rule-" + rule.getValue().toLowerCase().replace('_', '-');
    }

    /**
     * The name without its colour codes.
     */
    public static String plainName(String name) {
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', name));
    }

    private static void open(Player player, String featureKey, String displayName) {
        player.closeInventory();
        send(player, featureKey, displayName);
    }

    private static void send(CommandSender sender, String featureKey, String displayName) {
        Translations.send(sender, Translations.t("plans.teaser", "%feature%", displayName));
        Translations.send(sender, Translations.t("plans.upgrade-at"));
        Translations.send(sender, Translations.t("plans.teaser-link", "%url%", STORE_URL));
    }
}
