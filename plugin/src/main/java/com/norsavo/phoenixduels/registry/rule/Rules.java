/*
 * Holds the keys that rule classes return from getKey, so each mode file, the rule registry and
 * each rule agree on one name per rule. Rule.Adapter writes a rule that has no settings as just
 * this key, and one with settings as a section carrying the key under type. When reading, it trims
 * the stored name, upper-cases it and turns dashes into underscores before Key.of builds the key
 * passed to RuleRegistry.createEmptyRule. So a file entry such as arrows-on-ground-despawn
 * resolves to ARROWS_ON_GROUND_DESPAWN.
 */
package com.norsavo.phoenixduels.registry.rule;

import com.norsavo.phoenixduels.internal.Key;

/**
 * Keys of the rules, built in and from add-ons. A key is the name a mode file stores its rule
 * under.
 */
public final class Rules {
    /**
     * Returned by ArrowsOnGroundDespawnRule.getKey. Every string here matches its field name in
     * upper case with underscores. Changing a string would mean mode files that stored the old
     * name no longer map to this key.
     */
    public static final Key ARROWS_ON_GROUND_DESPAWN = Key.of("ARROWS_ON_GROUND_DESPAWN");
    public static final Key ARROW_TO_BLOCK = Key.of("ARROW_TO_BLOCK");
    public static final Key BED_FIGHT = Key.of("BED_FIGHT");
    public static final Key BOW_COOLDOWN = Key.of("BOW_COOLDOWN");
    public static final Key BOXING = Key.of("BOXING");
    public static final Key BRIDGE = Key.of("BRIDGE");
    public static final Key CLEAN_DROPS_ON_REGENERATION = Key.of("CLEAN_DROPS_ON_REGENERATION");
    public static final Key DAMAGE_INDICATORS = Key.of("DAMAGE_INDICATORS");
    /**
     * Returned by DisableBlockBreakPlaceRule.getKey; the one key covers both breaking and placing,
     * which the same listener cancels.
     */
    public static final Key DISABLE_BLOCK_BREAK_PLACE = Key.of("DISABLE_BLOCK_BREAK_PLACE");
    /**
     * Returned by DisableCraftingSlotRule.getKey.
     */
    public static final Key DISABLE_CRAFTING_SLOT = Key.of("DISABLE_CRAFTING_SLOT");
    public static final Key DISABLE_ELYTRA = Key.of("DISABLE_ELYTRA");
    public static final Key DISABLE_ENDER_PEARL = Key.of("DISABLE_ENDER_PEARL");
    public static final Key DISABLE_ITEM_DROP = Key.of("DISABLE_ITEM_DROP");
    public static final Key DISABLE_TOTEM_OF_UNDYING = Key.of("DISABLE_TOTEM_OF_UNDYING");
    public static final Key DROP_PLAYER_LOOT = Key.of("DROP_PLAYER_LOOT");
    public static final Key ENDER_PEARL_COOLDOWN = Key.of("ENDER_PEARL_COOLDOWN");
    public static final Key EXTRA_DAMAGE = Key.of("EXTRA_DAMAGE");
    public static final Key EXTRA_HEARTS = Key.of("EXTRA_HEARTS");
    public static final Key FEED_ON_KILL = Key.of("FEED_ON_KILL");
    public static final Key FIREBALL = Key.of("FIREBALL");
    public static final Key GET_TARGET_KILLS = Key.of("GET_TARGET_KILLS");
    public static final Key GLOWING = Key.of("GLOWING");
    public static final Key GOD_APPLE_COOLDOWN = Key.of("GOD_APPLE_COOLDOWN");
    public static final Key GOLDEN_APPLE_COOLDOWN = Key.of("GOLDEN_APPLE_COOLDOWN");
    public static final Key GOLDEN_HEAD = Key.of("GOLDEN_HEAD");
    public static final Key HEALTH_INDICATORS = Key.of("HEALTH_INDICATORS");
    public static final Key HEAL_INDICATORS = Key.of("HEAL_INDICATORS");
    public static final Key HEAL_ON_KILL = Key.of("HEAL_ON_KILL");
    public static final Key KEEP_INVENTORY = Key.of("KEEP_INVENTORY");
    public static final Key KIT_RESET_ON_KILL = Key.of("KIT_RESET_ON_KILL");
    public static final Key LIFESTEAL = Key.of("LIFESTEAL");
    public static final Key NO_DAMAGE = Key.of("NO_DAMAGE");
    public static final Key NO_DURABILITY_LOSS = Key.of("NO_DURABILITY_LOSS");
    public static final Key NO_FALL_DAMAGE = Key.of("NO_FALL_DAMAGE");
    /**
     * Unlike the other keys, this string ends in _RULE, and the reader adds nothing to a stored
     * name, so a mode file must keep the suffix, for example no-hit-delay-rule.
     */
    public static final Key NO_HIT_DELAY_RULE = Key.of("NO_HIT_DELAY_RULE");
    public static final Key NO_HUNGER = Key.of("NO_HUNGER");
    public static final Key NO_NATURAL_REGEN = Key.of("NO_NATURAL_REGEN");
    public static final Key OLD_COMBAT_MECHANICS = Key.of("OLD_COMBAT_MECHANICS");
    public static final Key ONLY_ARROW_DAMAGE = Key.of("ONLY_ARROW_DAMAGE");
    public static final Key ONLY_SELF_PLACED_BLOCK_BREAKING = Key.of("ONLY_SELF_PLACED_BLOCK_BREAKING");
    public static final Key PILLAR_OF_FORTUNE = Key.of("PILLAR_OF_FORTUNE");
    public static final Key POTION_EFFECTS = Key.of("POTION_EFFECTS");
    public static final Key PRESSURE_PLATE_INSTANT_WIN = Key.of("PRESSURE_PLATE_INSTANT_WIN");
    public static final Key REMOVE_EMPTY_BOTTLE = Key.of("REMOVE_EMPTY_BOTTLE");
    public static final Key RIDE_ENTITY = Key.of("RIDE_ENTITY");
    public static final Key SHRINKING_BORDER = Key.of("SHRINKING_BORDER");
    public static final Key SKY_WARS = Key.of("SKY_WARS");
    public static final Key SOUP = Key.of("SOUP");
    public static final Key SPLEEF = Key.of("SPLEEF");
    public static final Key TIMED_BLOCK = Key.of("TIMED_BLOCK");
    public static final Key TNT_AUTO_IGNITE = Key.of("TNT_AUTO_IGNITE");
    public static final Key TNT_RUN = Key.of("TNT_RUN");
    public static final Key TOUCH_LAVA_DIE = Key.of("TOUCH_LAVA_DIE");
    public static final Key TOUCH_VOID_DIE = Key.of("TOUCH_VOID_DIE");
    public static final Key TOUCH_WATER_DIE = Key.of("TOUCH_WATER_DIE");
    public static final Key UNLIMITED_BLOCKS = Key.of("UNLIMITED_BLOCKS");
    public static final Key WATER_SLOWLY_DAMAGE = Key.of("WATER_SLOWLY_DAMAGE");

    /**
     * Private and empty, so the class only holds constants and cannot be instantiated from
     * outside.
     */
    private Rules() {
    }
}
