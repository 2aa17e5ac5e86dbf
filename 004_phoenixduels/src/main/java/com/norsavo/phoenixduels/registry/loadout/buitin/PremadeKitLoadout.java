/*
 * Builds a player's match inventory from a kit that is stored elsewhere and looked up by kit-id,
 * rather than from items kept in this object. The items given to fromArray are held only as seed
 * items until consumeSeedItems hands them out once. getResolvedKit is the single lookup that every
 * read, edit and setup call goes through, so each of them sees no items or fails when the id is
 * blank or unknown. setup clears the player, then places each kit item at its layout-adjusted slot
 * with team colour, armor trim and a match NBT tag.
 */
package com.norsavo.phoenixduels.registry.loadout.buitin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.ItemUtil;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.trims.KitArmorTrim;
import com.norsavo.phoenixduels.lib.common.trims.TrimsContext;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.Loadouts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    @Getter
    @ConfigField(path = "type")
    private final String typeName;

    /**
     * Links this loadout to a kit in the kits manager; null or blank means no kit, and the edit
     * methods then throw.
     */
    private @Getter @Setter @ConfigField(path = "kit-id") String kitId;
    /**
     * Items captured by fromArray, kept until consumeSeedItems takes them; the no-kit constructors
     * leave it empty.
     */
    private final List<KitItem> seedItems;

    public static PremadeKitLoadout fromArray(ItemStack[] raw) {
        // Padding to 41 lets shorter arrays be read without bounds checks, since missing entries
        // become null and are skipped; entries past index 40 are dropped.
        ItemStack[] items = Arrays.copyOf(raw, 41);
        List<KitItem> list = new ArrayList<>();

        // The extra index 40 is read only on 1.9 and later, matching getMaxSize.
        for (int i = 0; i < (ServerVersion.isGreaterEqualThan(ServerVersion.v1_9_R2) ? 41 : 40); i++) {
            ItemStack item = items[i];

            if (item == null || item.getType() == Material.AIR) continue;
            // Stored 1-based, so array index 0 becomes slot 1 and index 40 becomes slot 41.
            list.add(new KitItem(i + 1, item));
        }

        return new PremadeKitLoadout(list);
    }

    public PremadeKitLoadout() {
        this((String) null);
    }

    public PremadeKitLoadout(String kitId) {
        this.typeName = "PREMADE_KIT";
        this.kitId = kitId;
        this.seedItems = new ArrayList<>();
    }

    public PremadeKitLoadout(List<KitItem> items) {
        this.typeName = "PREMADE_KIT";
        this.kitId = null;
        this.seedItems = items;
    }

    public Kit getResolvedKit() {
        if (kitId == null || kitId.trim().isEmpty()) {
            return null;
        }

        return Duels.getKitsManager().getKitOrNull(kitId);
    }

    public boolean hasSeedItems() {
        return !seedItems.isEmpty();
    }

    /**
     * Returns a copy and then empties the list, so a second call returns nothing.
     */
    public List<KitItem> consumeSeedItems() {
        List<KitItem> items = new ArrayList<>(seedItems);
        seedItems.clear();
        return items;
    }

    /**
     * Gives an empty list when no kit resolves, so the slot lookups below return null or empty
     * instead of failing.
     */
    public List<KitItem> getItems() {
        Kit kit = getResolvedKit();
        return kit == null ? new ArrayList<>() : kit.getItems();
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
        Player bukkit = player.getBukkit();

        if (bukkit == null) return;

        // Potions and inventory are cleared before the kit is resolved, so a failed lookup still
        // leaves the player cleared.
        InventoryUtil.clearPlayerActivePotions(bukkit);
        InventoryUtil.clearPlayerInventory(bukkit);

        TeamColor color = player.getTeamColor();
        Kit resolvedKit = getResolvedKit();
        if (resolvedKit == null) {
            Duels.getLogger().warn("Could not resolve kit for " + bukkit.getName() + " - leaving their inventory empty after this setup() call.");
            return;
        }

        PlayerData data = Duels.getPlayersManager().getCachedDataNow(bukkit);
        // A saved layout is used only when the kit allows custom layouts; otherwise items keep
        // their kit slots.
        KitLayoutModelHolder layout = resolvedKit.isAllowedCustomKitLayouts() ? (KitLayoutModelHolder) data.getLayoutsHolder().get(resolvedKit.getIdentifier()) : null;
        List<KitItem> resolvedItems = resolvedKit.getItems();

        // Runs before the loop so every getCustomSlot and getTrim call below sees the cleaned-up
        // layout.
        if (layout != null) layout.removeInconsistentSlots(resolvedKit);

        for (KitItem kitItem : resolvedItems) {
            // Skips items that still have the KitItem default slot of -1.
            if (kitItem.getSlot() < 0) continue;

            // Kit slots are 1-based; convert to a 0-based inventory index
            Integer customSlot = layout == null ? null : layout.getCustomSlot(kitItem.getSlot());
            // With max size 41, slot 0 clamps to 1 and becomes index 0, and slot 50 clamps to 41
            // and becomes index 40.
            int index = MathUtil.clamp(
                    customSlot == null ? kitItem.getSlot() : customSlot,
                    1,
                    getMaxSize()
            ) - 1;
            boolean leatherColoringDisabled = Duels.getFeatureToggles().isDisableLeatherArmorColoring();
            ItemBuilder item = ItemBuilder.of(kitItem.getItem());

            if (!leatherColoringDisabled) item.setLeatherColor(color.getBukkitColor());

            KitArmorTrim trim = null;

            // Per-player trims are looked up in the trims service first; a trim found only in the
            // player's data under a key like "39:DIAMOND_HELMET" is copied into the service, so
            // later setups find it there.
            if (Duels.getEdition() == Edition.PREMIUM) {
                String armorMaterial = kitItem.getItem().getType().name();
                trim = TrimsContext.getService().getTrim(bukkit.getUniqueId(), kitItem.getSlot(), armorMaterial);
                if (trim == null) {
                    KitArmorTrim legacy = (KitArmorTrim) data.getGlobalArmorTrims().get(kitItem.getSlot() + ":" + armorMaterial);
                    if (legacy != null) {
                        trim = legacy;
                        TrimsContext.getService().setTrim(bukkit.getUniqueId(), kitItem.getSlot(), armorMaterial, legacy.getPatternKey(), legacy.getMaterialKey());
                    }
                }
            }
            // A trim from the layout is used only when the premium lookups found none, or on other
            // editions.
            if (trim == null) trim = layout == null ? null : layout.getTrim(kitItem.getSlot());
            // Trims are applied only on 1.20 and later; on older servers a found trim is ignored.
            if (trim != null && ServerVersion.isGreaterEqualThan(ServerVersion.v1_20_R1))
                item.setArmorTrim(trim.getMaterialKey(), trim.getPatternKey());

            // Marks every placed item as a match item.
            item.setNbtTag("duels-match-item", "true");

            ItemStack builtItem = ItemUtil.colorizeItem(item.build(), color);

            bukkit.getInventory().setItem(index, builtItem);
        }
    }

    /**
     * 41 on 1.9 and later, where index 40 is the off-hand slot, else 40.
     */
    public int getMaxSize() {
        return ServerVersion.isGreaterEqualThan(ServerVersion.v1_9_R2) ? 41 : 40;
    }

    public KitItem getItemBySlot(int slot) {
        return getItems().stream()
                .filter(k -> k.getSlot() == slot)
                .findFirst()
                .orElse(null);
    }

    /**
     * Replaces the first entry with this slot, or adds a new one, in the list returned by the
     * kit's getItems; the new entry always goes to the end, so list order changes.
     */
    public KitItem setItemBySlot(int slot, ItemStack item) {
        Kit resolvedKit = getResolvedKit();

        if (resolvedKit == null) {
            throw new IllegalStateException("Cannot edit kit items because no kit-id is linked.");
        }

        List<KitItem> target = resolvedKit.getItems();
        KitItem kitItem = target.stream()
                .filter(k -> k.getSlot() == slot)
                .findFirst()
                .orElse(null);

        if (kitItem != null) {
            target.remove(kitItem);
        }

        kitItem = new KitItem(slot, item);

        target.add(kitItem);

        return kitItem;
    }

    /**
     * Lists slots in item order, with repeats if the kit holds several items in one slot.
     */
    public List<Integer> getSlots() {
        return getItems().stream()
                .map(i -> i.getSlot())
                .collect(Collectors.toList());
    }

    /**
     * Removes only the first item in that slot and returns false when the kit has none.
     */
    public boolean removeItemBySlot(int slot) {
        Kit resolvedKit = getResolvedKit();

        if (resolvedKit == null) {
            throw new IllegalStateException("Cannot edit kit items because no kit-id is linked.");
        }

        List<KitItem> target = resolvedKit.getItems();
        KitItem item = target.stream()
                .filter(k -> k.getSlot() == slot)
                .findFirst()
                .orElse(null);

        return item == null ? false : target.remove(item);
    }

    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KitItem {
        @ConfigField
        private int slot = -1;
        @ConfigField
        private ItemStack item = new ItemStack(Material.AIR);

        /**
         * The builder is built once, here, so later changes to it do not reach this item.
         */
        public KitItem(int slot, ItemBuilder builder) {
            this.slot = slot;
            this.item = builder.build();
        }
    }
}
