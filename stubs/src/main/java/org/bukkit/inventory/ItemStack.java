// Stand-in for Bukkit's org.bukkit.inventory.ItemStack (1.8.8 shape): a material with an amount, a durability
// (the data value on 1.8) and an ItemMeta made by the server's ItemFactory; serialises to the Bukkit map form.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {

    private Material type = Material.AIR;
    private int amount = 0;
    private short durability = 0;
    private ItemMeta meta;

    protected ItemStack() {
    }

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public ItemStack(ItemStack stack) {
        if (stack == null) throw new IllegalArgumentException("Cannot copy null stack");
        this.type = stack.getType();
        this.amount = stack.getAmount();
        this.durability = stack.getDurability();
        if (stack.hasItemMeta()) setItemMeta0(stack.getItemMeta(), type);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        if (meta != null) meta = Bukkit.getItemFactory().asMetaFor(meta, type);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public short getDurability() {
        return durability;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemMeta getItemMeta() {
        return meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return !Bukkit.getItemFactory().equals(meta, null);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        return setItemMeta0(itemMeta, type);
    }

    private boolean setItemMeta0(ItemMeta itemMeta, Material material) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (!Bukkit.getItemFactory().isApplicable(itemMeta, material)) return false;
        meta = Bukkit.getItemFactory().asMetaFor(itemMeta, material);
        if (meta == itemMeta) meta = itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return type == stack.getType() && durability == stack.getDurability() && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || Bukkit.getItemFactory().equals(getItemMeta(), stack.getItemMeta()));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof ItemStack stack && amount == stack.getAmount() && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Bukkit 1.8.8 mixes in the numeric type id here, while this stub hashes the material's
        // name, so hash codes differ from the server's.
        hash = hash * 31 + type.name().hashCode();
        hash = hash * 31 + amount;
        hash = hash * 31 + (durability & 0xffff);
        hash = hash * 31 + (hasItemMeta() ? getItemMeta().hashCode() : 0);
        return hash;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack clone = (ItemStack) super.clone();
            if (meta != null) clone.meta = meta.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ItemStack{").append(type.name()).append(" x ").append(amount);
        if (hasItemMeta()) builder.append(", ").append(getItemMeta());
        return builder.append('}').toString();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (durability != 0) result.put("damage", durability);
        if (amount != 1) result.put("amount", amount);
        if (hasItemMeta()) result.put("meta", getItemMeta());
        return result;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        String name = (String) args.get("type");
        Material type = Material.getMaterial(name);
        if (type == null) {
            // A later name this 1.8.8 server does not know, kept as the stand-in's constant of that name if any.
            for (Material material : Material.values()) if (material.name().equals(name)) type = material;
            // Bukkit 1.8.8 fails on an unknown name inside the constructor with its "Material
            // cannot be null" message; the stub throws its own message naming the type.
            if (type == null) throw new IllegalArgumentException("Unknown material: " + name);
        }
        // Bukkit 1.8.8 casts these values directly, so a non-numeric damage or a non-Integer
        // amount throws ClassCastException there; here such a damage gives 0 and any Number is
        // taken as the amount.
        short damage = args.get("damage") instanceof Number number ? number.shortValue() : 0;
        int amount = args.get("amount") instanceof Number number ? number.intValue() : 1;
        ItemStack result = new ItemStack(type, amount, damage);
        // Bukkit 1.8.8 first checks for a legacy "enchantments" map and applies it, reading "meta"
        // only when that key is absent; this stub ignores that key.
        if (args.get("meta") instanceof ItemMeta itemMeta) result.setItemMeta(itemMeta);
        return result;
    }
}
