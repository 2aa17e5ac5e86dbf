/*
 * Renders a read-only preview of a premade kit: the top and bottom rows are filled with a
 * configured filler item, and each kit item is placed in a grid cell worked out from its inventory
 * slot number. Each placed item gets a translated slot-category label. The title and row count are
 * read from the configuration when the view opens, and the drawing happens on each render. When a
 * parent layout is given, a go-back item is added; clicking it runs the supplied action for the
 * viewer or, if there is none, reopens the parent.
 */
package com.norsavo.phoenixduels.registry.menus.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.entity.Player;

public class KitPreviewMenu extends GenericConfigurableLayout<KitPreviewMenu.KitPreviewMenuConfiguration> {
    private final ContainerLayout parent;
    private final PremadeKitLoadout kit;
    /**
     * Optional override for the go-back click; when null, the button reopens parent instead.
     */
    private final Consumer<Player> goBackAction;

    public KitPreviewMenu(KitPreviewMenuConfiguration configuration, ContainerLayout parent, PremadeKitLoadout kit, Consumer<Player> goBackAction) {
        super(configuration);
        this.parent = parent;
        this.kit = kit;
        this.goBackAction = goBackAction;
    }

    /**
     * With no go-back action, the go-back item falls back to opening the parent layout.
     */
    public KitPreviewMenu(KitPreviewMenuConfiguration configuration, ContainerLayout parent, PremadeKitLoadout kit) {
        this(configuration, parent, kit, null);
    }

    @Override
    public void onPrepare(ContainerView view) {}

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        // The title goes through r() before display, and the configured row count is turned into a
        // container type.
        context.setContainerTitle(r(getConfiguration().getSettings().getTitle()));
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        ComplexMaterial fillerMaterial = getConfiguration().getFillerMaterial();
        String fillerDisplayName = getConfiguration().getFillerDisplayName();

        // Fills rows 1 and 6 across all nine columns first, so the armor and extra-slot items
        // placed later in row 1 replace filler panes rather than being covered by them.
        for (int x = 1; x <= 9; x++) {
            context.setSlot(x, 1, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
            context.setSlot(x, 6, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
        }

        // The go-back item is only drawn when there is a parent, so a goBackAction without a
        // parent never shows. It is set after the filler loop, so it replaces the pane at its
        // configured cell.
        if (parent != null) {
            setItem(context, getConfiguration().getGoBackItem(), __ -> {
                if (goBackAction != null) {
                    goBackAction.accept(context.getViewer());
                } else {
                    parent.open(context.getViewer());
                }
            });
        }

        for (PremadeKitLoadout.KitItem item : kit.getItems()) {
            // Slot 41 goes to column 8 of the top row. Its display name gets the first line of the
            // translated label appended in dark grey.
            if (item.getSlot() == 41) { // Extra slot
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                context.setSlot(8, 1, builder.setDisplayName(builder.getDisplayName() + " §8(" + t("labels.extra-slot")[0] + ")"));
            } else if (item.getSlot() >= 37 && item.getSlot() <= 40) { // Armor
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Armor slots 37 to 40 map to columns 2 to 5 of row 1. For example, slot 39 goes
                // to column 2 + 2 = 4.
                context.setSlot(2 + (item.getSlot() - 37), 1, builder.setDisplayName(builder.getDisplayName() + " §8(" + t("labels.armor-slot")[0] + ")"));
            } else if (item.getSlot() >= 28 && item.getSlot() <= 36) { // Main content
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Slots 28 to 36 go to row 4, with column ((slot - 1) % 9) + 1. For example, slot
                // 30 gives 29 % 9 = 2, so column 3.
                context.setSlot(((item.getSlot() - 1) % 9) + 1, 4, builder.setDisplayName(builder.getDisplayName() + " §8(" + t("labels.content-slot")[0] + ")"));
            } else if (item.getSlot() >= 19 && item.getSlot() <= 27) { // Main content
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Slots 19 to 27 go to row 3. For example, slot 19 gives 18 % 9 = 0, so column 1.
                context.setSlot(((item.getSlot() - 1) % 9) + 1, 3, builder.setDisplayName(builder.getDisplayName() + " §8(" + t("labels.content-slot")[0] + ")"));
            } else if (item.getSlot() >= 10 && item.getSlot() <= 18) { // Main content
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Slots 10 to 18 go to row 2. For example, slot 18 gives 17 % 9 = 8, so column 9.
                context.setSlot(((item.getSlot() - 1) % 9) + 1, 2, builder.setDisplayName(builder.getDisplayName() + " §8(" + t("labels.content-slot")[0] + ")"));
            } else if (item.getSlot() >= 1 && item.getSlot() <= 9) { // Hotbar
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                context.setSlot(item.getSlot(), 5, builder.setDisplayName(builder.getDisplayName() + " §8(" + t("labels.hotbar-slot")[0] + ")"));
            }
        }
    }

    @Getter
    public static class KitPreviewMenuConfiguration extends ContainerConfiguration {
        @ConfigField(path = "filler.material")
        protected ComplexMaterial fillerMaterial;
        @ConfigField(path = "filler.display-name")
        protected String fillerDisplayName;
        @ConfigField(path = "go-back")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration goBackItem;

        public KitPreviewMenuConfiguration() {
            settings.setType("KIT_PREVIEW");
            settings.setTitle("Kit Preview");
            settings.setRows(6);

            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            fillerMaterial = new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE);
            fillerDisplayName = "&2";

            goBackItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(XMaterial.FEATHER),
                    1, 0, "", false,
                    "&6Go Back",
                    Lists.newArrayList()
            );
        }

        /**
         * Returns a fresh instance with default values rather than a copy of this instance's
         * current fields.
         */
        @Override
        public KitPreviewMenuConfiguration clone() {
            return new KitPreviewMenuConfiguration();
        }
    }
}
