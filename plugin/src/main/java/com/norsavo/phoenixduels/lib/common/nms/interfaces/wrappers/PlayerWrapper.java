package com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

/**
 * Per-version view of a player for what the Bukkit API of the oldest supported version lacks.
 */
public interface PlayerWrapper {

    enum Attribute {
        GENERIC_MAX_HEALTH
    }

    int getTotemCooldownTicks();

    boolean consumeTotemOfUndying();

    void setCooldown(Material material, int ticks);

    ItemStack getItemInMainHand();

    boolean setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    boolean setItemInOffHand(ItemStack item);

    int getPing();

    double getBaseAttributeValue(Attribute attribute);

    void setCollidable(boolean collidable);

    void setArrowsInBody(int count);

    void stopSound(Sound sound);

    void openBook(ItemStack book);
}
