package com.norsavo.phoenixduels.managers.matchs.match;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * What a player was left with when the match finished: inventory, effects, health and food.
 */
@Getter
@AllArgsConstructor
public class MatchRecap {

    private final ItemStack[] contents;
    private final ItemStack[] armor;
    private final ItemStack offhand;
    private final List<PotionEffect> effects;
    private final double health;
    private final double maxHealth;
    private final int foodLevel;
    private final float saturation;
}
