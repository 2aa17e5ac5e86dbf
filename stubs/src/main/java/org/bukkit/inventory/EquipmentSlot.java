// Stand-in for Bukkit's org.bukkit.inventory.EquipmentSlot (1.9+): the hand or armour slot an action concerns.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
