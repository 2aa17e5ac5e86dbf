/*
 * Keeps one static table that maps each rule key to how a rule object is built and to the details
 * shown for it. The static initializer fills the table once, at class load. Rules that come with a
 * constructor go through registerRule. Rules that only describe themselves go through
 * registerPremiumRule with a null constructor, which bindRule can later replace. createEmptyRule
 * looks up the registration, refuses Premium rules when the running edition is Lite, refuses
 * entries with no constructor, and otherwise asks the supplier for a new rule; getRuleDetails and
 * both key listings only read the table.
 */
package com.norsavo.phoenixduels.registry;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.limbo.Edition;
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

import org.bukkit.Material;

/**
 * Has no instance state, so every registration, binding or removal changes the one shared REGISTRY
 * and is seen by all later callers.
 */
public final class RuleRegistry
{
    /**
     * Lookups rely on Key's equals and hashCode. A null key can never be stored, because every
     * method that inserts checks the key before the put.
     */
    private final static Map<Key, RuleRegistration> REGISTRY = Maps.newHashMap();

    /**
     * Runs once when the class is first initialized. A duplicate or null key here throws inside
     * the static initializer, and the class then fails to initialize. Checked entry by entry,
     * every registerRule call in this block passes Edition.LITE details, and every
     * registerPremiumRule call passes Edition.PREMIUM details.
     */
    static
    {
        // The constructor references are stored as suppliers and not called, so no rule object
        // exists until createEmptyRule asks for one.
        registerRule(Rules.ENDER_PEARL_COOLDOWN, EnderPearlCooldownRule::new, new RuleDetails(Edition.LITE, Material.ENDER_PEARL, "Ender Pearl cooldown", Lists.newArrayList("Ender pearls will have a cooldown.")));
        registerRule(Rules.GOLDEN_APPLE_COOLDOWN, GoldenAppleCooldownRule::new, new RuleDetails(Edition.LITE, Material.GOLDEN_APPLE, "Golden Apple cooldown", Lists.newArrayList("Golden apple will have a cooldown.")));
        registerRule(Rules.GOD_APPLE_COOLDOWN, GodAppleCooldownRule::new, new RuleDetails(Edition.LITE, Material.ENCHANTED_GOLDEN_APPLE, "God Apple cooldown", Lists.newArrayList("GOD apple will have a cooldown.")));
        registerRule(Rules.DISABLE_ENDER_PEARL, DisableEnderPearlRule::new, new RuleDetails(Edition.LITE, Material.ENDER_PEARL, "Disable Ender Pearl", Lists.newArrayList("Ender pearls will be blocked.")));
        registerRule(Rules.DISABLE_ELYTRA, DisableElytraRule::new, new RuleDetails(Edition.LITE, Material.ELYTRA, "Disable elytra", Lists.newArrayList("Elytra's will be blocked.")));
        registerRule(Rules.DISABLE_TOTEM_OF_UNDYING, DisableTotemOfUndyingRule::new, new RuleDetails(Edition.LITE, Material.TOTEM_OF_UNDYING, "Disable totem of undying", Lists.newArrayList("Totem of undying will not work.")));
        registerRule(Rules.DISABLE_BLOCK_BREAK_PLACE, DisableBlockBreakPlaceRule::new, new RuleDetails(Edition.LITE, Material.STONE, "Disable break/place blocks", Lists.newArrayList("Disable all block placement/breaking.")));
        // No constructor is given here, so createEmptyRule throws for this key until bindRule
        // supplies one, even when running the Premium edition.
        registerPremiumRule(Rules.ONLY_SELF_PLACED_BLOCK_BREAKING, new RuleDetails(Edition.PREMIUM, Material.JUNGLE_WOOD, "Only Self-Placed Block Breaking", Lists.newArrayList("You can only break blocks that you place.")));
        registerRule(Rules.ARROWS_ON_GROUND_DESPAWN, ArrowsOnGroundDespawnRule::new, new RuleDetails(Edition.LITE, Material.ARROW, "Arrows disappear on ground", Lists.newArrayList("Arrows despawn when touching the ground.")));
        registerPremiumRule(Rules.REMOVE_EMPTY_BOTTLE, new RuleDetails(Edition.PREMIUM, Material.GLASS_BOTTLE, "Remove Empty Bottle", Lists.newArrayList("Empty bottles will be removed from inventory.")));
        registerRule(Rules.NO_DAMAGE, NoDamageRule::new, new RuleDetails(Edition.LITE, Material.IRON_SWORD, "Immune to losing health", Lists.newArrayList("Player cannot lose health when being damaged.")));
        registerRule(Rules.NO_NATURAL_REGEN, NoNaturalRegenRule::new, new RuleDetails(Edition.LITE, Material.GOLDEN_APPLE, "Health does not regenerate", Lists.newArrayList("Health does not recover on its own.")));
        registerRule(Rules.NO_HUNGER, NoHungerRule::new, new RuleDetails(Edition.LITE, Material.BEEF, "Hunger does not go down", Lists.newArrayList("Hunger does not go down on its own.")));
        registerRule(Rules.NO_HIT_DELAY_RULE, NoHitDelayRule::new, new RuleDetails(Edition.LITE, Material.NETHER_WART, "No hit delay", Lists.newArrayList("Hit don't have delay. Used for combo modes")));
        registerRule(Rules.NO_FALL_DAMAGE, NoFallDamageRule::new, new RuleDetails(Edition.LITE, Material.FEATHER, "No fall damage", Lists.newArrayList("Fall Damage will be cancelled.")));
        registerRule(Rules.SOUP, SoupRule::new, new RuleDetails(Edition.LITE, Material.MUSHROOM_STEW, "Soup restores health", Lists.newArrayList("Consuming soup restores the player's health.")));
        registerPremiumRule(Rules.GOLDEN_HEAD, new RuleDetails(Edition.PREMIUM, Material.GOLDEN_APPLE, "Golden Head", Lists.newArrayList("Insta consumable, gives a golden apple effect.", "", "§e§nRun /phoenixduels goldenhead to receive the item", "§e§nand place it in a kit.")));
        registerPremiumRule(Rules.POTION_EFFECTS, new RuleDetails(Edition.PREMIUM, Material.SPLASH_POTION, "Potion Effects", Lists.newArrayList("Custom potion effects for the users.")));
        registerRule(Rules.DISABLE_CRAFTING_SLOT, DisableCraftingSlotRule::new, new RuleDetails(Edition.LITE, Material.CRAFTING_TABLE, "Disable crafting slots", Lists.newArrayList("Crafting slots is not allowed for players.")));
        registerPremiumRule(Rules.WATER_SLOWLY_DAMAGE, new RuleDetails(Edition.PREMIUM, Material.WATER_BUCKET, "Water slowly damage", Lists.newArrayList("The longer a player is in water,", "the more damage they got.")));
        registerRule(Rules.TOUCH_WATER_DIE, TouchWaterDieRule::new, new RuleDetails(Edition.LITE, Material.WATER_BUCKET, "Dying by touching water", Lists.newArrayList("Instant death occurs upon touching water.")));
        registerRule(Rules.TOUCH_LAVA_DIE, TouchLavaDieRule::new, new RuleDetails(Edition.LITE, Material.LAVA_BUCKET, "Dying by touching lava", Lists.newArrayList("Instant death occurs upon touching lava.")));
        registerRule(Rules.TOUCH_VOID_DIE, TouchVoidDieRule::new, new RuleDetails(Edition.LITE, Material.BEDROCK, "Dying by touching void", Lists.newArrayList("Instant death occurs upon touching void.")));
        registerRule(Rules.PRESSURE_PLATE_INSTANT_WIN, PressurePlateInstantWinRule::new, new RuleDetails(Edition.LITE, Material.LIGHT_WEIGHTED_PRESSURE_PLATE, "Pressure plate instant win", Lists.newArrayList("Instant win occurs when", "a player pressure a golden plate.")));
        registerRule(Rules.ONLY_ARROW_DAMAGE, OnlyArrowDamageRule::new, new RuleDetails(Edition.LITE, Material.ARROW, "Only arrow damage", Lists.newArrayList("Players will only get damage by arrows.")));
        registerPremiumRule(Rules.EXTRA_HEARTS, new RuleDetails(Edition.PREMIUM, Material.FERMENTED_SPIDER_EYE, "Extra hearts", Lists.newArrayList("Custom max health and health scale.")));
        registerPremiumRule(Rules.TIMED_BLOCK, new RuleDetails(Edition.PREMIUM, Material.RED_WOOL, "Timed Block", Lists.newArrayList("Blocks you place disappear after 10 seconds,", "and return to your inventory automatically.")));
        registerRule(Rules.DISABLE_ITEM_DROP, DisableItemDropRule::new, new RuleDetails(Edition.LITE, Material.HOPPER, "Disable Item Drop", Lists.newArrayList("Prevent players to drop items from their inventory.")));
        registerRule(Rules.KEEP_INVENTORY, KeepInventoryRule::new, new RuleDetails(Edition.LITE, Material.LEATHER_CHESTPLATE, "Keep Inventory", Lists.newArrayList("When playing with player inventory you,", "will not lose your items when you die.", "", "§e§nOnly works with Player Inventory.")));
        registerPremiumRule(Rules.FIREBALL, new RuleDetails(Edition.PREMIUM, Material.FIRE_CHARGE, "Fireball", Lists.newArrayList("Throws a fireball when right-clicking", "with a fire charge to the ground.")));

        registerPremiumRule(Rules.EXTRA_DAMAGE, new RuleDetails(Edition.PREMIUM, Material.IRON_SWORD, "Extra Damage", Lists.newArrayList("Increases the damage dealt to opponents", "by a configurable percentage.")));
        registerPremiumRule(Rules.UNLIMITED_BLOCKS, new RuleDetails(Edition.PREMIUM, Material.SMOOTH_STONE, "Unlimited Blocks", Lists.newArrayList("Blocks placed by players are refunded", "immediately, giving them unlimited blocks.")));
        registerPremiumRule(Rules.NO_DURABILITY_LOSS, new RuleDetails(Edition.PREMIUM, Material.ANVIL, "No Durability Loss", Lists.newArrayList("Items will not lose any durability", "during the match.")));
        registerPremiumRule(Rules.LIFESTEAL, new RuleDetails(Edition.PREMIUM, Material.DIAMOND_AXE, "Lifesteal", Lists.newArrayList("A percentage of the damage dealt to an opponent", "is returned as health to the attacker.")));
        registerPremiumRule(Rules.GLOWING, new RuleDetails(Edition.PREMIUM, Material.GLOWSTONE_DUST, "Glowing", Lists.newArrayList("Every player glows (visible through walls)", "for the duration of the match,", "making teammates easy to spot.")));
        registerPremiumRule(Rules.TNT_AUTO_IGNITE, new RuleDetails(Edition.PREMIUM, Material.TNT, "TNT Auto Ignite", Lists.newArrayList("TNT blocks automatically ignite", "the moment a player places them.")));
        registerPremiumRule(Rules.ARROW_TO_BLOCK, new RuleDetails(Edition.PREMIUM, Material.ARROW, "Arrow to Block", Lists.newArrayList("Any block hit by an arrow", "breaks instantly.")));
        registerPremiumRule(Rules.OLD_COMBAT_MECHANICS, new RuleDetails(Edition.PREMIUM, Material.SHIELD, "1.8 PvP Mechanics", Lists.newArrayList("Restores 1.8-style combat by removing", "the attack cooldown, sweep attacks", "and shield blocking.")));
        registerPremiumRule(Rules.DROP_PLAYER_LOOT, new RuleDetails(Edition.PREMIUM, Material.CHEST, "Drop Player Loot", Lists.newArrayList("Drops the player's inventory", "on the ground when they die.")));
        registerPremiumRule(Rules.CLEAN_DROPS_ON_REGENERATION, new RuleDetails(Edition.PREMIUM, Material.HOPPER, "Clean Drops on Regeneration", Lists.newArrayList("Removes any dropped items still", "on the ground when the arena regenerates.")));
        registerPremiumRule(Rules.BOW_COOLDOWN, new RuleDetails(Edition.PREMIUM, Material.BOW, "Bow Cooldown", Lists.newArrayList("Bow shots have a cooldown,", "shown on the shooter's action bar.")));
        registerPremiumRule(Rules.GET_TARGET_KILLS, new RuleDetails(Edition.PREMIUM, Material.DIAMOND_SWORD, "Get Target Kills", Lists.newArrayList("First team to reach the target", "kill count wins the round.")));
        registerPremiumRule(Rules.HEAL_ON_KILL, new RuleDetails(Edition.PREMIUM, Material.GOLDEN_APPLE, "Heal on Kill", Lists.newArrayList("Killing an opponent heals", "the killer by a configurable percentage.")));
        registerPremiumRule(Rules.FEED_ON_KILL, new RuleDetails(Edition.PREMIUM, Material.COOKED_BEEF, "Feed on Kill", Lists.newArrayList("Killing an opponent restores", "the killer's hunger by a configurable percentage.")));
        registerPremiumRule(Rules.KIT_RESET_ON_KILL, new RuleDetails(Edition.PREMIUM, Material.ENDER_CHEST, "Kit Reset on Kill", Lists.newArrayList("Killing an opponent resets the killer's", "premade kit back to its original state.", "", "§e§nOnly applies to modes using a premade kit.", "§e§nCombine with Heal on Kill to also restore health.")));
        registerPremiumRule(Rules.HEALTH_INDICATORS, new RuleDetails(Edition.PREMIUM, Material.REDSTONE, "Health Indicators", Lists.newArrayList("Shows a floating health tag above", "every teammate and enemy for the", "duration of the match.")));
        registerPremiumRule(Rules.DAMAGE_INDICATORS, new RuleDetails(Edition.PREMIUM, Material.REDSTONE_TORCH, "Damage Indicators", Lists.newArrayList("Shows how much damage was dealt,", "popping up near the player who", "was hit.")));
        registerPremiumRule(Rules.HEAL_INDICATORS, new RuleDetails(Edition.PREMIUM, Material.GHAST_TEAR, "Heal Indicators", Lists.newArrayList("Shows how much health was", "regained, popping up near the", "player who healed.")));
        registerPremiumRule(Rules.SHRINKING_BORDER, new RuleDetails(Edition.PREMIUM, Material.IRON_BARS, "Shrinking Border", Lists.newArrayList("A border closes in on the arena", "in steps after a delay, hurting", "players caught outside it.")));

        // Registered with available set to false
        registerPremiumRule(Rules.RIDE_ENTITY, new RuleDetails(Edition.PREMIUM, false, Material.SADDLE, "Ride an Entity", Lists.newArrayList("Players spawn riding a chosen", "entity each round.")));
    }

    /**
     * Register a rule in the registry along with the constructor of its
     * {@link Rule} and its {@link RuleDetails}.
     *
     * @param key The rule key
     * @param constructor The supplier of the rule instance
     * @param details The rule details to register
     */
    public static void registerRule(Key key, Supplier<Rule> constructor, RuleDetails details)
    {
        // The null checks come before the duplicate check. A null argument therefore fails with
        // NullPointerException and never reaches the map.
        Objects.requireNonNull(key, "Rule key cannot be null");
        Objects.requireNonNull(constructor, "Constructor cannot be null");
        Objects.requireNonNull(details, "Details cannot be null");

        // A second registration for a key is rejected, not merged or overwritten. To change only
        // the constructor use bindRule; to replace the details as well, unregister the key first.
        if (REGISTRY.containsKey(key))
        {
            throw new IllegalArgumentException("Rule with key \"" + key + "\" is already registered!");
        }

        // Only the supplier is kept at this point; it is first called from createEmptyRule.
        REGISTRY.put(key, new RuleRegistration(key, constructor, details));
    }

    /**
     * Register a rule only as {@link RuleDetails} in the registry.
     * <p>
     * Note: this registers the details, but no implementation of the rule.
     * An implementation can be bound later with {@link #bindRule(Key, Supplier)}.
     *
     * @param key The rule key
     * @param details The rule details to register
     */
    public static void registerPremiumRule(Key key, RuleDetails details)
    {
        Objects.requireNonNull(key, "Rule key cannot be null");
        Objects.requireNonNull(details, "Details cannot be null");

        // This uses the same duplicate rule as registerRule, so a key taken by either register
        // method cannot be reused by the other.
        if (REGISTRY.containsKey(key))
        {
            throw new IllegalArgumentException("Rule with key \"" + key + "\" is already registered!");
        }

        // The null constructor is what createEmptyRule tests to report that no implementation is
        // loaded. The edition inside details is not checked here, so LITE details are accepted as
        // well.
        REGISTRY.put(key, new RuleRegistration(key, null, details));
    }

    /**
     * Binds a constructor to the already registered rule.
     *
     * Note: The rule key must already be registered.
     *
     * To register a new rule together with its details, use
     * {@link #registerRule(Key, Supplier, RuleDetails)} instead.
     *
     * This method will replace the constructor of the existing registration with the provided one.
     *
     * @param key The rule key
     * @param constructor The supplier of the rule instance
     */
    public static void bindRule(Key key, Supplier<Rule> constructor)
    {
        // The key is not null-checked directly. A get with null finds nothing, because no null key
        // is ever stored, so a null key ends in the not-registered exception below.
        Objects.requireNonNull(constructor, "Constructor cannot be null");

        RuleRegistration registration = REGISTRY.get(key);

        if (registration == null)
        {
            throw new IllegalArgumentException("Rule with key \"" + key + "\" is not registered!");
        }

        // The registration's fields are final, so binding builds a new registration that keeps the
        // old key and details. A later bindRule on the same key replaces this constructor in turn.
        // It works on keys from either register method.
        REGISTRY.put(key, new RuleRegistration(key, constructor, registration.details));
    }

    /**
     * Unregister a registered rule from the registry.
     *
     * @param key The rule key to unregister
     */
    public static void unregisterRule(Key key)
    {
        Objects.requireNonNull(key, "Rule key cannot be null");

        // A missing key is an error here, so unregistering the same key twice throws on the second
        // call.
        if (!REGISTRY.containsKey(key))
        {
            throw new IllegalArgumentException("Rule with key \"" + key + "\" is not registered!");
        }

        // Once removed, the key can be registered again. Until then, createEmptyRule and
        // getRuleDetails fail validation for it.
        REGISTRY.remove(key);
    }

    /**
     * Creates a new {@link Rule} for the given key from the registry.
     *
     * Rules registered with {@link #registerPremiumRule(Key, RuleDetails)}
     * have the details registered but no implementation until one is bound.
     *
     * This method will validate if the rule can be created based on
     * the current edition of Duels plugin and if the rule is registered.
     *
     * @param key The key of the rule to get
     * @return the rule instance based on the key
     * @exception IllegalStateException if the rule is registered but its implementation is not loaded
     * @throws IllegalStateException if in Lite version but the rule is Premium-only
     */
    public static Rule createEmptyRule(Key key)
    {
        // The checks run in a fixed order: registration first, then edition, then constructor. For
        // example, GOLDEN_HEAD under Lite stops at the edition check with the Premium-only
        // message, even though it also has no constructor. Under Premium with nothing bound, it
        // reaches the no-implementation message instead.
        RuleRegistration registration = REGISTRY.get(key);

        // Validation runs before registration is dereferenced below, so an unknown key is reported
        // through Validate with the key in the message.
        Validate.isTrue(registration != null, "Rule \"" + key + "\" is not registered.");

        // The details' available flag plays no part here. Only the edition pair and the presence
        // of a constructor decide whether a rule is made.
        if (registration.details.getEdition() == Edition.PREMIUM && Duels.getEdition() == Edition.LITE)
        {
            throw new IllegalStateException("Rule \"" + key + "\" is only available in the Premium version.");
        }

        if (registration.constructor == null)
        {
            throw new IllegalStateException("Rule \"" + key + "\" has no implementation loaded.");
        }

        // The supplier is asked again on every call. For the constructor references in the static
        // block, that means a new rule object each time, so callers don't share rule state through
        // the registry.
        return registration.constructor.get();
    }

    /**
     * Retrieves the details of a registered rule based on its key.
     * Validation fails if the rule key is not registered.
     *
     * @param key The key of the rule to get details for
     * @return The details of the rule
     */
    public static RuleDetails getRuleDetails(Key key)
    {
        // Unlike createEmptyRule, there is no edition or constructor check. Details come back for
        // Premium rules while running Lite, and for entries that have nothing bound.
        RuleRegistration registration = REGISTRY.get(key);

        Validate.isTrue(registration != null, "Rule \"" + key + "\" does not have details defined.");

        return registration.details;
    }

    /**
     * Gets a set of all registered rule keys.
     *
     * @return An immutable view of all registered rule keys
     */
    public static Set<Key> getRegisteredRuleKeys()
    {
        // The result is a read-only view over the live key set, so it reflects later register and
        // unregister calls. Its iteration order is the HashMap's, not the order in which keys were
        // registered.
        return Collections.unmodifiableSet(REGISTRY.keySet());
    }

    /**
     * Gets a set of registered rule keys filtered by edition.
     *
     * @param edition The edition to filter by, or null for all editions
     * @return An immutable view of the filtered rule keys
     */
    public static Set<Key> getRegisteredRuleKeys(Edition edition)
    {
        // Unlike the no-argument overload, this copies the matching keys into a new set. The
        // result is a snapshot that later registry changes don't alter, and the LinkedHashSet
        // keeps the order in which the HashMap produced the keys.
        Set<Key> filtered = new LinkedHashSet<>();
        for (Map.Entry<Key, RuleRegistration> entry : REGISTRY.entrySet())
        {
            // A null edition skips the filter, so every key is copied. With Edition.PREMIUM, for
            // example, exactly the keys from the registerPremiumRule calls come back. RIDE_ENTITY
            // is among them, because availability is not filtered.
            if (edition != null && entry.getValue().details.getEdition() != edition)
            {
                continue;
            }

            filtered.add(entry.getKey());
        }
        return Collections.unmodifiableSet(filtered);
    }

    /**
     * Lombok generates a constructor taking key, constructor and details in field order. All three
     * register paths build entries through it, and the getters expose the fields read-only.
     */
    @AllArgsConstructor
    public static class RuleRegistration
    {
        @Getter
        private final Key key;
        /**
         * This is null for entries made by registerPremiumRule, until bindRule swaps in a
         * registration that has a supplier.
         */
        @Getter
        private final Supplier<Rule> constructor;
        @Getter
        private final RuleDetails details;
    }

    /**
     * Plain data describing a rule. Of its fields, only edition is read by the registry's own
     * methods: createEmptyRule uses it for the Lite check, and getRegisteredRuleKeys uses it for
     * filtering.
     */
    public static class RuleDetails
    {
        @Getter private final Edition edition;
        /**
         * This is true from the four-argument constructor and can only be set false through the
         * five-argument one, as RIDE_ENTITY does.
         */
        @Getter private final boolean available;
        @Getter private final Material icon;
        @Getter private final String name;
        /**
         * This holds the very list the caller passed, one string per entry. The static block
         * passes mutable lists from Lists.newArrayList, so later edits to that list show through
         * the getter.
         */
        @Getter private final List<String> description;

        public RuleDetails(Edition edition, Material icon, String name, List<String> description)
        {
            this.edition = edition;
            this.available = true;
            this.icon = icon;
            this.name = name;
            this.description = description;
        }

        public boolean isLite()
        {
            // If edition is null, both isLite and isPremium return false.
            return edition == Edition.LITE;
        }

        public boolean isPremium()
        {
            return edition == Edition.PREMIUM;
        }

        /**
         * This is the same as the four-argument constructor except that the caller chooses
         * available instead of getting true.
         */
        public RuleDetails(Edition edition, boolean available, Material icon, String name, List<String> description) {
            this.edition = edition;
            this.available = available;
            this.icon = icon;
            this.name = name;
            this.description = description;
        }

    }

    /**
     * The constructor is private so the class is never instantiated; all state and behaviour are
     * static.
     */
    private RuleRegistry() {}

}
