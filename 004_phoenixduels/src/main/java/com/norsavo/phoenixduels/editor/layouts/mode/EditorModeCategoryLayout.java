/*
 * Builds the editor screen for one mode category: an identifier field, a link to the display
 * sub-editor, a delete button guarded by a confirmation menu, and a paginated list of the
 * category's member modes. Edits change the held ModeCategory object in place and then save every
 * category through the modes manager. Failures during saving or deleting are sent to the viewing
 * player as errors rather than thrown. The member list is built from the category's stored mode
 * identifiers, resolved through the modes manager.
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
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class EditorModeCategoryLayout extends EditorFacade.EditorLayout {

    private final ModeCategory category;

    public EditorModeCategoryLayout(ModeCategory category, EditorFacade.EditorLayout parent) {
        super("Editor > Modes > Category", parent);
        this.category = category;
    }

    /**
     * Looks up each stored identifier in the modes manager and keeps only the ones that resolve.
     * An identifier with no registered mode stays in the category but never appears in the list.
     * The list can therefore be shorter than getModeIdentifiers().
     */
    private List<Mode> resolveMembers() {
        return this.category.getModeIdentifiers().stream()
                .map(id -> Duels.getModesManager().getModeOrNull(id))
                .filter(mode -> mode != null)
                .collect(Collectors.toList());
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new EditableString(SlotCompound.from(2,6), createData(
                XMaterial.NAME_TAG,
                Translatable.key("editor.modes.category.identifier.title"),
                Translatable.key("editor.modes.category.identifier.description")),
                this.category.getIdentifier())
                .addModifier(input -> {
                    // Rejects input that is empty or made only of spaces: "   " becomes "" once
                    // spaces are removed. Only the first translated line becomes the error
                    // message.
                    if (input.replace(" ", "").isEmpty()) {
                        throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);
                    }

                    // Input with spaces, such as "my mode", is refused rather than stripped, so
                    // the stored identifier is never a silently altered version of what was typed.
                    if (input.contains(" ")) {
                        throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);
                    }

                    // Normalizing before the duplicate check compares the value that will actually
                    // be stored, not the raw text.
                    String normalized = ObjectModifiers.ID_NORMALIZER.process(input);

                    // The category being edited is left out of the check, so entering its current
                    // identifier again is accepted.
                    if(containsCategoryById(normalized)) {
                        throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);
                    }

                    return normalized;
                })
                .setOnValueChange(value -> {
                    // The identifier is changed on the same object the manager holds. save then
                    // writes all categories, not only this one.
                    this.category.setIdentifier(value);

                    save(view);
                }).setFixedPosition(true));

        // Configure display item
        addComponent(view, new NavigableComponent(SlotCompound.from(3,6), createData(
                ItemBuilder.of(this.category.getDisplay()).addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.modes.category.display.title"),
                Translatable.key("editor.modes.category.display.description")),
                new EditorModeCategoryDisplayLayout(this.category, this)).setFixedPosition(true));

        // Delete category
        addComponent(view, createComponent(SlotCompound.from(8,6), createData(
                XMaterial.BARRIER,
                Translatable.key("editor.modes.category.delete.title"),
                Translatable.key("editor.modes.category.delete.description")), Lists.newArrayList(ClickAction.REMOVE(ClickAction.ClickType.LEFT,
                        Translatable.literal("Category"))), click -> {
            Player player = click.getViewer();

            // A category that is not registered has nothing to unregister, so the click just
            // returns to the parent screen.
            if(!this.category.isRegistered()) {
                getParent().open(player);
                return;
            }

            // The first callback unregisters the category and returns to the parent screen. The
            // second callback reopens this editor. Errors from unregistering are reported to the
            // player, and the menu is left as it is.
            ConfirmationMenu confirmation = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                    "Do you want to delete this category?", () -> {
                try {
                    Duels.getModesManager().unregisterModeCategory(this.category);

                    Translations.send(player, "§aCategory deleted successfully.");
                    player.closeInventory();
                    getParent().open(player);
                }catch (Exception e) {
                    Translations.error(player, e);
                }
            }, () -> {
                open(player);
            });
            confirmation.open(player);
        }).setFixedPosition(true));

        // Members paginated list
        addComponent(view, view.computeMetadataIfAbsent("category-members-list", () -> new MembersListComponent()));
    }

    /**
     * Saves every mode category through the manager. Any exception goes to the viewer as an error
     * message, so the edit stays in memory even if writing it fails.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            Duels.getModesManager().saveModeCategories();
        }catch (Exception e) {
            Translations.error(player, e);
        }
    }

    /**
     * Compares by reference to skip the category itself. Every other category's identifier is
     * checked for an exact, case-sensitive match.
     */
    private boolean containsCategoryById(String identifier) {
        return Duels.getModesManager().getModeCategories().stream()
                .filter(c -> c != this.category)
                .anyMatch(c -> c.getIdentifier().equals(identifier));
    }

    /**
     * Paginated list of the category's member modes. Each entry shows the mode's icon, its name
     * and its identifier, plus the actions for opening or removing it.
     */
    private class MembersListComponent extends SimplePaginatedList<Mode> {

        public MembersListComponent() {
            // Contents are supplied by resolveMembers rather than a fixed list, so a removal shows
            // up once the view is updated.
            super(SlotCompound.fromGrid(10, 3, 7), new PagingData(PaginationSettings.ItemsAlign.LEFT, InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)), view -> resolveMembers());
            setOnItemRender((context, index, display, mode) -> display.withItem(mode.getDisplayIcon())
                        .withFlag(Constants.ITEM_FLAGS)
                        .withDisplayName("§a" + mode.getDisplayName() + " §7(Id: " + mode.getIdentifier() + ")")
                        .withLore(LoreBuilder.builder(EditorModeCategoryLayout.this)
                                .description(
                                "§7By clicking here you will be",
                                "§7able to configure this arena mode.")
                                .actions(ClickAction.NAVIGATE,
                                        ClickAction.REMOVE(ClickAction.ClickType.SHIFT_LEFT, Translatable.literal("from category")))
                                .build()));
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, Mode mode) {
            Player player = context.getViewer();

            try {
                // Shift plus left click removes only the mode's identifier from this category; the
                // mode itself stays registered. All categories are then saved and the view is
                // redrawn. Other click types do nothing.
                if (context.isLeftClick() && context.isShiftClick()) { // Remove but not delete
                    category.getModeIdentifiers().remove(mode.getIdentifier());

                    Duels.getModesManager().saveModeCategories();
                    context.getContainerView().updateView();
                } else if(context.isLeftClick()) { // Navigate to the mode
                    // A plain left click opens the mode's editor with this layout as its parent,
                    // so going back returns here.
                    new EditorArenaModeLayout(mode, EditorModeCategoryLayout.this).open(player);
                }
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }
    }
}
