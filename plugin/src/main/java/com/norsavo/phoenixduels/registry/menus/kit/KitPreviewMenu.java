/*
 * Shows the items of a premade kit in a six-row chest menu, with each item placed where it sits in
 * the player inventory and renamed to say which kind of slot it comes from. Settings from
 * KitPreviewMenuConfiguration drive the title, the row count, the filler panes and the go-back
 * button. onOpen sets the viewer's title and container type, then onRender lays out filler, the
 * optional go-back button and the kit items, in that order. The go-back button appears only when a
 * parent layout was given; it runs the custom action if one was supplied, otherwise it reopens the
 * parent.
 */
package com.norsavo.phoenixduels.registry.menus.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.itemstack.ItemStackLore;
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
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class KitPreviewMenu extends GenericConfigurableLayout<KitPreviewMenu.KitPreviewMenuConfiguration> {
    /**
     * When null, onRender adds no go-back button at all.
     */
    private final ContainerLayout parent;
    private final PremadeKitLoadout kit;
    /**
     * Optional; when set it replaces the default of reopening the parent layout and receives the
     * viewer who clicked.
     */
    private final Consumer<Player> goBackAction;

    public KitPreviewMenu(KitPreviewMenuConfiguration configuration, ContainerLayout parent, PremadeKitLoadout kit, Consumer<Player> goBackAction) {
        super(configuration);
        this.parent = parent;
        this.kit = kit;
        this.goBackAction = goBackAction;
    }

    public KitPreviewMenu(KitPreviewMenuConfiguration configuration, ContainerLayout parent, PremadeKitLoadout kit) {
        // Passes a null action, so the go-back button falls back to reopening the parent.
        this(configuration, parent, kit, null);
    }

    @Override
    public void onPrepare(ContainerView view) {}

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);

        // Placeholders are filled in for the viewer, so each player can see a different title.
        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
        // The configured row count goes through Bedrock.rows with the viewer before it becomes a
        // container type, so the final size can depend on the player.
        context.setContainerType(ContainerType.fromRows(Bedrock.rows(context.getViewer(), getConfiguration().getSettings().getRows())));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        ComplexMaterial fillerMaterial = getConfiguration().getFillerMaterial();
        String fillerDisplayName = getConfiguration().getFillerDisplayName();
        // Slots here are (column, row) pairs starting at 1; every column of rows 1 and 6 gets a
        // pane. This runs first so the armor, extra item and go-back button written later replace
        // panes in those rows.
        for (int x = 1; x <= 9; x++) {
            context.setSlot(x, 1, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
            context.setSlot(x, 6, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
        }

        if (this.parent != null) {
            // The slot comes from the configuration (default column 5, row 6), where it overwrites
            // the filler pane placed above.
            setItem(context, getConfiguration().getGoBackItem(), clickContext -> {
                if (this.goBackAction != null) {
                    this.goBackAction.accept(context.getViewer());
                }
                else {
                    this.parent.open(context.getViewer());
                }
            });
        }

        // Kit slot numbers map as 1-9 hotbar, 10-36 storage, 37-40 armor and 41 extra; any other
        // number is skipped. Each item's name is rebuilt from the translated slot-name template,
        // with %item% set to its current name and %slot% to a slot label.
        for (PremadeKitLoadout.KitItem item : kit.getItems()) {
            if (item.getSlot() == 41) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // The extra-slot item goes to column 8 of the top row.
                context.setSlot(8, 1, ItemStackLore.setRichName(builder, t("layout.actions.kit-editor.slot-name",
                        "%item%", ItemStackLore.richName(builder),
                        "%slot%", t("labels.extra-slot")[0]
                )[0]));
            }
            else if (item.getSlot() >= 37 && item.getSlot() <= 40) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Armor fills columns 2 to 5 of the top row: slot 37 lands in column 2 and slot 40
                // in column 5.
                context.setSlot(2 + (item.getSlot() - 37), 1, ItemStackLore.setRichName(builder, t("layout.actions.kit-editor.slot-name",
                        "%item%", ItemStackLore.richName(builder),
                        "%slot%", t("labels.armor-slot")[0]
                )[0]));
            }
            else if (item.getSlot() >= 28 && item.getSlot() <= 36) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // The column comes from the slot's position within its group of nine: slot 30
                // gives (29 % 9) + 1 = 3, and slot 36 gives column 9, all in row 4.
                context.setSlot(((item.getSlot() - 1) % 9) + 1, 4, ItemStackLore.setRichName(builder, t("layout.actions.kit-editor.slot-name",
                        "%item%", ItemStackLore.richName(builder),
                        "%slot%", t("labels.content-slot")[0]
                )[0]));
            }
            else if (item.getSlot() >= 19 && item.getSlot() <= 27) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Same column formula in row 3: slot 19 gives (18 % 9) + 1 = 1.
                context.setSlot(((item.getSlot() - 1) % 9) + 1, 3, ItemStackLore.setRichName(builder, t("layout.actions.kit-editor.slot-name",
                        "%item%", ItemStackLore.richName(builder),
                        "%slot%", t("labels.content-slot")[0]
                )[0]));
            }
            else if (item.getSlot() >= 10 && item.getSlot() <= 18) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Row 2 holds the first storage row: slot 10 maps to column 1 and slot 18 to
                // column 9.
                context.setSlot(((item.getSlot() - 1) % 9) + 1, 2, ItemStackLore.setRichName(builder, t("layout.actions.kit-editor.slot-name",
                        "%item%", ItemStackLore.richName(builder),
                        "%slot%", t("labels.content-slot")[0]
                )[0]));
            }
            else if (item.getSlot() >= 1 && item.getSlot() <= 9) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Hotbar slot numbers already run 1-9, so they are used directly as columns in row
                // 5, just above the bottom filler.
                context.setSlot(item.getSlot(), 5, ItemStackLore.setRichName(builder, t("layout.actions.kit-editor.slot-name",
                        "%item%", ItemStackLore.richName(builder),
                        "%slot%", t("labels.hotbar-slot")[0]
                )[0]));
            }
        }
    }

    /**
     * The constructor sets the defaults; fields marked with ConfigField are read from the given
     * config paths.
     */
    public static class KitPreviewMenuConfiguration extends ContainerConfiguration {

        @ConfigField(path = "filler.material")
        @Getter
        protected ComplexMaterial fillerMaterial;
        @ConfigField(path = "filler.display-name")
        @Getter
        protected String fillerDisplayName;

        @ConfigField(path = "go-back")
        @Getter
        protected ContainerItemsConfiguration.NonActionsItemConfiguration goBackItem;

        public KitPreviewMenuConfiguration() {
            settings.setType("KIT_PREVIEW");
            settings.setTitle("Kit Preview");
            // Six rows cover rows 1 to 6, which onRender writes to.
            settings.setRows(6);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            this.fillerMaterial = new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE);
            this.fillerDisplayName = "&2";

            // The default go-back button is a feather at column 5, row 6, the middle of the bottom
            // filler row.
            this.goBackItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(Material.FEATHER),
                    1,
                    0,
                    "",
                    false,
                    "&6Go Back",
                    Lists.newArrayList()
            );
        }

        @Override
        public KitPreviewMenuConfiguration clone() {
            // Returns a fresh instance with the constructor defaults rather than copying this
            // object's current field values.
            return new KitPreviewMenuConfiguration();
        }
    }
}
