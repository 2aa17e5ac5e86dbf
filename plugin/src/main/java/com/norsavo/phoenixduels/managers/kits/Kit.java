package com.norsavo.phoenixduels.managers.kits;

import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

/**
 * Provides functionality to manage a single kit, including its items, slots, display settings, and identifiers.
 * <p>
 * This class allows modifying the kit's properties such as sort order, identifier, display name, display icon,
 * and its list of items. It also includes utility methods for managing items by slot, creating copies, and
 * retrieving kit details.
 * </p>
 * <h2>Fields:</h2>
 * <ul>
 *   <li><strong>manager:</strong> Reference to the {@link KitsManager}, managing all kit-related operations.</li>
 *   <li><strong>registered:</strong> Indicates whether the kit is registered within the system.</li>
 *   <li><strong>sortOrder:</strong> Determines the display order of the kit in listings.</li>
 *   <li><strong>identifier:</strong> A unique identifier for the kit.</li>
 *   <li><strong>displayName:</strong> The kit's customizable display name.</li>
 *   <li><strong>displayIcon:</strong> The item used to represent the kit visually.</li>
 *   <li><strong>items:</strong> A list of {@link PremadeKitLoadout.KitItem} objects defining the kit's contents.</li>
 *   <li><strong>allowedCustomKitLayouts:</strong> Flag for customizable kit layouts.</li>
 *   <li><strong>permissionRequired:</strong> Specifies if a permission is required to access the kit.</li>
 *   <li><strong>permission:</strong> The required permission to access the kit.</li>
 * </ul>
 * <h2>Methods:</h2>
 * <ul>
 *   <li>{@link #buildDefault(KitsManager, String)}: Creates a default kit with the given manager and identifier.</li>
 *   <li>{@link #setIdentifier(String)}: Updates the kit's identifier and formats it correctly.</li>
 *   <li>{@link #markRegistered()}: Marks the kit as registered.</li>
 *   <li>{@link #getItemBySlot(int)}: Retrieves the item associated with a specific slot.</li>
 *   <li>{@link #setItemBySlot(int, ItemStack)}: Assigns an item to a specific slot, replacing any existing item.</li>
 *   <li>{@link #removeItemBySlot(int)}: Removes an item from a specific slot.</li>
 *   <li>{@link #getSlots()}: Returns a list of all slots containing items.</li>
 *   <li>{@link #clone()}: Creates a copy of the kit with its own item list and a cloned display icon.</li>
 * </ul>
 */
@Getter
@Setter
public class Kit extends Configuration {
    /**
     * Shared by reference with every copy made by clone(); it is never replaced after
     * construction.
     */
    private final KitsManager manager;
    private boolean registered;

    @ConfigField
    private int sortOrder = 1000;
    @ConfigField
    private String identifier = String.format("kit_%s", System.currentTimeMillis());
    @ConfigField
    private String displayName = "&aCustom Kit";
    @ConfigField(path = "display")
    private ItemStack displayIcon = ItemBuilder.of(XMaterial.DIAMOND_SWORD)
            .addItemFlags(Constants.ITEM_FLAGS)
            .build();
    @ConfigField
    private List<PremadeKitLoadout.KitItem> items = new ArrayList<>();
    @ConfigField
    private boolean allowedCustomKitLayouts = true;
    @ConfigField(path = "permission.required")
    private boolean permissionRequired = false;
    @ConfigField(path = "permission.permission")
    private String permission = "phoenixduels.kit.example";
    /**
     * Extended kits: players may add extra items from the kit's categories, up to
     * extendedMaxItems (1..41). Read by ExtendedKits.
     */
    @ConfigField(path = "extended.enabled")
    private boolean extended = false;
    @ConfigField(path = "extended.max-items")
    private int extendedMaxItems = 9;

    /**
     * Builds a default kit using the provided manager and an identifier.
     * If no identifier is given, a random unused one is generated.
     *
     * @param manager    The {@link KitsManager} associated with the kit.
     * @param identifier The identifier for the kit, or null to generate one.
     * @return The newly created {@link Kit}.
     * @throws Exception If the kit cannot be created.
     */
    public static Kit buildDefault(KitsManager manager, String identifier) throws Exception {
        // Only a missing identifier gets a generated one. A supplied identifier is formatted but
        // not checked against existing kit identifiers.
        if (identifier == null) {
            Set<String> identifiers = manager.getKitIdentifiers();
            // The null check forces at least one draw. Draws repeat until the result is not among
            // the manager's current kit identifiers.
            while (identifier == null || identifiers.contains(identifier)) {
                identifier = String.format("kit_%s", MathUtil.random(1000, 9999));
            }
        }
        Kit kit = new Kit(manager);
        // Goes through setIdentifier so a supplied name is normalised the same way as one set
        // later.
        kit.setIdentifier(identifier);
        return kit;
    }

    public Kit(KitsManager manager) {
        this.manager = manager;
    }

    /**
     * Sets the identifier for this kit, replacing spaces with underscores, converting to lowercase
     * and stripping color codes.
     *
     * @param newIdentifier The new identifier for the kit.
     */
    public void setIdentifier(String newIdentifier) {
        this.identifier = formatIdentifier(newIdentifier);
    }

    private String formatIdentifier(String identifier) {
        // Spaces become underscores and the text is lowercased before colour codes are stripped,
        // e.g. "PvP Kit" gives "pvp_kit". A null identifier throws here.
        return ChatColor.stripColor(identifier.replace(" ", "_").toLowerCase());
    }

    public void markRegistered() {
        this.registered = true;
    }

    /**
     * Retrieves the {@link PremadeKitLoadout.KitItem} assigned to a specific slot in the kit.
     *
     * @param slot The slot to search for.
     * @return The {@link PremadeKitLoadout.KitItem} in the specified slot, or null if none is found.
     */
    public PremadeKitLoadout.KitItem getItemBySlot(int slot) {
        // Only the first item with a matching slot is returned; null means the slot is empty.
        return items.stream()
                .filter(k -> k.getSlot() == slot)
                .findFirst().orElse(null);
    }

    /**
     * Assigns a new item to a specific slot. If an item already occupies the slot, it is replaced.
     *
     * @param slot The slot to assign the item to.
     * @param item The item to set in the slot.
     * @return The newly created {@link PremadeKitLoadout.KitItem}.
     */
    public PremadeKitLoadout.KitItem setItemBySlot(int slot, ItemStack item) {
        // The old entry for the slot is removed first, so this method never leaves two items in
        // one slot.
        PremadeKitLoadout.KitItem kitItem = getItemBySlot(slot);
        if (kitItem != null)
            items.remove(kitItem);
        kitItem = new PremadeKitLoadout.KitItem(slot, item);
        // The replacement is appended, so replacing a slot moves its item to the end of the list.
        items.add(kitItem);
        return kitItem;
    }

    /**
     * Removes an item from a specific slot in the kit.
     *
     * @param slot The slot to remove the item from.
     * @return True if an item was removed, false otherwise.
     */
    public boolean removeItemBySlot(int slot) {
        PremadeKitLoadout.KitItem item = getItemBySlot(slot);
        // Short-circuits on an empty slot, so remove is only attempted for an item that was found.
        return item != null && this.items.remove(item);
    }

    /**
     * Gets a list of all slots that contain items in this kit.
     *
     * @return A list of slot indices with assigned items.
     */
    public List<Integer> getSlots() {
        // Has one entry per item, in list order. A slot appears twice if the loaded list holds two
        // items for it.
        List<Integer> slots = new ArrayList<>();
        for (PremadeKitLoadout.KitItem item : items) {
            slots.add(item.getSlot());
        }
        return slots;
    }

    /**
     * Creates a copy of this kit with the same settings. The item list is copied into a new list
     * (the items themselves are shared) and the display icon is cloned.
     *
     * @return A new {@link Kit} instance with the same properties.
     */
    @Override
    public Kit clone() {
        // The manager is shared and the registered flag is copied as is.
        Kit kit = new Kit(manager);
        kit.registered = registered;
        kit.sortOrder = sortOrder;
        kit.identifier = identifier;
        kit.displayName = displayName;
        // Clones the icon so edits to the copy's icon leave this kit's icon untouched. A null icon
        // stays null.
        kit.displayIcon = displayIcon != null ? displayIcon.clone() : null;
        // A new list, so adding or removing items on the copy does not affect this kit. The
        // KitItem objects themselves are shared.
        kit.items = new ArrayList<>(items);
        kit.allowedCustomKitLayouts = allowedCustomKitLayouts;
        kit.permissionRequired = permissionRequired;
        kit.permission = permission;
        kit.extended = extended;
        kit.extendedMaxItems = extendedMaxItems;
        return kit;
    }
}
