/*
 * Builds the editor screen that lists duel modes and mode categories in a paginated grid, with
 * toggles for reordering and grouping and buttons for search and filters. onPrepare fetches the
 * list component from the view's metadata under "modes-list", creating it only when absent, so its
 * selection and mode flags carry over between preparations of that view. The list takes its rows
 * from entries(), which groups modes by category unless the shared filter is active. Clicks either
 * open a mode or category editor, or, while reordering or grouping, use a two-click selection held
 * in currentSelection to swap sort orders or build categories.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.ListFilter;
import com.norsavo.phoenixduels.editor.layouts.mode.EditorArenaModeLayout;
import com.norsavo.phoenixduels.editor.layouts.mode.EditorImportModesLayout;
import com.norsavo.phoenixduels.editor.layouts.mode.EditorModeCategoryLayout;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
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
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.managers.modes.ModeSelectionEntry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import static com.norsavo.phoenixduels.internal.Translations.t;
import static com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable.key;

public class EditorModesLayout extends EditorFacade.EditorLayout {

    /**
     * Paginated list of mode and category entries whose click behaviour depends on two flags; the
     * setters keep reordering and grouping from both being true at once.
     */
    private class ModesListComponent extends SimplePaginatedList<ModeSelectionEntry> {
        
        @Getter
        private boolean reordering;
        
        /**
         * Clearing the selection stops a pick made under the previous mode from being used as the
         * first half of a new action; switching reordering off leaves grouping untouched.
         */
        public void setReordering(boolean value) {
            this.reordering = value;
            this.currentSelection = null;
            if (value) this.grouping = false;
        }
        
        @Getter
        private boolean grouping;
        
        public void setGrouping(boolean value) {
            this.grouping = value;
            this.currentSelection = null;
            if (value) this.reordering = false;
        }
        
        /**
         * First half of a two-click action; null means nothing is picked yet, and the next click
         * becomes the selection.
         */
        @Getter
        private ModeSelectionEntry currentSelection;
        
        public ModesListComponent() {
            // Rows come from entries() on every render, ignoring the view argument, so filter
            // changes show up without rebuilding the component.
            super(
                SlotCompound.fromGrid(10, 3, 7),
                new PagingData(
                    PaginationSettings.ItemsAlign.LEFT,
                    InventoryUtil.getPositionRaw(1, 3),
                    InventoryUtil.getPositionRaw(9, 3)
                ),
                view -> entries()
            );
            
            // The selected entry is drawn as a yellow pane whatever its type, which is the only
            // on-screen sign that a first click was taken; the equals check relies on
            // ModeSelectionEntry equality.
            this.setOnItemRender((ctx, number, display, element) -> {
                if (element.equals(currentSelection)) {
                    display
                        .withMaterial(Material.YELLOW_STAINED_GLASS_PANE)
                        .withDisplayName(t("editor.lists.selected")[0]);
                    return;
                }
                
                // Categories show their item, id and how many mode identifiers they hold, while
                // modes show how many arenas MatchFacade links to them.
                if (element.isCategory()) {
                    ModeCategory cat = element.getCategory();
                    display
                        .withItem(cat.getDisplay())
                        .withFlag(Constants.ITEM_FLAGS)
                        .withDisplayName(String.format("§b%s §7(Id: %s)", ItemBuilder.of(cat.getDisplay()).getDisplayName(), cat.getIdentifier()))
                        .withLore(LoreBuilder.builder(EditorModesLayout.this).description(key("editor.modes.category.tile-description")).attribute(key("editor.lists.modes.modes"), cat.getModeIdentifiers().size()).actions(ClickAction.NAVIGATE).build());
                } else {
                    Mode mode = element.getMode();
                    display
                        .withItem(mode.getDisplayIcon())
                        .withDisplayName(String.format("§a%s §7(Id: %s)", mode.getDisplayName(), mode.getIdentifier()))
                        .withLore(LoreBuilder.builder(EditorModesLayout.this)
                            .description(key("editor.lists.modes.entry"))
                            .attribute(key("editor.lists.modes.maps-linked"), MatchFacade.countArenasForMode(mode))
                            .actions(ClickAction.NAVIGATE)
                            .build()
                        );
                }
            });
            // The lite edition caps modes at 5. With 3 modes, the title gets the lite count suffix
            // with 3 and 5 and the lore shows the limit warning; with 5 or more, the title is
            // locked, the pane glows and the upgrade lines replace the warning. Other editions
            // show the plain title.
            this.setAddItemSlot(ctx -> {
                boolean lite = Duels.getEdition() == Edition.LITE;
                int modeCount = Duels.getModesManager().countModes();
                return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withGlow(lite && modeCount >= 5)
                    .withDisplayName(
                        lite && modeCount >= 5
                            ? PremiumTeasers.lockedTitle(t("editor.lists.modes.add.title")[0])
                            : t("editor.lists.modes.add.title")[0] + (lite ? t("editor.lists.lite-count", "%count%", modeCount, "%limit%", 5)[0] : "")
                    )
                    .withLore(
                        LoreBuilder.builder(EditorModesLayout.this)
                            .description(key("editor.lists.modes.add.description"))
                            .actions(
                                ClickAction.CREATE(ClickAction.ClickType.LEFT, key("editor.lists.modes.add.label")),
                                new ClickAction(ClickAction.ClickType.RIGHT, key("mode-presets.editor.open"))
                            )
                            .warning(() -> lite && modeCount < 5, key("plans.limit.modes", "%limit%", 5))
                            .error(() -> lite && modeCount >= 5, PremiumTeasers.upgradeLine())
                            .error(() -> lite && modeCount >= 5, PremiumTeasers.lore())
                            .build()
                    )
                    .whenClick(context -> {
                        // Right click opens the import screen before any limit check, so importing
                        // is reachable even at the lite cap.
                        if (context.isRightClick()) {
                            new EditorImportModesLayout(EditorModesLayout.this).open(context.getViewer());
                            return;
                        }
                        if (!context.isLeftClick()) return;
                        // The click path asks the manager again instead of reusing the modeCount
                        // captured at render time, so the decision follows the current state.
                        if (Duels.getModesManager().isAtLiteModeLimit()) {
                            com.norsavo.phoenixduels.internal.PremiumTeasers.open(context.getViewer(), "unlimited-modes");
                            return;
                        }
                        Player player = context.getViewer();

                        try {
                            // A default mode is built and handed to the arena-mode editor; any
                            // exception from building or opening is reported to the player instead
                            // of propagating.
                            Mode temp = ModeFacade.buildDefault(getModesManager(), null);

                            EditorFacade.EditorLayout layout = new EditorArenaModeLayout(temp, EditorModesLayout.this);
                            layout.open(player);
                        } catch (Exception e) {
                            Translations.error(player, e);
                        }
                    });
            });
        }
        
        @Override
        public void onItemClick(ClickViewContext context, int slot, ModeSelectionEntry element) {
            // Dispatch order matters: reordering is checked before grouping, and only when neither
            // flag is set does a click navigate into an editor.
            final Player player = context.getViewer();
            
            try {
                if (reordering) {
                    handleReorderClick(context, element);
                } else if (grouping) {
                    handleGroupingClick(context, element);
                } else if (element.isCategory()) {
                    EditorFacade.EditorLayout layout = new EditorModeCategoryLayout(element.getCategory(), EditorModesLayout.this);
                    layout.open(player);
                } else {
                    EditorFacade.EditorLayout layout = new EditorArenaModeLayout(element.getMode(), EditorModesLayout.this);
                    layout.open(player);
                }
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }
        
        /**
         * Categories are skipped entirely while reordering, so only modes can be picked. Clicking
         * the same mode twice just clears the selection and redraws.
         */
        private void handleReorderClick(ClickViewContext context, ModeSelectionEntry element) throws Exception {
            if (element.isCategory()) return;
            
            if (currentSelection == null) {
                currentSelection = element;
                context.getContainerView().updateView();
                return;
            }
            
            Mode selectedMode = currentSelection.getMode();
            currentSelection = null;
            Mode mode = element.getMode();
            
            // With sort orders A=2 and B=5, picking A then B leaves A=5 and B=2. normalize runs
            // before the orders are read, so the swap uses the values as they stand after
            // normalization.
            if (!selectedMode.equals(mode)) {
                getModesManager().getModesSet().normalize();
                
                final int firstOrder = selectedMode.getSortOrder();
                final int secondOrder = mode.getSortOrder();
                
                selectedMode.setSortOrder(secondOrder);
                mode.setSortOrder(firstOrder);
                
                // Save all modes
                for (Mode savedMode : getModesManager().getModes()) {
                    // Every registered mode is saved, not only the two swapped ones, so any order
                    // changes made by normalize are persisted too.
                    getModesManager().saveMode(savedMode);
                }
                
                // reorder runs after the saves so the updateView below draws the list in the new
                // order.
                getModesManager().getModesSet().reorder();
            }
            
            context.getContainerView().updateView();
        }
        
        /**
         * Unlike reordering, grouping accepts categories as either pick. Picking the same entry
         * twice cancels, and the selection is cleared before any check so a rejected pair still
         * starts fresh.
         */
        private void handleGroupingClick(ClickViewContext context, ModeSelectionEntry element) throws Exception {
            if (currentSelection == null) {
                currentSelection = element;
                context.getContainerView().updateView();
                return;
            }
            
            ModeSelectionEntry first = currentSelection;
            currentSelection = null;
            
            if (first.equals(element)) {
                context.getContainerView().updateView();
                return;
            }
            
            Player player = context.getViewer();
            
            // Two categories are refused; two modes form a new category only when neither already
            // belongs to one; a mode and a category add the mode to that category unless the mode
            // is already grouped anywhere.
            if (first.isCategory() && element.isCategory()) {
                Translations.send(player, Translations.t("editor.modes.grouping.errors.merge-categories"));
            } else if (!first.isCategory() && !element.isCategory()) {
                if (getModesManager().getCategoryContaining(first.getMode().getIdentifier()) != null
                    || getModesManager().getCategoryContaining(element.getMode().getIdentifier()) != null) {
                    Translations.send(player, Translations.t("editor.modes.grouping.errors.already-grouped"));
                } else {
                    // The new category starts empty and gets both identifiers in click order
                    // before being registered with the manager.
                    ModeCategory category = ModeCategory.empty();
                    category.getModeIdentifiers().add(first.getMode().getIdentifier());
                    category.getModeIdentifiers().add(element.getMode().getIdentifier());
                    getModesManager().registerModeCategory(category);
                }
            } else {
                // The category and mode are resolved the same way whichever was clicked first.
                ModeCategory category = first.isCategory() ? first.getCategory() : element.getCategory();
                Mode mode = first.isCategory() ? element.getMode() : first.getMode();
                
                if (getModesManager().getCategoryContaining(mode.getIdentifier()) != null) {
                    Translations.send(player, Translations.t("editor.modes.grouping.errors.already-grouped"));
                } else {
                    // The existing category's identifier list is changed in place and then all
                    // categories are saved, whereas the two-mode case goes through
                    // registerModeCategory.
                    category.getModeIdentifiers().add(mode.getIdentifier());
                    getModesManager().saveModeCategories();
                }
            }
            
            context.getContainerView().updateView();
        }
        
        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            // While either mode is on, the add slot renders as air so a click there cannot start
            // creating or importing in the middle of a two-click action.
            if (reordering || grouping) return VirtualItem.air();

            return super.onPrepareAddItem(context);
        }
    }
    
    /**
     * One filter per layout instance, shared by the search button, the filters screen and
     * entries().
     */
    private final ListFilter filter = new ListFilter();

    public EditorModesLayout(EditorFacade.EditorLayout parent) {
        super(key("editor.titles.modes.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        ModesListComponent modesList = view.computeMetadataIfAbsent(
            "modes-list",
            ModesListComponent::new
        );
        
        addComponent(view, modesList);
        // The toggle starts from the component's own flag, so a redraw shows the state the list is
        // actually in.
        addComponent(view, new EditableBoolean(
            SlotCompound.from(2, 6),
            createData(Material.REPEATER, key("editor.lists.reordering.title"), key("editor.lists.reordering.modes")),
            label("enabled"),
            modesList.isReordering()
        ).setOnValueChange(modesList::setReordering).setFixedPosition(true));

        // Filterable lists
        addComponent(view, EditorListFiltersLayout.searchButton(this, SlotCompound.from(7, 6), filter));
        // The filters screen offers a "category" scope whose choices come from categoryIds().
        addComponent(view, EditorListFiltersLayout.filtersButton(SlotCompound.from(8, 6), filter, new EditorListFiltersLayout(
            key("editor.titles.lists.mode-filters"),
            this,
            filter,
            "category",
            this::categoryIds
        )));

        // Grouping requires PREMIUM edition
        boolean groupingLocked = Duels.getEdition() != Edition.PREMIUM;
        // When grouping is locked, the toggle always starts off, even if the component's grouping
        // flag is still set.
        EditableBoolean groupingToggle = new EditableBoolean(
            SlotCompound.from(3, 6),
            createData(Material.CHEST, key("editor.modes.grouping.title"), key("editor.modes.grouping.description")),
            label("enabled"),
            !groupingLocked && modesList.isGrouping()
        );
        groupingToggle.setOnValueChange(modesList::setGrouping);
        groupingToggle.setFixedPosition(true);
        // Locking and the teaser are added only outside the premium edition; the value-change
        // handler is attached in every edition.
        if (groupingLocked) {
            groupingToggle.setLocked(__ -> true);
            PremiumTeasers.tease(groupingToggle, "mode-grouping");
        }
        addComponent(view, groupingToggle);
    }
    
    private ModesManager getModesManager() {
        return Duels.getModesManager();
    }
    
    /**
     * Without an active filter, modes are grouped with their categories. With a filter, the result
     * is a flat list of single-mode entries and category tiles are not shown.
     */
    private List<ModeSelectionEntry> entries() {
        List<Mode> modes = getModesManager().getRegisteredModes();

        if (!filter.isActive()) {
            return getModesManager().groupModesByCategory(modes, false);
        }

        // The scope picks a category by id; if none matches, cat is null and the category
        // predicate is false for every mode.
        com.norsavo.phoenixduels.managers.modes.ModeCategory cat = categoryOrNull(filter.getScope());
        List<ModeSelectionEntry> entries = new ArrayList<>();

        for (Mode mode : filter.apply(
            modes,
            Mode::getIdentifier,
            Mode::getDisplayName,
            Mode::isEnabled,
            mode -> cat != null && cat.getModeIdentifiers().contains(mode.getIdentifier())
        )) {
            entries.add(ModeSelectionEntry.of(mode));
        }
        return entries;
    }

    /**
     * Returns the first category whose id matches case-insensitively; a null identifier matches
     * nothing, since equalsIgnoreCase returns false for null.
     */
    private com.norsavo.phoenixduels.managers.modes.ModeCategory categoryOrNull(String identifier) {
        for (com.norsavo.phoenixduels.managers.modes.ModeCategory category : getModesManager().getModeCategories()) {
            if (category.getIdentifier().equalsIgnoreCase(identifier)) return category;
        }
        return null;
    }

    /**
     * Case-insensitive sort so the filter choices read alphabetically regardless of how ids are
     * capitalised.
     */
    private List<String> categoryIds() {
        List<String> ids = new ArrayList<>();
        for (com.norsavo.phoenixduels.managers.modes.ModeCategory category : getModesManager().getModeCategories()) {
            ids.add(category.getIdentifier());
        }
        ids.sort(String.CASE_INSENSITIVE_ORDER);
        return ids;
    }
}
