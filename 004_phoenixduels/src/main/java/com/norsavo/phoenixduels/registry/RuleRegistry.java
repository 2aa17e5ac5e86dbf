/*
 * Keeps a process-wide table from rule Key to a registration that pairs a no-argument factory with
 * display details, and fills it in the static block when the class first loads. Lite rules are
 * bound to constructor references. Premium rules are bound to suppliers that look up a class by
 * name in the builtin package only when called. Callers ask createEmptyRule for a fresh instance;
 * it refuses Premium rules while the running edition is Lite. getRuleDetails and the
 * getRegisteredRuleKeys overloads read the same map without that edition check, so menus can list
 * every rule. registerRule and unregisterRule change that shared map in place.
 */
package com.norsavo.phoenixduels.registry;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.ReflectiveClasses;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.registry.rule.builtin.ArrowsOnGroundDespawnRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableBlockBreakPlaceRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableCraftingSlotRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableElytraRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableEnderPearlRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableItemDropRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableTotemOfUndyingRule;
import com.norsavo.phoenixduels.registry.rule.builtin.EnderPearlCooldownRule;
import com.norsavo.phoenixduels.registry.rule.builtin.GodAppleCooldownRule;
import com.norsavo.phoenixduels.registry.rule.builtin.GoldenAppleCooldownRule;
import com.norsavo.phoenixduels.registry.rule.builtin.KeepInventoryRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoDamageRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoFallDamageRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoHitDelayRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoHungerRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoNaturalRegenRule;
import com.norsavo.phoenixduels.registry.rule.builtin.OnlyArrowDamageRule;
import com.norsavo.phoenixduels.registry.rule.builtin.PressurePlateInstantWinRule;
import com.norsavo.phoenixduels.registry.rule.builtin.SoupRule;
import com.norsavo.phoenixduels.registry.rule.builtin.TouchLavaDieRule;
import com.norsavo.phoenixduels.registry.rule.builtin.TouchVoidDieRule;
import com.norsavo.phoenixduels.registry.rule.builtin.TouchWaterDieRule;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Getter;

public final class RuleRegistry {

    /**
     * Plain HashMap with no synchronization, so iteration order follows hashing rather than the
     * order of the static block, and every key lookup depends on Key's equals and hashCode.
     */
    private static final Map<Key, RuleRegistration> REGISTRY = Maps.newHashMap();

    static {
        // <editor-fold desc="Registered rules" defaultstate="collapsed">
        registerRule(Rules.ENDER_PEARL_COOLDOWN, EnderPearlCooldownRule::new, new RuleDetails(
                Edition.LITE, XMaterial.ENDER_PEARL,
                "Ender Pearl cooldown", Lists.newArrayList(
                        "Ender pearls will have a cooldown."
                )));
        // Every entry goes through registerRule, so if two Rules constants compared equal, the
        // second call would throw inside the static initializer and the class would fail to load
        // with an ExceptionInInitializerError. Icons need not be unique, though: GOLDEN_APPLE,
        // ENDER_PEARL and ARROW each appear on several rules.
        registerRule(Rules.GOLDEN_APPLE_COOLDOWN, GoldenAppleCooldownRule::new, new RuleDetails(
                Edition.LITE, XMaterial.GOLDEN_APPLE,
                "Golden Apple cooldown", Lists.newArrayList(
                        "Golden apple will have a cooldown."
                )));
        registerRule(Rules.GOD_APPLE_COOLDOWN, GodAppleCooldownRule::new, new RuleDetails(
                Edition.LITE, XMaterial.ENCHANTED_GOLDEN_APPLE,
                "God Apple cooldown", Lists.newArrayList(
                        "GOD apple will have a cooldown."
                )));
        registerRule(Rules.DISABLE_ENDER_PEARL, DisableEnderPearlRule::new, new RuleDetails(
                Edition.LITE, XMaterial.ENDER_PEARL,
                "Disable Ender Pearl", Lists.newArrayList(
                        "Ender pearls will be blocked."
                )));
        // This uses the five-argument Lombok constructor. The available flag is computed once from
        // the server version at class load, and is false on servers older than v1_9_R2.
        // createEmptyRule does not read this flag; it is only stored for callers that query it
        // through the getter.
        registerRule(Rules.DISABLE_ELYTRA, DisableElytraRule::new, new RuleDetails(
                Edition.LITE, ServerVersion.isGreaterEqualThan(ServerVersion.v1_9_R2), XMaterial.ELYTRA,
                "Disable elytra", Lists.newArrayList(
                "Elytra's will be blocked."
        )));
        // Same pattern as the elytra entry, but gated on v1_11_R1, so on older servers the rule
        // stays registered with available set to false.
        registerRule(Rules.DISABLE_TOTEM_OF_UNDYING, DisableTotemOfUndyingRule::new, new RuleDetails(
                Edition.LITE, ServerVersion.isGreaterEqualThan(ServerVersion.v1_11_R1),
                XMaterial.TOTEM_OF_UNDYING, "Disable totem of undying",
                Lists.newArrayList("Totem of undying will not work.")));
        registerRule(Rules.DISABLE_BLOCK_BREAK_PLACE, DisableBlockBreakPlaceRule::new, new RuleDetails(
                Edition.LITE, XMaterial.STONE, "Disable break/place blocks",
                Lists.newArrayList("Disable all block placement/breaking.")));
        // The string passed to premiumRule must match the class's simple name exactly, because it
        // is joined directly onto the builtin package name. The class is not resolved here; the
        // lookup waits until the supplier is called.
        registerRule(Rules.ONLY_SELF_PLACED_BLOCK_BREAKING, premiumRule("OnlySelfPlacedBlockBreakingRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.JUNGLE_WOOD, "Only Self-Placed Block Breaking",
                Lists.newArrayList("You can only break blocks that you place.")));
        registerRule(Rules.ARROWS_ON_GROUND_DESPAWN, ArrowsOnGroundDespawnRule::new, new RuleDetails(
                Edition.LITE, XMaterial.ARROW, "Arrows disappear on ground",
                Lists.newArrayList("Arrows despawn when touching the ground.")));
        registerRule(Rules.REMOVE_EMPTY_BOTTLE, premiumRule("RemoveEmptyBottleRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.GLASS_BOTTLE, "Remove Empty Bottle",
                Lists.newArrayList("Empty bottles will be removed from inventory.")));
        registerRule(Rules.NO_DAMAGE, NoDamageRule::new, new RuleDetails(
                Edition.LITE, XMaterial.IRON_SWORD, "Immune to losing health",
                Lists.newArrayList("Player cannot lose health when being damaged.")));
        registerRule(Rules.NO_NATURAL_REGEN, NoNaturalRegenRule::new, new RuleDetails(
                Edition.LITE, XMaterial.GOLDEN_APPLE, "Health does not regenerate",
                Lists.newArrayList("Health does not recover on its own.")));
        registerRule(Rules.NO_HUNGER, NoHungerRule::new, new RuleDetails(
                Edition.LITE, XMaterial.BEEF, "Hunger does not go down",
                Lists.newArrayList("Hunger does not go down on its own.")));
        registerRule(Rules.NO_HIT_DELAY_RULE, NoHitDelayRule::new, new RuleDetails(
                Edition.LITE, XMaterial.NETHER_WART, "No hit delay",
                Lists.newArrayList("Hit don't have delay. Used for combo modes")));
        registerRule(Rules.NO_FALL_DAMAGE, NoFallDamageRule::new, new RuleDetails(
                Edition.LITE, XMaterial.FEATHER, "No fall damage",
                Lists.newArrayList("Fall Damage will be cancelled.")));
        registerRule(Rules.SOUP, SoupRule::new, new RuleDetails(
                Edition.LITE, XMaterial.MUSHROOM_STEW, "Soup restores health",
                Lists.newArrayList("Consuming soup restores the player's health.")));
        // The empty string gives a blank description line. The section-sign codes are Minecraft
        // chat formatting applied to the two lines that follow, and the %ghead% text is shown to
        // users as written.
        registerRule(Rules.GOLDEN_HEAD, premiumRule("GoldenHeadRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.GOLDEN_APPLE, "Golden Head",
                Lists.newArrayList(
                        "Insta consumable, gives a golden apple effect.", "",
                        "§e§nTo apply a custom golden head on a item in a kit",
                        "§e§njust change the display name of the item to \"%ghead%\""
                )));
        registerRule(Rules.POTION_EFFECTS, premiumRule("PotionEffectsRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.SPLASH_POTION, "Potion Effects",
                Lists.newArrayList("Custom potion effects for the users.")));
        registerRule(Rules.DISABLE_CRAFTING_SLOT, DisableCraftingSlotRule::new, new RuleDetails(
                Edition.LITE, XMaterial.CRAFTING_TABLE, "Disable crafting slots",
                Lists.newArrayList("Crafting slots is not allowed for players.")));
        registerRule(Rules.WATER_SLOWLY_DAMAGE, premiumRule("WaterSlowlyDamageRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.WATER_BUCKET, "Water slowly damage",
                Lists.newArrayList("The longer a player is in water,", "the more damage they got.")));
        registerRule(Rules.TOUCH_WATER_DIE, TouchWaterDieRule::new, new RuleDetails(
                Edition.LITE, XMaterial.WATER_BUCKET, "Dying by touching water",
                Lists.newArrayList("Instant death occurs upon touching water.")));
        registerRule(Rules.TOUCH_LAVA_DIE, TouchLavaDieRule::new, new RuleDetails(
                Edition.LITE, XMaterial.LAVA_BUCKET, "Dying by touching lava",
                Lists.newArrayList("Instant death occurs upon touching lava.")));
        registerRule(Rules.TOUCH_VOID_DIE, TouchVoidDieRule::new, new RuleDetails(
                Edition.LITE, XMaterial.BEDROCK, "Dying by touching void",
                Lists.newArrayList("Instant death occurs upon touching void.")));
        registerRule(Rules.PRESSURE_PLATE_INSTANT_WIN, PressurePlateInstantWinRule::new, new RuleDetails(
                Edition.LITE, XMaterial.LIGHT_WEIGHTED_PRESSURE_PLATE, "Pressure plate instant win",
                Lists.newArrayList("Instant win occurs when", "a player pressure a golden plate.")));
        registerRule(Rules.ONLY_ARROW_DAMAGE, OnlyArrowDamageRule::new, new RuleDetails(
                Edition.LITE, XMaterial.ARROW, "Only arrow damage",
                Lists.newArrayList("Players will only get damage by arrows.")));
        registerRule(Rules.EXTRA_HEARTS, premiumRule("ExtraHeartsRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.FERMENTED_SPIDER_EYE, "Extra hearts",
                Lists.newArrayList("Custom max health and health scale.")));
        registerRule(Rules.TIMED_BLOCK, premiumRule("TimedBlockRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.RED_WOOL, "Timed Block",
                Lists.newArrayList("Blocks you place disappear after 10 seconds,", "and return to your inventory automatically.")));
        registerRule(Rules.DISABLE_ITEM_DROP, DisableItemDropRule::new, new RuleDetails(
                Edition.LITE, XMaterial.HOPPER, "Disable Item Drop",
                Lists.newArrayList("Prevent players to drop items from their inventory.")));
        registerRule(Rules.KEEP_INVENTORY, KeepInventoryRule::new, new RuleDetails(
                Edition.LITE, XMaterial.LEATHER_CHESTPLATE, "Keep Inventory",
                Lists.newArrayList("When playing with player inventory you,", "will not lose your items when you die.", "", "§e§nOnly works with Player Inventory.")));
        registerRule(Rules.FIREBALL, premiumRule("FireballRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.FIRE_CHARGE, "Fireball",
                Lists.newArrayList("Throws a fireball when right-clicking", "with a fire charge to the ground.")));
        registerRule(Rules.EXTRA_DAMAGE, premiumRule("ExtraDamageRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.IRON_SWORD, "Extra Damage",
                Lists.newArrayList("Increases the damage dealt to opponents", "by a configurable percentage.")));
        registerRule(Rules.UNLIMITED_BLOCKS, premiumRule("UnlimitedBlocksRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.SMOOTH_STONE, "Unlimited Blocks",
                Lists.newArrayList("Blocks placed by players are refunded", "immediately, giving them unlimited blocks.")));
        registerRule(Rules.NO_DURABILITY_LOSS, premiumRule("NoDurabilityLossRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.ANVIL, "No Durability Loss",
                Lists.newArrayList("Items will not lose any durability", "during the match.")));
        registerRule(Rules.LIFESTEAL, premiumRule("LifestealRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.DIAMOND_AXE, "Lifesteal",
                Lists.newArrayList("A percentage of the damage dealt to an opponent", "is returned as health to the attacker.")));
        registerRule(Rules.GLOWING, premiumRule("GlowingRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.GLOWSTONE_DUST, "Glowing",
                Lists.newArrayList("Every player glows (visible through walls)", "for the duration of the match,", "making teammates easy to spot.")));
        registerRule(Rules.TNT_AUTO_IGNITE, premiumRule("TntAutoIgniteRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.TNT, "TNT Auto Ignite",
                Lists.newArrayList("TNT blocks automatically ignite", "the moment a player places them.")));
        registerRule(Rules.ARROW_TO_BLOCK, premiumRule("ArrowToBlockRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.ARROW, "Arrow to Block",
                Lists.newArrayList("Any block hit by an arrow", "breaks instantly.")));
        // A Premium rule can carry a version gate too. Here available is false below v1_9_R2,
        // while the edition check in createEmptyRule still applies on its own.
        registerRule(Rules.OLD_COMBAT_MECHANICS, premiumRule("OldCombatMechanicsRule"), new RuleDetails(
                Edition.PREMIUM, ServerVersion.isGreaterEqualThan(ServerVersion.v1_9_R2), XMaterial.SHIELD, "1.8 PvP Mechanics",
                Lists.newArrayList("Restores 1.8-style combat by removing", "the attack cooldown, sweep attacks", "and shield blocking.")));
        registerRule(Rules.DROP_PLAYER_LOOT, premiumRule("DropPlayerLootRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.CHEST, "Drop Player Loot",
                Lists.newArrayList("Drops the player's inventory", "on the ground when they die.")));
        registerRule(Rules.CLEAN_DROPS_ON_REGENERATION, premiumRule("CleanDropsOnRegenerationRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.HOPPER, "Clean Drops on Regeneration",
                Lists.newArrayList("Removes any dropped items still", "on the ground when the arena regenerates.")));
        registerRule(Rules.BOW_COOLDOWN, premiumRule("BowCooldownRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.BOW, "Bow Cooldown",
                Lists.newArrayList("Bow shots have a cooldown,", "shown on the shooter's action bar.")));
        registerRule(Rules.GET_TARGET_KILLS, premiumRule("GetTargetKillsRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.DIAMOND_SWORD, "Get Target Kills",
                Lists.newArrayList("First team to reach the target", "kill count wins the round.")));
        registerRule(Rules.HEAL_ON_KILL, premiumRule("HealOnKillRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.GOLDEN_APPLE, "Heal on Kill",
                Lists.newArrayList("Killing an opponent heals", "the killer by a configurable percentage.")));
        registerRule(Rules.FEED_ON_KILL, premiumRule("FeedOnKillRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.COOKED_BEEF, "Feed on Kill",
                Lists.newArrayList("Killing an opponent restores", "the killer's hunger by a configurable percentage.")));
        registerRule(Rules.KIT_RESET_ON_KILL, premiumRule("KitResetOnKillRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.ENDER_CHEST, "Kit Reset on Kill",
                Lists.newArrayList("Killing an opponent resets the killer's", "premade kit back to its original state.", "", "§e§nOnly applies to modes using a premade kit.", "§e§nCombine with Heal on Kill to also restore health.")));
        registerRule(Rules.HEALTH_INDICATORS, premiumRule("HealthIndicatorsRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.REDSTONE, "Health Indicators",
                Lists.newArrayList("Shows a floating health tag above", "every teammate and enemy for the", "duration of the match.")));
        registerRule(Rules.DAMAGE_INDICATORS, premiumRule("DamageIndicatorsRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.REDSTONE_TORCH, "Damage Indicators",
                Lists.newArrayList("Shows how much damage was dealt,", "popping up near the player who", "was hit.")));
        registerRule(Rules.HEAL_INDICATORS, premiumRule("HealIndicatorsRule"), new RuleDetails(
                Edition.PREMIUM, XMaterial.GHAST_TEAR, "Heal Indicators",
                Lists.newArrayList("Shows how much health was", "regained, popping up near the", "player who healed.")));
        // available is a literal false, so this rule is flagged unavailable on every server
        // version, yet it stays registered and can still be created in the Premium edition.
        registerRule(Rules.RIDE_ENTITY, premiumRule("RideEntityRule"), new RuleDetails(
                Edition.PREMIUM, false, XMaterial.SADDLE, "Ride an Entity",
                Lists.newArrayList("Players spawn riding a chosen", "entity each round.")));
        // </editor-fold>
    }

    /**
     * Registers the rule with the given {@link Key}
     *
     * @throws IllegalArgumentException If another rule with the same key has been registered
     * @param key The key of the rule.
     * @param constructor The constructor of the rule relevant to the key.
     * @param details Additional details about the rule.
     */
    public static void registerRule(Key key, Supplier<Rule> constructor, RuleDetails details) {
        // All three null checks run before any map access. HashMap accepts a null key, so without
        // them a null key could be stored and later matched by a null lookup.
        Objects.requireNonNull(key, "Rule key cannot be null");
        Objects.requireNonNull(constructor, "Constructor cannot be null");
        Objects.requireNonNull(details, "Details cannot be null");

        // The duplicate check is needed because put on its own would silently replace the earlier
        // registration and its details.
        if (REGISTRY.containsKey(key)) {
            throw new IllegalArgumentException("Rule with key \"" + key + "\" is already registered!");
        }

        // The key is stored again inside the registration, so a RuleRegistration carries its own
        // key wherever it is passed.
        REGISTRY.put(key, new RuleRegistration(key, constructor, details));
    }

    /**
     * Unregisters the rule with the given {@link Key}.
     *
     * @param key The key of the rule you want to unregister.
     */
    public static void unregisterRule(Key key) {
        // A null key is rejected up front, before the membership check, so it fails here rather
        // than as a missing key.
        Objects.requireNonNull(key, "Rule key cannot be null");

        // Removing an absent key throws instead of being ignored. After a successful removal,
        // createEmptyRule and getRuleDetails fail their Validate.isTrue check for that key.
        if (!REGISTRY.containsKey(key)) {
            throw new IllegalArgumentException("Rule with key \"" + key + "\" is not registered!");
        }

        REGISTRY.remove(key);
    }

    /**
     * Creates a new instance of the rule registered with the given key.
     *
     * @param key The key of the rule you want to get.
     * @return An empty rule instance
     * @throws IllegalArgumentException If there is no rule registered with the given key.
     * @throws IllegalStateException If the rule is Premium-only and this is the Lite edition.
     */
    public static Rule createEmptyRule(Key key) {
        // A null or unknown key makes get return null, and the validation on the next line rejects
        // it. That check must come before any access to registration.details.
        RuleRegistration registration = REGISTRY.get(key);
        Validate.isTrue(registration != null, "Rule \"" + key + "\" is not registered.");

        // Only the combination of a Premium rule and a Lite running edition is refused. For
        // example, Rules.FIREBALL on Lite has details edition PREMIUM and getEdition LITE, so it
        // throws here and the reflective lookup never runs. The same key on Premium passes through
        // to the supplier.
        if (registration.details.getEdition() == Edition.PREMIUM
                && Duels.getEdition() == Edition.LITE) {
            throw new IllegalStateException("Rule \"" + key + "\" is only available in the Premium version.");
        }

        // Each call invokes the supplier again, so callers get a separate object every time. For
        // Premium rules the object is whatever the reflective lookup yields, cast to Rule.
        return registration.constructor.get();
    }

    /**
     * Returns the details of the given rule.
     *
     * @param key The key of the rule to get the details from.
     * @return The details of the rule.
     * @throws IllegalArgumentException If there is no registered details for the given key.
     */
    public static RuleDetails getRuleDetails(Key key) {
        // Unlike createEmptyRule this method has no edition check, so Premium details stay
        // readable when the edition is Lite.
        RuleRegistration registration = REGISTRY.get(key);
        Validate.isTrue(registration != null, "Rule \"" + key + "\" does not have details defined.");
        return registration.details;
    }

    /**
     * Returns a set of all the registered rule keys.
     *
     * @return A set with all the registered rule keys.
     */
    public static Set<Key> getRegisteredRuleKeys() {
        // The result is a read-only view over the live keySet, not a copy. It reflects later
        // registerRule or unregisterRule calls, and it has no defined order.
        return Collections.unmodifiableSet(REGISTRY.keySet());
    }

    /**
     * Returns a set of all the registered rule keys that match the given edition.
     *
     * @param edition The edition the rules must match, or null for all rules.
     * @return A set with all the registered rule keys that match the given edition.
     */
    public static Set<Key> getRegisteredRuleKeys(Edition edition) {
        // Unlike the no-argument overload, this builds a separate snapshot. The LinkedHashSet
        // keeps the HashMap's iteration order, not the order of the static block.
        Set<Key> registeredRuleKeys = new LinkedHashSet<>();

        for (Map.Entry<Key, RuleRegistration> entry : REGISTRY.entrySet()) {
            // A null edition skips the filter and copies every key. For example, passing LITE
            // drops every entry whose details edition is PREMIUM and keeps the rest.
            if (edition != null && entry.getValue().details.getEdition() != edition)
                continue;

            registeredRuleKeys.add(entry.getKey());
        }

        // The snapshot is wrapped read-only, and later registry changes do not show up in it.
        return Collections.unmodifiableSet(registeredRuleKeys);
    }

    /**
     * Creates the rule reflectively from its class name in the builtin rule package.
     */
    private static Supplier<Rule> premiumRule(String simpleName) {
        // Both the string join and the cast happen inside the lambda, so a wrong name or a class
        // of the wrong type only comes to light when createEmptyRule calls the supplier, not at
        // class load.
        return () -> (Rule) ReflectiveClasses.newInstanceOrNull(
                "com.norsavo.phoenixduels.registry.rule.builtin." + simpleName);
    }

    /**
     * The private constructor blocks instantiation, since all state and behaviour are static.
     */
    private RuleRegistry() {}

    /**
     * Lombok generates the five-argument constructor in field order (edition, available, icon,
     * name, description) plus a getter for each field. The description list is kept as the same
     * object that was passed in.
     */
    @AllArgsConstructor @Getter
    public static class RuleDetails {
        /**
         * createEmptyRule compares this edition field against Duels.getEdition, and the
         * edition-filtered getRegisteredRuleKeys overload uses it as its filter.
         */
        private final Edition edition;
        /**
         * Version-dependent entries set this through the five-argument constructor. Entries built
         * with the four-argument constructor get true.
         */
        private final boolean available;
        private final XMaterial icon;
        private final String name;
        private final List<String> description;

        /**
         * This four-argument form covers rules with no version gate, and it fixes available to
         * true.
         */
        public RuleDetails(Edition edition, XMaterial icon, String name, List<String> description) {
            this.edition = edition;
            this.available = true;
            this.icon = icon;
            this.name = name;
            this.description = description;
        }

        /**
         * The check is a reference comparison against the LITE constant and agrees with the
         * edition test in createEmptyRule.
         */
        public boolean isLite() {
            return edition == Edition.LITE;
        }

        /**
         * This matches the Premium half of the condition that makes createEmptyRule throw when the
         * running edition is Lite.
         */
        public boolean isPremium() {
            return edition == Edition.PREMIUM;
        }
    }

    /**
     * The outer class reads these private fields directly, as in registration.details and
     * registration.constructor, and does not go through the Lombok getters.
     */
    @AllArgsConstructor @Getter
    public static class RuleRegistration {
        private final Key key;
        /**
         * This supplier is called on every createEmptyRule request, so it must return a new Rule
         * each time rather than a shared one.
         */
        private final Supplier<Rule> constructor;
        private final RuleDetails details;
    }

}
