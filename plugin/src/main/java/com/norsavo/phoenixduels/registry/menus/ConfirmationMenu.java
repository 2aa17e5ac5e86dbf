/*
 * Shows a two-button yes or no menu and runs exactly one of two callbacks for it. Each button
 * click closes the inventory and then runs its callback, while onClose runs the decline callback
 * when the menu is closed without a click. The done flag shared by these three paths keeps a
 * click's own close from also firing the decline. The optional description lines are added to the
 * lore of both buttons on each render.
 */
package com.norsavo.phoenixduels.registry.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class ConfirmationMenu extends GenericConfigurableLayout<ConfirmationMenu.ConfirmationMenuConfiguration> {

    private final String title;
    /**
     * Extra lore lines added under both buttons; null or empty leaves the buttons as configured.
     */
    private final List<String> description;
    private final Runnable onAccept;
    private final Runnable onDecline;
    /**
     * Set before each callback runs, so the onClose that follows a click, or any close during the
     * callback, fires nothing.
     */
    private boolean done;

    public ConfirmationMenu(ConfirmationMenuConfiguration configuration, String title, Runnable onAccept, Runnable onDecline) {
        this(configuration, title, new ArrayList<>(), onAccept, onDecline);
    }

    public ConfirmationMenu(ConfirmationMenuConfiguration configuration, String title, List<String> description, Runnable onAccept, Runnable onDecline) {
        super(configuration);
        this.title = title;
        this.description = description;
        this.onAccept = onAccept;
        this.onDecline = onDecline;
    }

    @Override
    public void onPrepare(ContainerView view) {

    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        // The title passes through r before display, and the rows come from the configuration, not
        // the constructor.
        context.setContainerTitle(r(this.title));
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        setItem(context, withExtraLore(getConfiguration().getDeclineItem()), (click) -> {
            this.done = true;
            // Closed first, so a menu the callback opens stays open.
            context.getViewer().closeInventory();
            this.onDecline.run();
        });

        setItem(context, withExtraLore(getConfiguration().getConfirmItem()), (click) -> {
            this.done = true;
            context.getViewer().closeInventory();
            this.onAccept.run();
        });
    }

    /**
     * Works on a clone so the shared configuration item does not gather description lines each
     * time the menu renders.
     */
    private ContainerItemsConfiguration.NonActionsItemConfiguration withExtraLore(ContainerItemsConfiguration.NonActionsItemConfiguration item) {
        if (this.description == null || this.description.isEmpty()) return item;

        ContainerItemsConfiguration.NonActionsItemConfiguration clone = item.clone();
        // Configured lore comes first, then the description, so two configured lines plus one
        // description line give three lines.
        List<String> lore = new java.util.ArrayList<>(clone.getLore());
        lore.addAll(this.description);
        clone.setLore(lore);
        return clone;
    }

    @Override
    public void onClose(CloseViewContext context) {
        super.onClose(context);

        // Closing the menu without choosing counts as a decline
        if (this.done) return;
        this.done = true;
        this.onDecline.run();
    }

    /**
     * Default layout: a three-row menu titled "Are you sure?" with refresh turned off, a red
     * decline button and a green confirm button; the ampersand codes colour the button names.
     */
    public static class ConfirmationMenuConfiguration extends ContainerConfiguration {
        protected @Getter @ConfigField(path = "decline") ContainerItemsConfiguration.NonActionsItemConfiguration declineItem;
        protected @Getter @ConfigField(path = "confirm") ContainerItemsConfiguration.NonActionsItemConfiguration confirmItem;

        public ConfirmationMenuConfiguration() {
            super();
            settings.setType("CONFIRMATION");
            settings.setTitle("Are you sure?");
            settings.setRows(3);
            settings.setRefreshEnabled(false);
            // Keeps a refresh rate of 20 even though refresh is disabled above.
            settings.setRefreshRate(20);

            declineItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    SlotCompound.fromGrid(InventoryUtil.getPositionRaw(1, 1), 3, 3),
                    new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE),
                    1,
                    0, "", false, "&cDecline", Lists.newArrayList()

            );

            confirmItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    SlotCompound.fromGrid(InventoryUtil.getPositionRaw(7, 1), 3, 3),
                    new ComplexMaterial(XMaterial.GREEN_STAINED_GLASS_PANE),
                    1,
                    0, "", false, "&aConfirm", Lists.newArrayList()

            );
        }

        /**
         * Returns a new instance with default values, so values loaded into this instance are not
         * carried over.
         */
        @Override
        public ConfirmationMenuConfiguration clone() {
            return new ConfirmationMenuConfiguration();
        }
    }
}
