/*
 * Edits a single mode category: its identifier, its display item, deleting it, and the list of
 * modes it contains. Every change is made directly on the shared ModeCategory object and is then
 * saved for all categories through the modes manager's saveModeCategories. The member list
 * resolves the category's stored mode identifiers into registered modes. A shift left click on a
 * member removes it from the category, and a plain left click opens that mode's editor with this
 * layout as its parent. Deleting asks for confirmation first and then returns to the parent
 * layout.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorModeCategoryLayout extends EditorFacade.EditorLayout {
    /**
     * The category being edited. The components below change it in place, so other holders of the
     * same object see the edits.
     */
    private final ModeCategory category;

    private class MembersListComponent extends SimplePaginatedList<Mode> {

        public MembersListComponent() {
            super(SlotCompound.fromGrid(10, 3, 7), new PagingData(PaginationSettings.ItemsAlign.LEFT, InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)),
                    view -> EditorModeCategoryLayout.this.resolveMembers());
            setOnItemRender((context, index, display, mode) ->
                    display.withItem(mode.getDisplayIcon())
                            .withFlag(Constants.ITEM_FLAGS)
                            .withDisplayName(String.format("§a%s §7(Id: %s)", mode.getDisplayName(), mode.getIdentifier()))
                            .withLore(LoreBuilder.builder(EditorModeCategoryLayout.this)
                                    .description("§7By clicking here you will be", "§7able to configure this arena mode.")
                                    .actions(
                                            ClickAction.NAVIGATE,
                                            ClickAction.REMOVE(ClickAction.ClickType.SHIFT_LEFT, Translatable.key("labels.from-category"))
                                    )
                                    .build()
                            )
            );
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, Mode mode) {
            Player player = context.getViewer();

            try {
                // This test comes before the plain left-click branch, because a shift left click
                // also counts as a left click and would otherwise open the mode editor.
                if(context.isLeftClick() && context.isShiftClick()) {
                    // Only the identifier is taken out of the category; the mode itself stays
                    // registered.
                    category.getModeIdentifiers().remove(mode.getIdentifier());
                    Duels.getModesManager().saveModeCategories();
                    // Redraws the view so the removed mode no longer appears in the list.
                    context.getContainerView().updateView();
                    return;
                }
                if(context.isLeftClick()) {
                    new EditorArenaModeLayout(mode, EditorModeCategoryLayout.this).open(player);
                }
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }
    }

    public EditorModeCategoryLayout(ModeCategory category, EditorFacade.EditorLayout parent) {
        super("Editor > Modes > Category", parent);
        this.category = category;
    }

    /**
     * Turns stored identifiers into modes and drops any identifier with no registered mode. For
     * example, with ids [a, b] where only a is registered, the result is [mode a], while b stays
     * stored in the category.
     */
    private List<Mode> resolveMembers() {
        return category.getModeIdentifiers().stream()
                .map(id -> Duels.getModesManager().getModeOrNull(id))
                .filter(java.util.Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view, new EditableString(SlotCompound.from(2, 6), createData(Material.NAME_TAG,
                Translatable.key("editor.modes.category.identifier.title"),
                Translatable.key("editor.modes.category.identifier.description")),
                category.getIdentifier())
                .addModifier(input -> {
                    // Input that is empty or made only of spaces fails here, for example "   ".
                    // Input with any space fails in the next branch, for example "my id".
                    if (input.replace(" ", "").isEmpty()) {
                        throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);
                    } else if (input.contains(" ")) {
                        throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);
                    }

                    // Normalizing before the duplicate check means the check compares the same
                    // form that will be stored.
                    String normalized = ObjectModifiers.ID_NORMALIZER.process(input);

                    // containsCategoryById skips this category itself, so saving its current
                    // identifier again is not reported as a duplicate.
                    if (containsCategoryById(normalized)) {
                        throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);
                    }
                    return normalized;
                })
                .setOnValueChange(value -> {
                    // The new identifier is set on the category before saving, so a failed save
                    // still leaves the change in memory.
                    category.setIdentifier(value);
                    save(view);
                })
                .setFixedPosition(true));

        addComponent(view, new NavigableComponent(SlotCompound.from(3, 6), createData(
                ItemBuilder.of(category.getDisplay()).addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.modes.category.display.title"),
                Translatable.key("editor.modes.category.display.description")),
                new EditorModeCategoryDisplayLayout(category, this))
                .setFixedPosition(true));

        addComponent(view, createComponent(SlotCompound.from(8, 6),
                createData(Material.BARRIER, Translatable.key("editor.modes.category.delete.title"),
                        Translatable.key("editor.modes.category.delete.description")),
                Lists.newArrayList(ClickAction.REMOVE(ClickAction.ClickType.LEFT, Translatable.key("labels.category"))),
                click -> {
                    Player player = click.getViewer();
                    // A category that is no longer registered has nothing to delete, so the viewer
                    // simply goes back to the parent layout.
                    if (!category.isRegistered()) {
                        getParent().open(player);
                        return;
                    }
                    // Confirming unregisters the category, closes the inventory and opens the
                    // parent layout. Cancelling reopens this layout.
                    ConfirmationMenu confirmation = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                            "Do you want to delete this category?", () -> {
                        try {
                            Duels.getModesManager().unregisterModeCategory(category);
                            Translations.send(player, "§aCategory deleted successfully.");
                            player.closeInventory();
                            getParent().open(player);
                        } catch (Exception e) {
                            Translations.error(player, e);
                        }
                    }, () -> open(player));
                    confirmation.open(player);
                }
            )
            .setFixedPosition(true));

        // The list component is stored in the view's metadata under a fixed key, so later prepares
        // of the same view reuse that instance and do not build a new one.
        addComponent(view, view.computeMetadataIfAbsent("category-members-list", MembersListComponent::new));
    }

    private void save(ContainerView view) {
        Player player = view.getViewer();
        // Save errors are reported to the viewer and not thrown again, so the caller carries on as
        // if the save had worked.
        try {
            Duels.getModesManager().saveModeCategories();
        } catch (Exception exception) {
            Translations.error(player, exception);
        }
    }

    private boolean containsCategoryById(String identifier) {
        // Other categories are told apart by reference (!=), not by identifier, and identifiers
        // are compared with case-sensitive equals.
        return Duels.getModesManager().getModeCategories().stream()
                .filter(category1 -> category1 != category)
                .anyMatch(category1 -> category1.getIdentifier().equals(identifier));
    }
}
