/*
 * Holds the settings for one inventory item and draws it into a set of slots with a shared click
 * handler. The fluent with methods only store settings; nothing is built until getItem. getItem
 * starts from the base stack and applies name, lore, flags, glint, custom model data and hidden
 * tooltip in turn. render builds once and places a separate clone in each slot. An AIR base skips
 * every setting and is never drawn.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.others;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XEnchantment;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One prepared item, drawn into every slot of its slot set with one click handler. Name and lore
 * take '&amp;' colour codes; an item without slots or of AIR draws nothing.
 */
public class VirtualItem {

    /**
     * Stone is the base until a withItem call replaces it.
     */
    private ItemStack item = new ItemStack(Material.STONE);
    private String displayName;
    private List<String> lore;
    /**
     * Zero means unset; getItem touches the meta for this only when the value is non-zero.
     */
    private int customModelData;
    /**
     * Flags pile up across withFlag calls; nothing here removes them.
     */
    private final List<ItemFlag> flags = new ArrayList<>();
    /**
     * Boxed so it can stay unset; only TRUE has any effect.
     */
    private Boolean hideTooltip;
    private boolean glow;
    /**
     * An empty slot set makes render draw nothing.
     */
    private SlotCompound slots = new SlotCompound();
    private Consumer<ClickViewContext> clickHandler;

    public static VirtualItem from(XMaterial material) {
        return new VirtualItem().withItem(material);
    }

    public static VirtualItem from(Material material) {
        return new VirtualItem().withItem(material);
    }

    public static VirtualItem from(ItemStack item) {
        return new VirtualItem().withItem(item);
    }

    public static VirtualItem from(ItemBuilder item) {
        return new VirtualItem().withItem(item);
    }

    public static VirtualItem from(ComplexMaterial material) {
        return new VirtualItem().withItem(material);
    }

    /**
     * An item that draws nothing.
     */
    public static VirtualItem air() {
        return new VirtualItem().withItem(new ItemStack(Material.AIR));
    }

    public VirtualItem withSlots(SlotCompound slots) {
        this.slots = slots == null ? new SlotCompound() : slots;
        return this;
    }

    public VirtualItem withSlot(int slot) {
        return withSlots(new SlotCompound(slot));
    }

    public VirtualItem withSlot(int x, int y) {
        return withSlot(InventoryUtil.getPositionRaw(x, y));
    }

    public VirtualItem withItem(ItemStack item) {
        // The stack is cloned, so later changes to the caller's stack do not reach this item. Null
        // becomes AIR, which turns off drawing.
        this.item = item == null ? new ItemStack(Material.AIR) : item.clone();
        return this;
    }

    public VirtualItem withItem(ItemBuilder item) {
        return withItem(item.build());
    }

    public VirtualItem withItem(XMaterial material) {
        // AIR maps to a null stack and from there to an AIR item. Any other material that
        // parseItem returns null for falls back to stone.
        ItemStack parsed = material == XMaterial.AIR ? null : material.parseItem();
        return withItem(parsed != null || material == XMaterial.AIR ? parsed : new ItemStack(Material.STONE));
    }

    public VirtualItem withItem(Material material) {
        return withItem(new ItemStack(material));
    }

    public VirtualItem withItem(ComplexMaterial material) {
        return withItem(material.parseItem());
    }

    public VirtualItem withMaterial(XMaterial material) {
        return withItem(material);
    }

    public VirtualItem withMaterial(Material material) {
        return withItem(material);
    }

    public VirtualItem withDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public VirtualItem withLore(List<String> lore) {
        // Copied so the caller's list can change afterwards without affecting the item; null
        // clears the lore.
        this.lore = lore == null ? null : new ArrayList<>(lore);
        return this;
    }

    public VirtualItem withCustomModelData(int customModelData) {
        this.customModelData = customModelData;
        return this;
    }

    public VirtualItem withFlag(List<ItemFlag> flags) {
        this.flags.addAll(flags);
        return this;
    }

    public VirtualItem withHideTooltip(Boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
        return this;
    }

    /**
     * An enchantment glint, with the enchantments hidden.
     */
    public VirtualItem withGlow(boolean glow) {
        this.glow = glow;
        return this;
    }

    public VirtualItem whenClick(Consumer<ClickViewContext> clickHandler) {
        this.clickHandler = clickHandler;
        return this;
    }

    /** The name set on this item, or null. */
    public String getDisplayName() {
        return displayName;
    }

    /** The lore set on this item, or null. */
    public List<String> getLore() {
        return lore;
    }

    private boolean isAir() {
        return item.getType() == Material.AIR;
    }

    public ItemBuilder getItemBuilder() {
        return ItemBuilder.of(getItem());
    }

    /**
     * A new item with everything applied.
     */
    public ItemStack getItem() {
        // AIR gets none of the settings, only a copy of the base.
        if (isAir()) return item.clone();
        ItemBuilder builder = ItemBuilder.of(item);
        if (displayName != null) builder.setDisplayName(displayName);
        if (lore != null) builder.setLore(lore);
        if (!flags.isEmpty()) builder.addItemFlags(flags);
        // The glint comes from a level-1 Unbreaking enchantment, whose listing HIDE_ENCHANTS
        // hides.
        if (glow) builder.addEnchant(XEnchantment.UNBREAKING.getEnchant(), 1).addItemFlags(ItemFlag.HIDE_ENCHANTS);
        ItemStack built = builder.build();
        // The meta is read and written back only when one of these two settings is in use.
        if (customModelData != 0 || Boolean.TRUE.equals(hideTooltip)) {
            ItemMeta meta = built.getItemMeta();
            // Both setters are missing from older server APIs and throw NoSuchMethodError there.
            // Catching it lets the item build without them, but if the first call fails, the
            // second is skipped too.
            try {
                if (meta != null && customModelData != 0) meta.setCustomModelData(customModelData);
                if (meta != null && Boolean.TRUE.equals(hideTooltip)) meta.setHideTooltip(true);
            } catch (NoSuchMethodError ignored) {
                // Older servers have neither.
            }
            // Written back even after the error, so a custom model data set before a failing
            // tooltip call is kept.
            built.setItemMeta(meta);
        }
        return built;
    }

    /**
     * Puts the item and its click handler into each of its slots.
     */
    public void render(RenderViewContext context) {
        if (isAir() || slots.length() == 0) return;
        ItemStack built = getItem();
        // Each slot gets its own clone of the built stack. All slots share the same click handler,
        // which stays null unless whenClick set one.
        for (int slot : slots) context.setSlot(slot, built.clone(), clickHandler);
    }
}
