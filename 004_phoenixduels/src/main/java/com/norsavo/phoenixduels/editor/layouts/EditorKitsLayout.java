/*
 * Shows the kits editor screen: a paginated grid of every kit plus a toggle that switches the grid
 * into reorder mode. onPrepare reuses one KitsListComponent per view, and the toggle reads and
 * writes that component's reordering flag. With reordering off, clicking a kit opens its own
 * editor, and the add slot builds a default kit and opens it. With reordering on, the first click
 * marks a kit and the second swaps the two kits' sort orders and saves both. While reordering, the
 * add slot is hidden and ignores clicks.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.kit.EditorKitLayout;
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
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import lombok.Getter;

import org.bukkit.entity.Player;

public class EditorKitsLayout extends EditorFacade.EditorLayout {

    public EditorKitsLayout(EditorFacade.EditorLayout parent) {
        super("Editor > Kits", parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The component is stored on the view under "kits-list" and reused if already present, so
        // the reordering flag and pending selection persist whenever onPrepare runs again for the
        // same view.
        KitsListComponent kitsList = view.computeMetadataIfAbsent("kits-list", KitsListComponent::new);
        addComponent(view, kitsList);

        // The toggle starts from the component's current flag, and each change goes through
        // setReordering, which also clears any pending selection when the flag is turned off.
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 6), createData(XMaterial.REPEATER, Translatable.literal("§aReordering"),
                        Translatable.literal(Lists.newArrayList("§7By clicking here you can sort", "§7the kits in the order you want."))),
                label("enabled"), kitsList.isReordering())
                .setOnValueChange(kitsList::setReordering)
                .setFixedPosition(true));
    }

    /**
     * Holds the reorder state for one view: reordering says whether clicks swap kits, and
     * currentSelection is the first kit picked for a swap, or null while none is picked.
     */
    private class KitsListComponent extends SimplePaginatedList<Kit> {
        @Getter
        private boolean reordering;
        @Getter
        private Kit currentSelection;

        public void setReordering(boolean value) {
            this.reordering = value;

            // Turning reordering off drops the first pick, so a swap started earlier can't finish
            // after reordering is turned on again.
            if (!value) {
                this.currentSelection = null;
            }
        }

        public KitsListComponent() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            InventoryUtil.getPositionRaw(1, 3),
                            InventoryUtil.getPositionRaw(9, 3)
                    ),
                    view -> Duels.getKitsManager().getKits());

            setOnItemRender((context, index, display, kit) -> {
                // The picked kit is drawn as a yellow pane so the player can see which kit the
                // next click will swap with; every other kit shows its own icon, name and id.
                if (kit.equals(this.currentSelection)) {
                    display.withMaterial(XMaterial.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName("§eSelected");
                } else {
                    display.withItem(kit.getDisplayIcon())
                            .withFlag(Constants.ITEM_FLAGS)
                            .withDisplayName(String.format("§a%s §7(Id: %s)", kit.getDisplayName(), kit.getIdentifier()))
                            .withLore(LoreBuilder.builder(EditorKitsLayout.this)
                                    .description("§7By clicking here you will be", "§7able to configure this kit.")
                                    .actions(ClickAction.NAVIGATE)
                                    .build());
                }
            });

            setAddItemSlot(ctx -> {
                // Both values are captured when the slot is built, so the name, warning and error
                // lines show the count at that moment. For example, with 5 kits in the lite
                // edition the name reads "(5/5)" and the limit error is shown.
                boolean lite = Duels.getEdition() == Edition.LITE;
                int kitCount = Duels.getKitsManager().countKits();

                return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                        .withDisplayName("§aAdd Kit" + (lite ? " §8(" + kitCount + "/" + 5 + ")" : ""))
                        .withLore(LoreBuilder.builder(EditorKitsLayout.this)
                                .description("§7By clicking here you will be", "§7able to create a kit.")
                                .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create kit"))
                                .warning(() -> lite, Translatable.literal("Lite version only allows 5 kits."))
                                .error(() -> lite && kitCount >= 5, Translatable.literal("Maximum limit reached for lite version."))
                                .build())
                        .whenClick(context -> {
                            // Add clicks are ignored while reordering; onPrepareAddItem also
                            // renders this slot as air in that mode.
                            if (reordering) {
                                return;
                            }

                            // The count is read again at click time rather than using kitCount,
                            // because kits may have been added since the slot was drawn.
                            if (lite && Duels.getKitsManager().countKits() >= 5) {
                                return;
                            }

                            Player player = context.getViewer();
                            try {
                                // Any exception from building the default kit or opening its
                                // editor is reported to the player instead of propagating out of
                                // the click handler.
                                Kit temp = Kit.buildDefault(Duels.getKitsManager(), null);
                                EditorFacade.EditorLayout layout = new EditorKitLayout(temp, EditorKitsLayout.this);
                                layout.open(player);
                            } catch (Exception exception) {
                                Translations.error(player, exception);
                            }
                        });
            });
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, Kit kit) {
            Player player = context.getViewer();
            try {
                // Reordering takes two clicks: the first stores the kit and redraws it as
                // selected, and the second performs the swap and clears the selection.
                if (reordering) {
                    if (currentSelection == null) {
                        currentSelection = kit;
                        context.getContainerView().updateView();
                    } else {
                        Kit selectedKit = currentSelection;
                        // The selection is cleared before the swap, so the highlight goes away
                        // even if the swap throws.
                        currentSelection = null;

                        // Clicking the same kit twice only cancels the selection without changing
                        // any order.
                        if (!selectedKit.equals(kit)) {
                            // Orders are normalized before they are read, so the values swapped
                            // are the normalized ones. Example: selected kit at order 2 and
                            // clicked kit at order 5 end up at 5 and 2.
                            getKitsManager().normalizeKitsOrder();

                            int firstOrder = selectedKit.getSortOrder();
                            int secondOrder = kit.getSortOrder();

                            selectedKit.setSortOrder(secondOrder);
                            kit.setSortOrder(firstOrder);

                            getKitsManager().saveKit(selectedKit);
                            getKitsManager().saveKit(kit);
                            // Both kits are saved with their new orders before the manager
                            // reorders its kits.
                            getKitsManager().reorderKits();
                        }

                        // Redraws the view so the yellow highlight is removed, whether a swap
                        // happened or the selection was only cancelled.
                        context.getContainerView().updateView();
                    }
                } else {
                    // Outside reorder mode, a click opens the kit's editor with this layout as its
                    // parent.
                    EditorFacade.EditorLayout layout = new EditorKitLayout(kit, EditorKitsLayout.this);
                    layout.open(player);
                }
            } catch (Exception exception) {
                Translations.error(player, exception);
            }
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            // Air hides the add button while reordering; otherwise the component's default add
            // slot is used.
            if (reordering) {
                return VirtualItem.air();
            }

            return super.onPrepareAddItem(context);
        }
    }

    /**
     * Shorthand for the kits manager, used by the swap logic.
     */
    private KitsManager getKitsManager() {
        return Duels.getKitsManager();
    }
}
