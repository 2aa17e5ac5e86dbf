/*
 * Builds the mode editor screen: a paginated list of modes and mode categories, plus two toggles
 * that switch what clicking the list does. The list component is fetched from or created in the
 * view's metadata under "modes-list", and it holds the reordering and grouping flags and a pending
 * selection. The toggles read those flags for their initial values and write back through the
 * list's setters. In normal mode a click opens a child editor for the category or mode. In
 * reordering or grouping mode, clicks work in pairs: the first stores a selection, and the second
 * swaps sort orders or builds or extends a category.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.mode.EditorArenaModeLayout;
import com.norsavo.phoenixduels.editor.layouts.mode.EditorModeCategoryLayout;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.managers.modes.ModeSelectionEntry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import lombok.Getter;

import org.bukkit.entity.Player;

public class EditorModesLayout extends EditorFacade.EditorLayout {

    public EditorModesLayout(EditorFacade.EditorLayout parent) {
        super("Editor > Modes", parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Both toggles below are bound to this instance, so the toggles and the list share the
        // same flags and selection.
        ModesListComponent modesList = view.computeMetadataIfAbsent("modes-list", ModesListComponent::new);
        this.addComponent(view, modesList);
        // When this toggle changes, setReordering also turns grouping off and drops any pending
        // selection. The grouping toggle's own displayed value is not refreshed by this code.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(2, 6),
                createData(XMaterial.REPEATER,
                        Translatable.literal("§aReordering"),
                        Translatable.literal(Lists.newArrayList(
                                "§7By clicking here you can sort",
                                "§7the modes in the order you want."
                        ))
                ), label("enabled"), modesList.isReordering()
        ).setOnValueChange(modesList::setReordering).setFixedPosition(true));
        // Grouping is available only in the premium edition. When it is locked, the toggle starts
        // as false whatever the list's flag is, shows two upgrade warnings, and its lock predicate
        // returns true for every input.
        boolean groupingLocked = Duels.getEdition() != Edition.PREMIUM;
        EditableBoolean groupingToggle = new EditableBoolean(SlotCompound.from(3, 6),
                createData(XMaterial.CHEST,
                        Translatable.key("editor.modes.grouping.title"),
                        Translatable.key("editor.modes.grouping.description")
                ), label("enabled"), !groupingLocked && modesList.isGrouping());
        groupingToggle.setOnValueChange(modesList::setGrouping);
        groupingToggle.setFixedPosition(true);
        if (groupingLocked) {
            groupingToggle.addWarning(Translatable.key("plans.unlock-premium"));
            groupingToggle.addWarning(Translatable.key("plans.upgrade-at"));
            groupingToggle.setLocked((ignored) -> true);
        }
        this.addComponent(view, groupingToggle);
    }

    private ModesManager getModesManager() {
        return Duels.getModesManager();
    }

    /**
     * List of mode selection entries with three click modes: normal, reordering and grouping. The
     * two setters keep reordering and grouping from both being true. currentSelection holds the
     * first half of a two-click action.
     */
    private class ModesListComponent extends SimplePaginatedList<ModeSelectionEntry> {

        @Getter
        private boolean reordering;

        @Getter
        private boolean grouping;

        /**
         * Switching mode in either direction discards a half-finished pick, so a selection made
         * under one mode is never consumed by the other.
         */
        public void setReordering(boolean value) {
            this.reordering = value;
            this.currentSelection = null;
            if (value) this.grouping = false;
        }

        public void setGrouping(boolean value) {
            this.grouping = value;
            this.currentSelection = null;
            if (value) this.reordering = false;
        }

        @Getter
        private ModeSelectionEntry currentSelection;

        /**
         * The entry supplier rebuilds the entries from the registered modes on each call, so saved
         * changes appear after updateView.
         */
        public ModesListComponent() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)),
                    (v) -> getModesManager().buildSelectionEntries(getModesManager().getRegisteredModes(), false)
            );
            // Whatever the entry is, the selected one is drawn as a yellow "Selected" pane instead
            // of its real icon.
            this.setOnItemRender((context, index, display, entry) -> {
                if (entry.equals(currentSelection)) {
                    display.withMaterial(XMaterial.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName("§eSelected");
                    return;
                }

                // A category tile shows its display name and identifier, with the number of mode
                // identifiers it lists as the "Modes" attribute.
                if (entry.isCategory()) {
                    ModeCategory category = entry.getCategory();
                    display.withItem(category.getDisplay())
                            .withFlag(Constants.ITEM_FLAGS)
                            .withDisplayName(String.format("§b%s §7(Id: %s)",
                                    ItemBuilder.of(category.getDisplay()).getDisplayName(),
                                    category.getIdentifier()
                            ))
                            .withLore(
                                    LoreBuilder.builder(EditorModesLayout.this)
                                            .description(Translatable.key("editor.modes.category.tile-description"))
                                            .attribute(Translatable.literal("Modes"), category.getModeIdentifiers().size())
                                            .actions(ClickAction.NAVIGATE)
                                            .build()
                            );
                    return;
                }

                // A mode tile shows its icon, name and identifier, with the count of arenas
                // MatchFacade reports for it as "Maps Linked".
                Mode mode = entry.getMode();
                display.withItem(mode.getDisplayIcon())
                        .withDisplayName(String.format("§a%s §7(Id: %s)",
                                mode.getDisplayName(),
                                mode.getIdentifier())
                        )
                        .withLore(
                                LoreBuilder.builder(EditorModesLayout.this)
                                    .description(
                                            "§7By clicking here you will be",
                                            "§7able to configure this arena mode."
                                    ).attribute(Translatable.literal("Maps Linked"), MatchFacade.countAvailableArenas(mode))
                                    .actions(ClickAction.NAVIGATE)
                                    .build()
                        );
            });
            // In the lite edition the title shows the current count against a cap of 5, for
            // example "(3/5)". At 5 or more modes the lore also gets an error line.
            this.setAddItemSlot(ctx -> {
                boolean lite = Duels.getEdition() == Edition.LITE;
                int modeCount = Duels.getModesManager().countModes();
                return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                        .withDisplayName("§aAdd Mode" + (lite ? " §8(" + modeCount + "/" + 5 + ")" : ""))
                        .withLore(
                                LoreBuilder.builder(EditorModesLayout.this)
                                        .description(
                                                "§7By clicking here you will be",
                                                "§7able to create an arena mode."
                                        ).actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create mode"))
                                        .warning(() -> lite, Translatable.literal("Lite version only allows 5 modes."))
                                        .error(() -> lite && modeCount >= 5, Translatable.literal("Maximum limit reached for lite version."))
                                        .build()
                        ).whenClick(context -> {
                            // Re-reads the count at click time, because lite and modeCount were
                            // captured when the button was rendered. This makes a click that does
                            // nothing once the limit is reached.
                            if (lite && Duels.getModesManager().countModes() >= 5) return;
                            Player player = context.getViewer();
                            try {
                                // The default mode is only built here and passed to the arena mode
                                // editor, which receives this layout as its parent. Any exception
                                // is reported to the viewer.
                                Mode temp = ModeFacade.buildDefault(Duels.getModesManager(), null);
                                EditorFacade.EditorLayout layout = new EditorArenaModeLayout(temp, EditorModesLayout.this);
                                layout.open(player);
                            } catch (Exception e) {
                                Translations.error(player, e);
                            }
                        });
            });
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, ModeSelectionEntry entry) {
            Player player = context.getViewer();
            try {
                if (reordering)
                    handleReorderClick(context, entry);
                else if (grouping)
                    handleGroupingClick(context, entry);
                else if (entry.isCategory()) {
                    EditorFacade.EditorLayout layout = new EditorModeCategoryLayout(entry.getCategory(), EditorModesLayout.this);
                    layout.open(player);
                } else {
                    EditorFacade.EditorLayout layout = new EditorArenaModeLayout(entry.getMode(), EditorModesLayout.this);
                    layout.open(player);
                }
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }

        private void handleReorderClick(ClickViewContext context, ModeSelectionEntry entry) throws Exception {
            // Categories are ignored while reordering, so currentSelection here always holds a
            // mode entry.
            if (entry.isCategory()) return;
            if (currentSelection == null) {
                currentSelection = entry;
                context.getContainerView().updateView();
                return;
            }

            // The selection is cleared before the comparison, so clicking the same mode twice just
            // cancels the pick.
            Mode selectedMode = currentSelection.getMode();
            currentSelection = null;

            Mode mode = entry.getMode();

            if (!selectedMode.equals(mode)) {
                // Normalizes the set before reading the orders, then swaps the two values. For
                // example, A at 2 and B at 5 become A at 5 and B at 2. Both modes are saved, and
                // reorder is then called on the set.
                getModesManager().getModesSet().normalize();
                int firstOrder = selectedMode.getSortOrder();
                int secondOrder = mode.getSortOrder();
                selectedMode.setSortOrder(secondOrder);
                mode.setSortOrder(firstOrder);
                getModesManager().saveMode(selectedMode);
                getModesManager().saveMode(mode);
                getModesManager().getModesSet().reorder();
            }
            context.getContainerView().updateView();
        }

        /**
         * Unlike reordering, both modes and categories can be picked here. The pair of entry kinds
         * decides the action.
         */
        private void handleGroupingClick(ClickViewContext context, ModeSelectionEntry entry) throws Exception {
            if (currentSelection == null) {
                currentSelection = entry;
                context.getContainerView().updateView();
                return;
            }
            ModeSelectionEntry first = currentSelection;
            currentSelection = null;
            // Picking the same entry twice cancels without any change.
            if (first.equals(entry)) {
                context.getContainerView().updateView();
                return;
            }
            Player player = context.getViewer();
            if (first.isCategory() && entry.isCategory()) {
                player.sendMessage("§cYou cannot merge two categories together.");
            } else if (!first.isCategory() && !entry.isCategory()) {
                // Two modes form a new category only if neither one is already listed in a
                // category.
                if (getModesManager().getCategoryContaining(first.getMode().getIdentifier()) != null
                        || getModesManager().getCategoryContaining(entry.getMode().getIdentifier()) != null) {
                    player.sendMessage("§cThat mode already belongs to a category.");
                } else {
                    // The new category holds the first pick's identifier, then the second's, and
                    // is registered through the manager.
                    ModeCategory category = ModeCategory.empty();
                    category.getModeIdentifiers().add(first.getMode().getIdentifier());
                    category.getModeIdentifiers().add(entry.getMode().getIdentifier());
                    getModesManager().registerModeCategory(category);
                }
            } else {
                // Mixed pair, in either click order: the mode is added to the category's
                // identifier list, and all categories are saved. A mode already in some category
                // is rejected, even if that category is the same one.
                ModeCategory category = first.isCategory() ? first.getCategory() : entry.getCategory();
                Mode mode = first.isCategory() ? entry.getMode() : first.getMode();
                if (getModesManager().getCategoryContaining(mode.getIdentifier()) != null) {
                    player.sendMessage("§cThat mode already belongs to a category.");
                } else {
                    category.getModeIdentifiers().add(mode.getIdentifier());
                    getModesManager().saveModeCategories();
                }
            }
            context.getContainerView().updateView();
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            // The add-mode slot is replaced with air while either pair mode is active, so a mode
            // cannot be created during a pick.
            if (reordering || grouping) return VirtualItem.air();
            return super.onPrepareAddItem(context);
        }

    }

}
