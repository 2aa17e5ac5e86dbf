/*
 * Holds the fixed look of a component: a slot, an icon stack, a title and a description. Its
 * constructors accept a ready ItemStack, a Bukkit Material, an XMaterial, or plain strings, and
 * every one of them ends in the ItemStack constructor, which copies the icon. The slot defaults to
 * 0 where none is given.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * How a component looks: its slot (when it has no slot set of its own), icon, title and
 * description.
 */
@Getter
public class ComponentData {

    private final int slot;
    private final ItemStack item;
    private final Translatable title;
    private final Translatable description;

    public ComponentData() {
        this(0, new ItemStack(Material.STONE), Translatable.literal(""), Translatable.literal());
    }

    public ComponentData(int slot, ItemStack icon, Translatable title, Translatable description) {
        this.slot = slot;
        // Clones the given stack so later changes by the caller cannot reach this data; a null
        // icon becomes stone.
        this.item = icon == null ? new ItemStack(Material.STONE) : icon.clone();
        this.title = title;
        this.description = description;
    }

    public ComponentData(int slot, XMaterial icon, Translatable title, Translatable description) {
        this(slot, parse(icon), title, description);
    }

    public ComponentData(XMaterial icon, Translatable title, Translatable description) {
        this(0, icon, title, description);
    }

    /**
     * The strings are wrapped with Translatable.literal, the description list as one value.
     */
    public ComponentData(int slot, XMaterial icon, String title, List<String> description) {
        this(slot, icon, Translatable.literal(title), Translatable.literal(description));
    }

    public ComponentData(int slot, Material icon, Translatable title, Translatable description) {
        this(slot, new ItemStack(icon), title, description);
    }

    public ComponentData(Material icon, Translatable title, Translatable description) {
        this(0, icon, title, description);
    }

    /**
     * A copy of the icon.
     */
    public ItemStack getItem() {
        // Cloned on each call as well, since ItemStack is mutable and a caller may change what it
        // gets back.
        return item.clone();
    }

    /**
     * AIR is handled first and kept as air; any other material whose parseItem gives null falls
     * back to stone, so the result is never null.
     */
    private static ItemStack parse(XMaterial material) {
        if (material == XMaterial.AIR) return new ItemStack(Material.AIR);
        ItemStack item = material.parseItem();
        return item != null ? item : new ItemStack(Material.STONE);
    }
}
