/*
 * Builds the main editor screen for a single kit, with slots for identifier, display, items,
 * custom layouts, permission requirement and deletion. Every edit mutates the Kit instance held
 * here and is saved at once through KitFacade.saveKit with the current view. The display layout
 * and the items menu receive this layout as their parent so they can lead back here. Deletion goes
 * through a confirmation menu; on success the player goes back to this layout's parent, and on
 * cancel this layout reopens.
 */
package com.norsavo.phoenixduels.editor.layouts.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.KitFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.limbo.components.PermissionComponent;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.registry.menus.kit.KitItemsEditorMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorKitLayout extends EditorFacade.EditorLayout {
    private final Kit kit;

    public EditorKitLayout(Kit kit, EditorFacade.EditorLayout parent) {
        // The title is formatted once from the identifier at construction, so renaming the kit
        // does not change the title of this instance.
        super(Translatable.literal(String.format("Editor > Edit %s Kit", kit.getIdentifier())), parent);
        this.kit = kit;
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view,
            new EditableString(SlotCompound.from(2, 2), createData(XMaterial.NAME_TAG,
                    Translatable.literal("§aIdentifier"), Translatable.literal(Lists.newArrayList("§7The unique identifier for this kit."))),
                    kit.getIdentifier())
                    .addModifier(input -> {
                        // Spaces are stripped before the length test, so an all-space input such
                        // as "   " counts as empty and reports invalid-input, not no-spaces.
                        if (input.replace(" ", "").length() == 0)
                            throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);

                        if (input.contains(" "))
                            throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);

                        String normalized = ObjectModifiers.ID_NORMALIZER.process(input);

                        // The lookup uses the normalized form, so two inputs that normalize alike
                        // collide. Re-entering the identifier this kit is registered under is also
                        // found here and rejected as in use.
                        if (Duels.getKitsManager().getKitOrNull(normalized) != null)
                            throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);

                        return normalized;
                    })
                    .setOnValueChange(value -> {
                        kit.setIdentifier(value);
                        KitFacade.saveKit(kit, view);
                    })
        );

        // The icon is built from the kit's display icon when this screen is prepared; clicking
        // opens the display sub-screen with this layout as parent.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(3, 2),
                createData(ItemBuilder.of(kit.getDisplayIcon()).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.literal("§aDisplay"), Translatable.literal(Lists.newArrayList("§7By clicking here you will be", "§7able to edit the kit's display", "§7name and item."))),
                new EditorKitDisplayLayout(kit, this)
        ));

        this.addComponent(view, createComponent(
                SlotCompound.from(5, 2),
                createData(XMaterial.CHEST,
                        Translatable.literal("§aKit Items"),
                        Translatable.literal(Lists.newArrayList(
                                "§7By clicking here you will be",
                                "§7able to edit the kit items.",
                                "",
                                String.format("§7Items: §e%d", kit.getItems().size())))),
                Lists.newArrayList(
                        ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit items"),
                        ClickAction.legacy(ClickAction.ClickType.SHIFT_RIGHT, "Set kit with inventory")),
                context -> {
                    // Shift plus right click replaces the kit's items with a snapshot of the
                    // viewer's inventory; any other click falls through to the items editor menu.
                    if(context.isShiftClick() && context.isRightClick()) {
                        // Clearing first makes the snapshot replace the old items instead of being
                        // appended to them.
                        kit.getItems().clear();
                        ItemStack[] items = InventoryUtil.getPlayerInventory(context.getViewer().getInventory());
                        for (int i = 0; i < items.length; i++) {
                            ItemStack item = items[i];
                            // Empty inventory slots produce no kit item, so the list holds only
                            // occupied slots.
                            if (item == null) continue;

                            // Kit item slots are 1-based
                            int slot = i + 1;
                            kit.getItems().add(new PremadeKitLoadout.KitItem(slot, item.clone()));
                        }
                        context.getViewer().sendMessage("§aKit has been set successfully.");
                        context.getContainerView().updateView();
                        KitFacade.saveKit(kit, view);
                        return;
                    }

                    // The menu configuration is fetched by key from the registry and cast; this
                    // layout is passed in as the menu's parent.
                    new KitItemsEditorMenu((KitItemsEditorMenu.KitItemsEditorMenuConfiguration) MenuRegistry.getInstance().getConfiguration("kit_items_editor"), this, kit)
                            .open(context.getViewer());
                }
            ));

        // Custom kit layouts are locked on every edition except PREMIUM.
        boolean customLayoutsLocked = Duels.getEdition() != Edition.PREMIUM;
        EditableBoolean customLayoutsToggle = new EditableBoolean(SlotCompound.from(7, 2),
                createData(XMaterial.ARMOR_STAND,
                        Translatable.literal("§aCustom Kit Layouts"), Translatable.literal(Lists.newArrayList("§7Allow players to customize", "§7their kit layout for this kit."))),
                label("enabled"), !customLayoutsLocked && kit.isAllowedCustomKitLayouts());
        customLayoutsToggle.setOnValueChange(value -> {
            // The handler refuses changes while locked, in addition to the component lock set
            // below.
            if(customLayoutsLocked) return;
            kit.setAllowedCustomKitLayouts(value);
            KitFacade.saveKit(kit, view);
        });
        if(customLayoutsLocked) {
            customLayoutsToggle.addWarning(Translatable.key("plans.unlock-premium"));
            customLayoutsToggle.addWarning(Translatable.key("plans.upgrade-at"));
            // The lock predicate ignores its argument and always returns true.
            customLayoutsToggle.setLocked(__ -> true);
        }
        this.addComponent(view, customLayoutsToggle);

        this.addComponent(view,
                preparePermissionRequirement(view));

        this.addComponent(view, prepareDeleteComponent(view));
    }

    private DisplayableComponent preparePermissionRequirement(ContainerView view) {
        // The permission component holds two editable values, the requirement flag and the
        // permission string, and each saves the kit on its own when changed.
        PermissionComponent editable = new PermissionComponent(view,
            SlotCompound.from(8, 2),
                createData(XMaterial.OAK_FENCE,
                        "Permission Requirement", "By clicking here you will set", "the permission a player must have", "to use the kit editor for this kit."),
                kit.isPermissionRequired(),
                kit.getPermission());
        editable.getRequirement().setOnValueChange(value -> {
            kit.setPermissionRequired(value);
            KitFacade.saveKit(kit, view);
        });
        editable.getPermission().setOnValueChange(value -> {
            kit.setPermission(value);
            KitFacade.saveKit(kit, view);
        });
        return editable;
    }

    private DisplayableComponent prepareDeleteComponent(ContainerView view) {
        return createComponent(SlotCompound.from(7, 4),
                createData(XMaterial.BARRIER,
                        Translatable.literal("§cDelete Kit"), Translatable.literal(Lists.newArrayList("§7By clicking here you will", "§7delete this kit permanently."))),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Delete kit")),
                context -> {
                    // The player is taken from the view captured when the screen was prepared, not
                    // from the click context.
                    Player player = view.getViewer();

                    // A kit that is not registered needs no confirmation; the player is sent
                    // straight back to the parent and nothing is removed.
                    if(!kit.isRegistered()) {
                        getParent().open(player);
                        return;
                    }

                    ConfirmationMenu confirmation = new ConfirmationMenu(
                            (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                            "Do you want to delete this kit?",
                            () -> {
                                // Runs only on confirmation. Once unregisterKit returns, the
                                // player is told, the inventory is closed and the parent layout
                                // opens.
                                KitsManager manager = Duels.getKitsManager();
                                try {
                                    manager.unregisterKit(kit, true);
                                    Translations.send(player, "§aKit deleted successfully.");
                                    player.closeInventory();
                                    getParent().open(player);
                                } catch (Exception e) {
                                    // On any exception the error goes to the player and the parent
                                    // is not opened.
                                    Translations.error(player, e);
                                }
                            },
                            () -> open(player));
                    confirmation.open(player);
                })
                .setFixedPosition(true);
    }
}
