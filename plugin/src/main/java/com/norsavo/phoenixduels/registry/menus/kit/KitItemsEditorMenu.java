/*
 * Provides a six-row menu in which a player edits a kit's items by clicking on a fixed grid of kit
 * slots 1 to 41: armor 37-40 and an extra slot 41 on row one, storage 10-36 on rows two to four,
 * and hotbar 1-9 on row five. onRender draws filler on rows one and six, then the control buttons,
 * then each kit slot through prepareItem or prepareEmpty. onClick turns the clicked cell back into
 * a kit slot with getKitItemSlot and changes the kit's item list directly. Those changes stay in
 * the Kit object until onClose registers or saves it through the kits manager. When a linked
 * loadout is given, the menu also lets the player pick the kit that loadout points to, and editing
 * then moves to that kit.
 */
package com.norsavo.phoenixduels.registry.menus.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class KitItemsEditorMenu extends GenericConfigurableLayout<KitItemsEditorMenu.KitItemsEditorMenuConfiguration> {

    /**
     * Menu reopened by the go-back button; when null, no go-back button is drawn.
     */
    private final ContainerLayout parent;
    /**
     * Not final because choosing a kit in the link selector replaces it, so later edits and the
     * save in onClose apply to the newly linked kit.
     */
    private Kit kit;
    /**
     * When non-null, the linked-kit button takes the row-six cell at (3,6); when null, the import
     * button uses that same cell instead, so the two never appear together.
     */
    private final PremadeKitLoadout linkedLoadout;
    /**
     * Optional callback run after the linked kit id changes; it may be null.
     */
    private final Runnable onLinkedKitChange;

    public KitItemsEditorMenu(KitItemsEditorMenuConfiguration configuration, ContainerLayout parent, Kit kit) {
        // Builds an editor with no linked loadout and no link-change callback, so the
        // import-from-inventory button is shown.
        this(configuration, parent, kit, null, null);
    }

    public KitItemsEditorMenu(KitItemsEditorMenuConfiguration configuration, ContainerLayout parent, Kit kit, PremadeKitLoadout linkedLoadout, Runnable onLinkedKitChange) {
        super(configuration);
        this.parent = parent;
        this.kit = kit;
        this.linkedLoadout = linkedLoadout;
        this.onLinkedKitChange = onLinkedKitChange;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Clicks in the player's own inventory are not cancelled, so they can pick up items there
        // and drop them into the editor grid.
        view.setCancelOnOtherInventoryClick(false);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);

        context.setContainerTitle(r(getConfiguration().getSettings().getTitle()));
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        ComplexMaterial fillerMaterial = getConfiguration().getFillerMaterial();
        String fillerDisplayName = getConfiguration().getFillerDisplayName();
        // Rows one and six get filler first; the armor, extra-slot and button items drawn later in
        // this method replace filler in the cells they use.
        for(int x = 1; x <= 9; x++) {
            context.setSlot(x, 1, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
            context.setSlot(x, 6, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
        }

        if(parent != null) {
            setItem(context, getConfiguration().getGoBackItem(), e -> parent.open(context.getViewer()));
        }
        if(linkedLoadout != null) {
            // A loadout with no kit id shows as None in the %linked-kit% lore placeholder.
            String linkedKitId = linkedLoadout.getKitId() == null ? "None" : linkedLoadout.getKitId();
            // The placeholder is filled on a clone of the configured item on every render, so the
            // lore always shows the loadout's current kit id.
            ContainerItemsConfiguration.NonActionsItemConfiguration linkedKitItem = getConfiguration().getLinkedKitItem().clone();
            linkedKitItem.setLore(r(linkedKitItem.getLore(), "%linked-kit%", linkedKitId));
            setItem(context, linkedKitItem, e ->
                    openKitLinkSelector(context.getViewer(), clickEvent -> open(context.getViewer())));
        }
        setItem(context, getConfiguration().getClearAllItemsItem(), e -> {
            // Removes every kit item at once; updateView then redraws the grid, and every slot
            // shows its empty placeholder.
            kit.getItems().clear();
            context.getContainerView().updateView();
        });
        if(linkedLoadout == null) {
            setItem(context, getConfiguration().getImportFromInventoryItem(), e -> {
                // Import replaces the kit contents instead of merging with them.
                kit.getItems().clear();
                ItemStack[] items = PlayerInventoryUtil.getPlayerInventory(context.getViewer().getInventory());
                // Array index i is stored as kit slot i + 1, so index 0 becomes hotbar slot 1;
                // null entries are skipped, which leaves those slots empty.
                for(int index = 0; index < items.length; index++) {
                    ItemStack stack = items[index];
                    if(stack != null) {
                        kit.getItems().add(new PremadeKitLoadout.KitItem(index + 1, stack.clone()));
                    }
                }
                context.getViewer().sendMessage("§aKit has been set successfully.");
                context.getContainerView().updateView();
            });
        }

        // On the v1_8_R3 server version the loop stops at 40, so the extra slot 41 is neither
        // drawn nor filled with a placeholder; on other versions all 41 slots are drawn.
        for(int i = 1; i <= (ServerVersion.v1_8_R3.equals(ServerVersion.getCurrent()) ? 40 : 41); i++) {
            PremadeKitLoadout.KitItem item = kit.getItemBySlot(i);
            // A null result means the slot number falls outside every grid range, and such slots
            // are skipped below.
            VirtualItem virtual = item == null ? prepareEmpty(i) : prepareItem(i, item.getItem());
            if(virtual != null) {
                virtual.render(context);
            }
        }
    }

    /**
     * Decorates a kit item with a slot label and a drag-and-drop hint and places it on the grid;
     * the grid positions match getKitItemSlot, so a cell and its kit slot map both ways.
     */
    private VirtualItem prepareItem(int slot, ItemStack item) {
        ItemBuilder builder = ItemBuilder.of(item);
        if(slot == 41) {
            builder.setDisplayName(builder.getDisplayName() + " §8(Extra Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(8, 1);
        }

        // Armor goes on row one from column 2, so boots (37) land at x=2 and the helmet (40) at
        // x=5.
        if(slot >= 37 && slot <= 40) {
            String armorDisplay = getSlotArmorDisplay(slot);
            builder.setDisplayName(String.format("%s §8(%s Slot)", builder.getDisplayName(), armorDisplay));
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(2 + (slot - 37), 1);
        }

        if(slot >= 28 && slot <= 36) {
            builder.setDisplayName(builder.getDisplayName() + " §8(Content Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            // ((slot - 1) % 9) + 1 gives the column in the row; for example slot 30 gives 29 % 9 =
            // 2, so column 3 on row four.
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9) + 1, 4);
        }

        if(slot >= 19 && slot <= 27) {
            builder.setDisplayName(builder.getDisplayName() + " §8(Content Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9) + 1, 3);
        }

        if(slot >= 10 && slot <= 18) {
            builder.setDisplayName(builder.getDisplayName() + " §8(Content Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9) + 1, 2);
        }

        if(slot >= 1 && slot <= 9) {
            builder.setDisplayName(builder.getDisplayName() + " §8(Hotbar Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(slot, 5);
        }
        return null;
    }

    /**
     * Draws a placeholder pane for a slot with no kit item: orange for the extra slot, light blue
     * for armor, light gray for storage and hotbar, at the same cell prepareItem would use.
     */
    private VirtualItem prepareEmpty(int slot) {
        if(slot == 41) {
            ItemBuilder builder = ItemBuilder.of(XMaterial.ORANGE_STAINED_GLASS_PANE);
            builder.setDisplayName("§7Empty §8(Extra Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(8, 1);
        }

        if(slot >= 37 && slot <= 40) {
            String armorDisplay = getSlotArmorDisplay(slot);
            ItemBuilder builder = ItemBuilder.of(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE);
            builder.setDisplayName(String.format("§7Empty §8(%s Slot)", armorDisplay));
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(2 + (slot - 37), 1);
        }

        if(slot >= 28 && slot <= 36) {
            ItemBuilder builder = ItemBuilder.of(XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE);
            builder.setDisplayName("§7Empty §8(Content Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9) + 1, 4);
        }

        if(slot >= 19 && slot <= 27) {
            ItemBuilder builder = ItemBuilder.of(XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE);
            builder.setDisplayName("§7Empty §8(Content Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9) + 1, 3);
        }

        if(slot >= 10 && slot <= 18) {
            ItemBuilder builder = ItemBuilder.of(XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE);
            builder.setDisplayName("§7Empty §8(Content Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9) + 1, 2);
        }

        if(slot >= 1 && slot <= 9) {
            ItemBuilder builder = ItemBuilder.of(XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE);
            builder.setDisplayName("§7Empty §8(Hotbar Slot)");
            builder.addLoreLines("", "§6Drag & Drop: §eReplace item.");
            return VirtualItem.from(builder).withSlot(slot, 5);
        }
        return null;
    }

    /**
     * Names the armor piece for kit slots 37 to 40 and returns null for any other slot.
     */
    public String getSlotArmorDisplay(int slot) {
        switch (slot) {
            case 37:
                return "Boots";
            case 38:
                return "Leggings";
            case 39:
                return "Chestplate";
            case 40:
                return "Helmet";
            default:
                return null;
        }
    }

    @Override
    public void onClick(ClickViewContext context) {
        // Turns the raw slot into an (x, y) pair on the same column and row grid used by setSlot
        // in onRender.
        int[] xy = com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil.getXYPosition(context.getRawSlot());
        int kitItemSlot = getKitItemSlot(xy[0], xy[1]);
        // Clicks outside the editor's top inventory are left to the normal inventory behaviour;
        // onPrepare keeps those clicks uncancelled.
        if (context.getClickedInventory() != context.getViewer().getOpenInventory().getTopInventory())
            return;
        // Filler cells and row-six buttons have no kit slot (-1), so they are ignored here.
        if(kitItemSlot < 0)
            return;

        PremadeKitLoadout.KitItem item = kit.getItemBySlot(kitItemSlot);
        if (context.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            // Handle shift-click separately from swap/place logic.
            PlayerInventory inventory = context.getViewer().getInventory();
            // The shift-click does nothing if the player has no free inventory slot or the clicked
            // slot holds no kit item.
            int slot = inventory.firstEmpty();
            if (slot == -1 || item == null) {
                return;
            }
            context.setCancelled(true);
            kit.getItems().remove(item);
            inventory.addItem(item.getItem().clone());
            // The item is taken out of the kit, so a copy goes to the player and the cell switches
            // to its empty placeholder.
            context.setCurrentItem(prepareEmpty(kitItemSlot).getItem());
        } else if (!isEmpty(context.getCursor())) {
            // Cursor holds an item, so we either place or swap it.
            ItemStack cursor = context.getCursor().clone();
            if (context.isRightClick()) {
                // Right-click on an empty slot places exactly one item and takes one off the
                // cursor.
                if (item == null) {
                    ItemStack placedItem = cursor.clone();
                    placedItem.setAmount(1);
                    kit.getItems().add(new PremadeKitLoadout.KitItem(kitItemSlot, placedItem));
                    context.setCurrentItem(prepareItem(kitItemSlot, placedItem).getItem());
                    context.setCursor(decrementCursor(cursor));
                    return;
                }

                // Right-click on a matching stack adds one item only while it is below the max
                // stack size; a full or different stack falls through to the swap below.
                if (item.getItem().isSimilar(cursor)
                        && item.getItem().getAmount() < item.getItem().getMaxStackSize()) {
                    // Stack one cursor item onto the existing kit item.
                    item.getItem().setAmount(item.getItem().getAmount() + 1);
                    context.setCurrentItem(prepareItem(kitItemSlot, item.getItem()).getItem());
                    context.setCursor(decrementCursor(cursor));
                    return;
                }
            }

            // Air is the default so that placing into an empty slot leaves the cursor empty.
            ItemStack previousItem = new ItemStack(Material.AIR);
            if (item != null) {
                // Swap the existing kit item with the cursor content.
                previousItem = item.getItem().clone();
                // The whole cursor stack replaces the kit item, and the old item goes onto the
                // cursor.
                item.setItem(cursor);
            } else {
                kit.getItems().add(new PremadeKitLoadout.KitItem(kitItemSlot, cursor));
            }
            context.setCurrentItem(prepareItem(kitItemSlot, cursor).getItem());
            context.setCursor(previousItem);
        } else {
            // Cursor is empty, so this click is picking up kit items.
            if (item == null) {
                // A click on an empty slot with an empty cursor changes nothing and only redraws
                // the view.
                context.getContainerView().updateView();
                return;
            }
            if (context.isRightClick() && item.getItem().getAmount() > 1) {
                // Split the stack like a vanilla right-click pick-up.
                ItemStack splitItem = item.getItem().clone();
                // The cursor gets the larger half, rounded up: 5 items give 3 to the cursor and
                // leave 2 in the slot, and 2 items give 1 and 1.
                int splitAmount = (splitItem.getAmount() + 1) / 2;
                splitItem.setAmount(splitAmount);
                item.getItem().setAmount(item.getItem().getAmount() - splitAmount);
                context.setCurrentItem(prepareItem(kitItemSlot, item.getItem()).getItem());
                context.setCursor(splitItem);
                return;
            }
            // Full pick-up moves the item onto the cursor and clears the slot.
            kit.getItems().remove(item);
            // The item object is already removed from the kit, so its stack is cloned onto the
            // cursor after the slot shows as empty.
            context.setCurrentItem(prepareEmpty(kitItemSlot).getItem());
            context.setCursor(item.getItem().clone());
        }
    }

    @Override
    public void onClose(CloseViewContext context) {
        try {
            KitsManager manager = Duels.getKitsManager();

            // A kit not yet registered is registered and saved; a known kit is saved. Any
            // exception is reported to the viewer through Translations instead of being thrown out
            // of the close handler.
            if(!kit.isRegistered()) {
                manager.registerKit(kit, true);
            } else {
                manager.saveKit(kit);
            }
        } catch (Exception e) {
            Player player = context.getViewer();
            Translations.error(player, e);
        }
    }

    /**
     * Inverse of the placement in prepareItem: row 1 gives 41 at x=8 and 37-40 at x=2..5, rows 2-4
     * give 10-18, 19-27 and 28-36, row 5 gives 1-9, and every other cell gives -1; for example
     * (3,4) gives 30.
     */
    private int getKitItemSlot(int x, int y) {
        if(y == 1) {
            if(x == 8)
                return 41;
            return x >= 2 && x <= 5 ? ((x - 2) + 37) : -1;
        } else if(y == 2) {
            return (x - 1) + 10;
        } else if(y == 3) {
            return (x - 1) + 19;
        } else if(y == 4) {
            return (x - 1) + 28;
        } else if(y == 5) {
            return x;
        }
        return -1;
    }

    private boolean isEmpty(ItemStack item) {
        // A null stack and an air stack both count as an empty cursor.
        return item == null || item.getType() == Material.AIR;
    }

    /**
     * Takes one item off the cursor copy it is given and returns that copy, or air when one item
     * or fewer is left.
     */
    private ItemStack decrementCursor(ItemStack item) {
        if (item.getAmount() <= 1) {
            return new ItemStack(Material.AIR);
        }
        item.setAmount(item.getAmount() - 1);
        return item;
    }

    private void openKitLinkSelector(org.bukkit.entity.Player viewer,
                                     Consumer<InventoryClickEvent> backConsumer) {
        // The selector is only for editors opened with a linked loadout.
        if (linkedLoadout == null) {
            return;
        }
        List<SelectOptionMenu.OptionItem<Kit>> options = new ArrayList<>();
        for (Kit availableKit : Duels.getKitsManager().getKits()) {
            // Kit ids are compared ignoring case, and that kit's lore is marked as the current
            // selection.
            boolean selected = availableKit.getIdentifier().equalsIgnoreCase(linkedLoadout.getKitId());
            List<String> lore = Lists.newArrayList(
                    "§7Link this mode loadout to this kit.",
                    "",
                    selected ? "§aCurrently selected" : "§6Left-Click: §eSelect kit."
            );
            options.add(new SelectOptionMenu.OptionItem<>(
                    availableKit,
                    availableKit.getDisplayIcon(),
                    String.format("§a%s §7(Id: %s)", r(availableKit.getDisplayName()), availableKit.getIdentifier()),
                    lore
            ));
        }
        SelectOptionMenu<Kit> menu = new SelectOptionMenu<>(
                PhoenixDuels.getLegacyInstance(),
                "Kit Selector",
                options,
                selectedKit -> {
                    // The loadout's kit id changes first, then the editor moves to the selected
                    // kit, so the next render and the save on close use it.
                    linkedLoadout.setKitId(selectedKit.getIdentifier());
                    this.kit = selectedKit;
                    if (onLinkedKitChange != null) {
                        onLinkedKitChange.run();
                    }
                }
        );
        menu.setBackConsumer(backConsumer);
        menu.open(viewer);
    }

    @Getter
    public static class KitItemsEditorMenuConfiguration extends ContainerConfiguration {
        @ConfigField(path = "filler.material")
        protected ComplexMaterial fillerMaterial;
        @ConfigField(path = "filler.display-name")
        protected String fillerDisplayName;

        @ConfigField(path = "go-back")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration goBackItem;
        @ConfigField(path = "linked-kit")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration linkedKitItem;
        @ConfigField(path = "clear-all-items")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration clearAllItemsItem;
        @ConfigField(path = "import-from-inventory")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration importFromInventoryItem;

        public KitItemsEditorMenuConfiguration() {
            // Defaults: six rows to fit the filler and button rows around the four item rows, with
            // refresh disabled.
            settings.setType("KIT_ITEMS_EDITOR");
            settings.setTitle("Kit Items Editor");
            settings.setRows(6);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            fillerMaterial = new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE);
            fillerDisplayName = "&2";

            goBackItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(SlotCompound.from(5, 6), new ComplexMaterial(XMaterial.FEATHER), 1, 0, "", false, "&6Go Back", Lists.newArrayList());
            // The linked-kit and import buttons share cell (3,6); onRender shows only one of them,
            // chosen by whether a linked loadout exists.
            linkedKitItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(SlotCompound.from(3, 6), new ComplexMaterial(XMaterial.NAME_TAG), 1, 0, "", false, "&aLinked Kit", Lists.newArrayList(
                    "&7Current: &e%linked-kit%",
                    "",
                    "&6Left-Click: &eChange linked kit."
            ));
            clearAllItemsItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(SlotCompound.from(7, 6), new ComplexMaterial(XMaterial.BARRIER), 1, 0, "", false, "&cClear All Items", Lists.newArrayList(
                    "",
                    "&6Left-Click: &eRemove every kit item."
            ));
            importFromInventoryItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(SlotCompound.from(3, 6), new ComplexMaterial(XMaterial.HOPPER), 1, 0, "", false, "&aImport from Inventory", Lists.newArrayList(
                    "",
                    "&6Left-Click: &eMirror your inventory"
            ));
        }

        @Override
        public KitItemsEditorMenuConfiguration clone() {
            // Returns a new configuration with the constructor defaults above.
            return new KitItemsEditorMenuConfiguration();
        }
    }

}
