/*
 * Loadout whose contents come from a kit looked up by its kit-id rather than from items it stores
 * itself. Every read and edit of items goes through getResolvedKit, and edits go to the item list
 * that kit returns. setup clears the player, places each kit item at its kit slot or the player's
 * custom layout slot, tints it for the team and applies any armor trim, then fills still-empty
 * slots with layout extras. Items handed in through fromArray or the list constructor are held
 * apart as seed items, which a caller drains once with consumeSeedItems.
 */
package com.norsavo.phoenixduels.registry.loadout.buitin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.ItemUtil;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.lib.common.trims.KitArmorTrim;
import com.norsavo.phoenixduels.lib.common.trims.TrimsService;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.managers.kits.ExtendedKits;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.Loadouts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PremadeKitLoadout extends Loadout {

    /**
     * Every constructor sets this to PREMADE_KIT, the same name the key from getKey is built from.
     */
    @ConfigField(path = "type")
    @Getter
    private final String typeName;

    /**
     * Identifier of the linked kit. When set, the kit's items are applied as the loadout's contents.
     */
    @ConfigField(path = "kit-id")
    @Getter
    @Setter
    private String kitId;

    /** Legacy inline contents. Cleared once consumed. */
    private final List<KitItem> seedItems;

    /**
     * One item at a 1-based inventory slot; the default slot of -1 marks an item that setup never
     * places, since it skips any negative slot.
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @Setter
    @ToString
    public static class KitItem {

        @ConfigField
        private int slot = -1;

        @ConfigField
        private ItemStack item = new ItemStack(Material.AIR);

        /**
         * Builds the stack right away and keeps only the built ItemStack, not the builder.
         */
        public KitItem(int slot, ItemBuilder itemBuilder) {
            this.slot = slot;
            this.item = itemBuilder.build();
        }
    }

    /**
     * Converts a 41-slot inventory array into a {@code PremadeKitLoadout} holding the equivalent item list.
     * Empty slots and {@code AIR}s are skipped.
     *
     * <p>Slot indices are converted to the 1-based convention used below.</p>
     */
    public static PremadeKitLoadout fromArray(ItemStack[] raw) {
        // copyOf pads a shorter array with nulls or cuts a longer one, so the loop can always read
        // indices 0 to 40.
        ItemStack[] items = Arrays.copyOf(raw, 41);
        List<KitItem> list = new ArrayList<>();
        for (int i = 0; i < 41; i++) {
            ItemStack item = items[i];
            if (item == null || item.getType() == org.bukkit.Material.AIR) continue;
            // Array index i becomes slot i + 1, so index 0 maps to slot 1 and index 40 to slot 41,
            // the 1-based range that setup subtracts one from.
            list.add(new KitItem(i + 1, item));
        }
        // The result holds these as seed items and has no kit-id, so getItems on it returns an
        // empty list unless a kit-id that resolves is set later.
        return new PremadeKitLoadout(list);
    }

    /**
     * The cast picks the String constructor over the List one, giving a loadout with no kit linked
     * and no seed items.
     */
    public PremadeKitLoadout() { this((String) null); }

    public PremadeKitLoadout(String kitId) {
        this.typeName = "PREMADE_KIT";
        this.kitId = kitId;
        this.seedItems = new ArrayList<>();
    }

    /** Holds the given items as seed items, with no kit linked. */
    public PremadeKitLoadout(List<KitItem> items) {
        this.typeName = "PREMADE_KIT";
        this.kitId = null;
        this.seedItems = items;
    }

    /** Live view of items, resolved from the linked kit; an empty list when no kit resolves. */
    public List<KitItem> getItems() {
        Kit kit = getResolvedKit();
        return kit == null ? new ArrayList<>() : kit.getItems();
    }

    /**
     * Resolve the linked kit by id. Returns {@code null} when {@link #kitId} is null or blank, or no
     * kit with that id exists.
     */
    public Kit getResolvedKit() {
        if (kitId == null || kitId.trim().isEmpty()) return null;
        return Duels.getKitsManager().getKitOrNull(kitId);
    }

    public boolean hasSeedItems() {
        return !seedItems.isEmpty();
    }

    public List<KitItem> consumeSeedItems() {
        // The copy is taken before clearing so the caller keeps the items; a second call returns
        // an empty list.
        List<KitItem> items = new ArrayList<>(seedItems);
        seedItems.clear();
        return items;
    }

    @Override
    public Key getKey() {
        return Loadouts.PREMADE_KIT;
    }

    @Override
    public boolean shouldRestoreInventory() {
        return true;
    }

    @Override
    public void setup(MatchTeamPlayer player, boolean silenced) {
        // With no Bukkit player nothing happens, not even the clearing below.
        Player bukkit = player.getBukkit();
        if (bukkit == null) return;

        // Potions and inventory are cleared before the kit is looked up, so a kit-id that fails to
        // resolve still leaves the player with no effects and an empty inventory.
        PlayerInventoryUtil.clearPlayerActivePotions(bukkit);
        PlayerInventoryUtil.clearPlayerInventory(bukkit);

        TeamColor color = player.getTeamColor();

        Kit resolvedKit = getResolvedKit();
        if (resolvedKit == null) {
            Duels.getLogger()
                    .warn(
                            "Could not resolve kit for " + bukkit.getName()
                                    + " - leaving their inventory empty after this setup() call.");
            return;
        }

        PlayerData data = Duels.getPlayersManager().getCachedDataNow(bukkit);
        // A saved layout is only used when the kit allows custom layouts; otherwise layout stays
        // null and each item keeps its kit slot, with no layout extras or layout trims.
        KitLayoutModelHolder layout = resolvedKit.isAllowedCustomKitLayouts()
                ? data.getLayoutsHolder().get(resolvedKit.getIdentifier())
                : null;
        List<KitItem> resolvedItems = resolvedKit.getItems();
        // The layout is pruned against the kit before any custom slot is read from it.
        if (layout != null) layout.removeInconsistentSlots(resolvedKit);
        for (KitItem kitItem : resolvedItems) {
            // Negative slots, including the KitItem default of -1, are never placed.
            if (kitItem.getSlot() < 0) continue;

            Integer customSlot = layout == null ? null : layout.getCustomSlot(kitItem.getSlot());
            // A custom slot from the layout replaces the kit slot; the value is clamped to 1..41
            // and then made 0-based. Slot 9 gives index 8, slot 0 is raised to 1 and gives index
            // 0, and slot 50 is lowered to 41 and gives index 40.
            int index = MathUtil.clamp(customSlot == null ? kitItem.getSlot() : customSlot, 1, this.getMaxSize()) - 1;

            boolean leatherColoringDisabled = Duels.getFeatureToggles().isDisableLeatherArmorColoring();
            ItemBuilder item = ItemBuilder.of(kitItem.getItem());
            // Leather dyeing with the team color is skipped when the feature toggle disables it;
            // colorizeItem below is applied either way.
            if (!leatherColoringDisabled) item.setLeatherColor(color.getBukkitColor());
            KitArmorTrim trim = null;
            TrimsService trims = Duels.getTrimsService();
            // Trims are looked up by the kit slot, not the custom slot, and by the material name;
            // a trim from the service wins over the layout's.
            if (trims != null) {
                String armorMaterial = kitItem.getItem().getType().name();
                trim = trims.getTrim(bukkit.getUniqueId(), kitItem.getSlot(), armorMaterial);
                if (trim == null) {
                    // When the service has none, an older trim stored on the player data under a
                    // key such as 5:IRON_CHESTPLATE is used and copied into the service, so later
                    // lookups find it there.
                    KitArmorTrim legacy = data.getGlobalArmorTrims()
                            .get(kitItem.getSlot() + ":" + armorMaterial);
                    if (legacy != null) {
                        trim = legacy;
                        trims.setTrim(
                                bukkit.getUniqueId(), kitItem.getSlot(), armorMaterial, legacy.getPatternKey(), legacy.getMaterialKey());
                    }
                }
            }
            // The layout trim is the last fallback, also keyed by the kit slot.
            if (trim == null) trim = layout == null ? null : layout.getTrim(kitItem.getSlot());
            if (trim != null) item.setArmorTrim(trim.getMaterialKey(), trim.getPatternKey());

            item.setNbtTag("duels-match-item", "true");
            ItemStack builtItem = ItemUtil.colorizeItem(item.build(), color);
            bukkit.getInventory().setItem(index, builtItem);
        }

        // Extras run after all kit items, so an extra only lands in a slot the kit left empty or
        // filled with AIR.
        if (layout != null && !layout.getExtras().isEmpty()) {
            for (Map.Entry<Integer, ItemStack> extra : ExtendedKits.resolve(resolvedKit, layout).entrySet()) {
                // Extra keys are taken as 1-based and only shifted, not clamped like kit slots:
                // key 1 writes index 0.
                int index = extra.getKey() - 1;
                ItemStack current = bukkit.getInventory().getItem(index);
                if (current != null && current.getType() != Material.AIR) continue;
                ItemBuilder item = ItemBuilder.of(extra.getValue());
                // Extras get the same leather tint, colorizing and match tag as kit items, but no
                // armor trim.
                if (!Duels.getFeatureToggles().isDisableLeatherArmorColoring())
                    item.setLeatherColor(color.getBukkitColor());
                item.setNbtTag("duels-match-item", "true");
                bukkit.getInventory().setItem(index, ItemUtil.colorizeItem(item.build(), color));
            }
        }
    }

    /**
     * Upper bound of the clamp in setup, matching the 41 entries fromArray reads.
     */
    public int getMaxSize() {
        return 41;
    }

    /**
     * Reads through getItems, so with no resolvable kit this returns null for every slot; when
     * slots repeat, the first entry wins.
     */
    public KitItem getItemBySlot(int slot) {
        return getItems().stream()
                .filter(k -> k.getSlot() == slot)
                .findFirst()
                .orElse(null);
    }

    /**
     * Unlike the readers, edits need a resolved kit and throw IllegalStateException when kit-id is
     * blank or names no existing kit. The first entry at the slot, if any, is removed and the new
     * one is appended at the end of the list.
     */
    public KitItem setItemBySlot(int slot, ItemStack item) {
        Kit resolvedKit = getResolvedKit();
        if (resolvedKit == null) {
            throw new IllegalStateException("Cannot edit kit items because no kit-id is linked.");
        }
        List<KitItem> target = resolvedKit.getItems();
        KitItem kitItem = target.stream().filter(k -> k.getSlot() == slot).findFirst().orElse(null);
        if (kitItem != null) target.remove(kitItem);

        kitItem = new KitItem(slot, item);
        target.add(kitItem);
        return kitItem;
    }

    /**
     * Slots in list order with repeats kept; empty when no kit resolves.
     */
    public List<Integer> getSlots() {
        return getItems().stream().map(KitItem::getSlot).collect(Collectors.toList());
    }

    /**
     * Throws like setItemBySlot when no kit resolves; returns false when no entry has the slot,
     * otherwise the result of removing the first match.
     */
    public boolean removeItemBySlot(int slot) {
        Kit resolvedKit = getResolvedKit();
        if (resolvedKit == null) {
            throw new IllegalStateException("Cannot edit kit items because no kit-id is linked.");
        }
        List<KitItem> target = resolvedKit.getItems();
        KitItem item =
                target.stream().filter(k -> k.getSlot() == slot).findFirst().orElse(null);
        return item == null ? false : target.remove(item);
    }
}
