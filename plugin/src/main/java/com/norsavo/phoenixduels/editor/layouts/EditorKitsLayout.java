/*
 * Builds the editor page that lists kits in a paginated grid, with a reordering toggle, a search
 * button and a sort option. The kits shown come from Duels.getKitsManager() and pass through this
 * layout's shared ListFilter, so search and sort changes made by the bar buttons change which kits
 * appear. Clicking a kit opens its EditorKitLayout. While reordering is on, the first click
 * selects a kit and the second swaps the two kits' sort orders. The add slot opens an editor for a
 * new default kit, and on the lite edition it is capped at five kits.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.ListFilter;
import com.norsavo.phoenixduels.editor.layouts.kit.EditorKitLayout;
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
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorKitsLayout extends EditorFacade.EditorLayout {

    /**
     * Shared by the list's item supplier, the search button and the sort option, so all three read
     * and write the same search and sort state for this layout instance.
     */
    private final ListFilter filter = new ListFilter();

    /**
     * Holds the reordering flag and the selected kit between clicks; onPrepare stores the instance
     * in the view's metadata, so this state persists when the same view is prepared again.
     */
    @Getter
    private class KitsListComponent extends SimplePaginatedList<Kit> {
        private boolean reordering;
        @Getter
        private Kit currentSelection;

        /**
         * Turning reordering off drops any pending selection, so a later re-enable starts again
         * from the first pick instead of swapping with a leftover kit.
         */
        public void setReordering(boolean value) {
            this.reordering = value;
            if(!value) {
                this.currentSelection = null;
            }
        }

        /**
         * Entry slots come from SlotCompound.fromGrid(10, 3, 7) and the page buttons sit at
         * columns 1 and 9 of row 3; the supplier re-reads all kits and runs them through the
         * filter each time it is called.
         */
        public KitsListComponent() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            InventoryUtil.getPositionRaw(1, 3),
                            InventoryUtil.getPositionRaw(9, 3)
                    ),
                    view -> filter.apply(Duels.getKitsManager().getKits(),
                            Kit::getIdentifier, Kit::getDisplayName, null, null)
            );

            // The pending reorder selection is drawn as a yellow pane with the selected label
            // instead of its icon, so the player can see which kit the next click will swap with.
            setOnItemRender((context, index, display, kit) -> {
                if(kit.equals(this.currentSelection)) {
                    display.withMaterial(Material.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName(Translations.t("editor.lists.selected")[0]);
                } else {
                    display
                            .withItem(kit.getDisplayIcon())
                            .withFlag(Constants.ITEM_FLAGS)
                            .withDisplayName(String.format("§a%s §7(Id: %s)", kit.getDisplayName(), kit.getIdentifier()))
                            .withLore(LoreBuilder.builder(EditorKitsLayout.this)
                                    .description(Translatable.key("editor.lists.kits.entry"))
                                    .actions(ClickAction.NAVIGATE)
                                    .build());
                }
            });
            // kitCount is read once when the slot is built and decides the glow, title and lore;
            // for example, on lite with 3 kits the title is the add title followed by the lite
            // count with %count% 3 and %limit% 5 and the warning line shows, while at 5 or more
            // the title becomes the locked title and the upgrade lines show.
            setAddItemSlot(ctx -> {
                boolean lite = Duels.getEdition() == Edition.LITE;
                int kitCount = Duels.getKitsManager().countKits();
                return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                        .withGlow(lite && kitCount >= 5)
                        .withDisplayName(lite && kitCount >= 5
                                ? PremiumTeasers.lockedTitle(Translations.t("editor.lists.kits.add.title")[0])
                                : Translations.t("editor.lists.kits.add.title")[0]
                                + (lite ? Translations.t("editor.lists.lite-count",
                                        "%count%", kitCount, "%limit%", 5)[0] : ""))
                        .withLore(LoreBuilder.builder(EditorKitsLayout.this)
                                .description(Translatable.key("editor.lists.kits.add.description"))
                                .actions(ClickAction.CREATE(ClickAction.ClickType.LEFT, Translatable.key("editor.lists.kits.add.label")))
                                .warning(() -> lite && kitCount < 5,
                                        Translatable.key("plans.limit.kits", "%limit%", 5))
                                .error(() -> lite && kitCount >= 5, PremiumTeasers.upgradeLine())
                                .error(() -> lite && kitCount >= 5, PremiumTeasers.lore())
                                .build())
                        .whenClick(context -> {
                            // onPrepareAddItem already hides this slot during reordering, but the
                            // toggle can change after the item was rendered, so the click is
                            // ignored here as well.
                            if (reordering) {
                                return;
                            }
                            // Counts again at click time instead of using the rendered kitCount,
                            // so a kit added since rendering still counts toward the five-kit cap.
                            if (lite && Duels.getKitsManager().countKits() >= 5) {
                                PremiumTeasers.open(context.getViewer(), "unlimited-kits");
                                return;
                            }
                            Player player = context.getViewer();
                            try {
                                // Any failure while building the default kit or opening its editor
                                // is reported to the player instead of escaping the click handler.
                                Kit temp = Kit.buildDefault(getKitsManager(), null);
                                EditorFacade.EditorLayout layout = new EditorKitLayout(temp, EditorKitsLayout.this);
                                layout.open(player);
                            } catch (Exception e) {
                                Translations.error(player, e);
                            }
                        });
            });
        }

        /**
         * Reordering takes two clicks: the first stores the kit and refreshes the view so it shows
         * as selected, and the second clears the selection and swaps sort orders with the stored
         * kit. Clicking the same kit twice only deselects it.
         */
        @Override
        public void onItemClick(ClickViewContext context, int index, Kit kit) {
            Player player = context.getViewer();
            try {
                if(reordering) {
                    if(currentSelection == null) {
                        this.currentSelection = kit;
                        context.getContainerView().updateView();
                    } else {
                        Kit selectedKit = this.currentSelection;
                        this.currentSelection = null;
                        if(!selectedKit.equals(kit)) {
                            // Orders are normalized before they are read, so the swap uses
                            // normalized values; for example, kits at orders 2 and 5 end up at 5
                            // and 2, both are saved, and then the manager reorders its kits.
                            getKitsManager().normalizeKitsOrder();
                            int firstOrder = selectedKit.getSortOrder();
                            int secondOrder = kit.getSortOrder();
                            selectedKit.setSortOrder(secondOrder);
                            kit.setSortOrder(firstOrder);
                            getKitsManager().saveKit(selectedKit);
                            getKitsManager().saveKit(kit);
                            getKitsManager().reorderKits();
                        }
                        context.getContainerView().updateView();
                    }
                } else {
                    EditorFacade.EditorLayout layout = new EditorKitLayout(kit, EditorKitsLayout.this);
                    layout.open(player);
                }
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }

        /**
         * Returning air hides the add-kit slot for as long as reordering stays on.
         */
        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            if(reordering) {
                return VirtualItem.air();
            }
            return super.onPrepareAddItem(context);
        }
    }

    public EditorKitsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.kits"), parent);
    }

    /**
     * computeMetadataIfAbsent keeps one KitsListComponent per view under the key kits-list. The
     * reorder toggle is seeded from that instance's flag and writes back through setReordering, so
     * it shows the list's current state after a re-prepare.
     */
    @Override
    public void onPrepare(ContainerView view) {
        KitsListComponent kitsList = view.computeMetadataIfAbsent("kits-list",
                KitsListComponent::new);
        addComponent(view, kitsList);
        addComponent(view, new EditableBoolean(
                SlotCompound.from(2, 6),
                createData(
                        Material.REPEATER,
                        Translatable.key("editor.lists.reordering.title"),
                        Translatable.key("editor.lists.reordering.kits")
                ),
                label("enabled"),
                kitsList.isReordering()
        )
                .setOnValueChange(kitsList::setReordering)
                .setFixedPosition(true));
        // Search at column 7 and sort at column 8 of row 6 both edit this layout's filter; passing
        // true to sortOption pins the sort option and locks it on lite.
        addComponent(view, EditorListFiltersLayout.searchButton(
                this, SlotCompound.from(7, 6), this.filter));
        addComponent(view, EditorListFiltersLayout.sortOption(
                this, SlotCompound.from(8, 6), this.filter, true));
    }

    private KitsManager getKitsManager() {
        return Duels.getKitsManager();
    }
}
