/*
 * Shows a settings menu with two toggles, one for rejecting duel requests and one for rejecting
 * party requests, both stored on the viewer's cached PlayerData. Each render reads both flags and
 * copies each configured item, replacing %state% in the copy's lore. It then places the copies
 * with click handlers that run the item's serialized actions, flip the flag and call updateView so
 * the menu is drawn again with the new state. The nested configuration class supplies the
 * defaults: four rows with no auto-refresh, a filler row, a close button and the two toggle items.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.entity.Player;

public class SettingsLayoutMenu extends GenericConfigurableLayout<SettingsLayoutMenu.SettingsMenuConfiguration> {

    public SettingsLayoutMenu(SettingsMenuConfiguration configuration) {
        super(configuration);
    }

    @Override public void onPrepare(ContainerView containerView) {}

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        Player viewer = context.getViewer();
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(viewer);

        // Both flags are captured before the items are built. Each click handler writes the
        // negation of the value read at render time, not of the field's current value.
        boolean rejectingDuelsRequest = data.isRejectingDuelsRequest();
        boolean rejectingPartyRequest = data.isRejectingPartyRequest();

        setItem(context,
                withPlaceholders(
                        getConfiguration().getDuelsRequestItem(),
                        "%state%", f(rejectingDuelsRequest)
                ),
                ctx -> {
                    // The configured actions, by default a click sound, run before the flag
                    // changes. After that, updateView re-renders the menu so the lore reflects the
                    // new value.
                    ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getDuelsRequestItem().getActions(), ctx.getViewer());
                    data.setRejectingDuelsRequest(!rejectingDuelsRequest);
                    updateView(viewer);
                }
        );

        // This works the same way as the duel toggle, but uses the party flag and the party item's
        // actions.
        setItem(context,
                withPlaceholders(
                        getConfiguration().getPartyRequestItem(),
                        "%state%", f(rejectingPartyRequest)
                ),
                ctx -> {
                    ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getPartyRequestItem().getActions(), ctx.getViewer());
                    data.setRejectingPartyRequest(!rejectingPartyRequest);
                    updateView(viewer);
                }
        );
    }

    /**
     * Unlike the stats menus, this private setItem builds the item directly from the single-slot
     * configuration and binds the consumer as the slot's click handler.
     */
    private void setItem(RenderViewContext context, ContainerItemsConfiguration.SingleSlotItemConfiguration item, Consumer<ClickViewContext> consumer) {
        // A negative slot turns the item off: nothing is placed and no handler is registered.
        if (item.getSlot() < 0) return;

        // An empty configured name is replaced with the formatting reset code, so the built item
        // always gets a non-empty display name.
        String displayName = item.getDisplayName().length() == 0 ? "§r" : item.getDisplayName();

        VirtualItem virtualItem = VirtualItem.from(item.getMaterial())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS);

        context.setSlot(item.getSlot(), virtualItem.getItemBuilder(), consumer);
    }

    /**
     * Returns a clone so that the shared configuration object keeps its raw lore, with %state%
     * still in it, for the next render. Only the lore has placeholders replaced; the display name
     * is passed through unchanged.
     */
    private ContainerItemsConfiguration.SingleSlotItemConfiguration withPlaceholders(
            ContainerItemsConfiguration.SingleSlotItemConfiguration item,
            Object... values){
        ContainerItemsConfiguration.SingleSlotItemConfiguration clone = item.clone();
        // The values are alternating placeholder/value pairs, such as "%state%" followed by its
        // value, and they are handed to Translations.r along with the original lore lines.
        clone.setLore(r(item.getLore(), values));
        return clone;
    }

    /**
     * Both r overloads delegate to Translations, so every placeholder replacement in this menu
     * goes through the same routine.
     */
    @Override public String r(String rawMessage, Object... values) { return Translations.r(rawMessage, values); }
    @Override public List<String> r(List<String> rawMessage, Object... values) { return Translations.r(rawMessage, values); }

    /**
     * Holds the layout defaults plus the two toggle items, which are read from the
     * duels-request-item and party-request-item paths.
     */
    public static class SettingsMenuConfiguration extends ContainerConfiguration {

        @ConfigField(path = "duels-request-item")
        @Getter private final ContainerItemsConfiguration.SingleSlotItemConfiguration duelsRequestItem;

        @ConfigField(path = "party-request-item")
        @Getter private final ContainerItemsConfiguration.SingleSlotItemConfiguration partyRequestItem;

        /**
         * Refresh is turned off, so the toggle lore changes only through the updateView call in
         * each click handler, not on a timer.
         */
        public SettingsMenuConfiguration() {
            settings.setType("SETTINGS");
            settings.setTitle("Your Settings");
            settings.setRows(4);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            // The inherited items are cleared first, so only the filler and close entries below
            // exist by default.
            items.clear();
            items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.fromRange(1, 4, 9, 4),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));

            // The close button's only action is the serialized [CLOSE_INVENTORY] action.
            items.put("close", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 4),
                    new ComplexMaterial(XMaterial.FEATHER),
                    1,
                    0,
                    false,
                    "&aClose",
                    Lists.newArrayList(),
                    Lists.newArrayList("[CLOSE_INVENTORY]")
            ));

            // The %state% line in this lore is the one that withPlaceholders fills on every
            // render. The action list holds a single serialized sound action.
            duelsRequestItem = new ContainerItemsConfiguration.SingleSlotItemConfiguration(
                    InventoryUtil.getPositionRaw(4, 2),
                    new ComplexMaterial(XMaterial.OAK_SIGN),
                    0,
                    false,
                    "&aDuels Request",
                    Lists.newArrayList(
                            "&7Click here to toggle duel requests.",
                            "&7By having this option enabled",
                            "&7players will not be able to invite you.",
                            "",
                            "&fIs Rejecting: &7%state%",
                            "",
                            "&6Left-Click: &eSwitch state."
                    ),
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

            partyRequestItem = new ContainerItemsConfiguration.SingleSlotItemConfiguration(
                    InventoryUtil.getPositionRaw(6, 2),
                    new ComplexMaterial(XMaterial.NETHER_STAR),
                    0,
                    false,
                    "&aParty Request",
                    Lists.newArrayList(
                            "&7Click here to toggle party requests.",
                            "&7By having this option enabled",
                            "&7players will not be able to invite you.",
                            "",
                            "&fIs Rejecting: &7%state%",
                            "",
                            "&6Left-Click: &eSwitch state."
                    ),
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

        }

        /**
         * clone builds a fresh instance with the constructor defaults, by calling the constructor
         * again.
         */
        @Override
        public SettingsMenuConfiguration clone() {
            return new SettingsMenuConfiguration();
        }

    }

}
