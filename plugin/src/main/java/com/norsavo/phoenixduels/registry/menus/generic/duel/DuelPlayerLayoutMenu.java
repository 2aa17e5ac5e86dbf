/*
 * Builds the inventory screen an inviter uses to set up a duel challenge against a target player,
 * and turns the chosen settings into a ChallengeMatchProfile passed to the caller's callback. Each
 * render places one clickable item per setting, and the click handlers change this menu's own
 * fields (mode, map, rounds, spectator and betting flags, wager). After a click the handler either
 * refreshes the view or reopens this menu once a sub-menu or chat prompt returns, so the fields
 * persist across those round trips. A mode must be chosen before a map can be picked or a request
 * sent, and changing the mode can clear a map that does not allow it. The nested configuration
 * class supplies the default title, size and item layout, each bound to a config path.
 */
package com.norsavo.phoenixduels.registry.menus.generic.duel;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.duel.SelectMapMenu.SelectMapMenuConfiguration;
import com.norsavo.phoenixduels.registry.menus.generic.duel.SelectModeMenu.SelectModeMenuConfiguration;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class DuelPlayerLayoutMenu extends GenericConfigurableLayout<DuelPlayerLayoutMenu.DuelPlayerConfiguration> {

    /**
     * The player who will own the challenge: only the inviter is put into the profile's group when
     * the request is sent.
     */
    @Getter
    private Player inviter;

    /**
     * The challenged player; in the shown code it is used only to fill the %player% placeholder of
     * the title.
     */
    @Getter
    private Player target;

    /**
     * Receives the finished profile when Send is clicked; it is called at most once per click and
     * only if a mode has been chosen.
     */
    @Getter
    private final Consumer<ChallengeMatchProfile> onProfileCreate;

    /**
     * Null until a mode is picked; the map item and the Send button both refuse to act while it is
     * null.
     */
    @Getter
    protected Mode selectedMode;

    /**
     * Null means no specific map, shown as "Random" and sent as a null map id in the profile.
     */
    @Getter
    protected Map selectedMap;

    /**
     * Stays false unless toggled, and the toggle is only rendered when items betting is enabled in
     * the global configuration, yet the value is always copied into the profile.
     */
    @Getter
    private boolean itemBettingEnabled;

    /**
     * Kept at zero or above by the chat handler's clamp; right-click on the wager item resets it
     * to 0.
     */
    @Getter
    private double moneyWager;

    /**
     * Starts enabled, so a request sent without touching the toggle allows external spectators.
     */
    @Getter
    private boolean externalSpectatorEnabled = true;

    /**
     * The click handlers keep this between 1 and the configured maximum rounds; a value of 0 can
     * still arrive through the setter.
     */
    @Getter @Setter
    private int roundsToWin = 1;

    public DuelPlayerLayoutMenu(DuelPlayerConfiguration configuration, Player inviter, Player target, Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration);
        this.inviter = inviter;
        this.target = target;
        this.onProfileCreate = onProfileCreate;
    }

    private ActionsFactory factory() {
        return Actions.getFactory();
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // The title's %player% placeholder is filled with the target's name before color codes are
        // translated, and the configured row count decides the container type.
        context.setContainerTitle(Utilities.getNMSFactory().translateColorCodes(r(this.configuration.getSettings().getTitle(), "%player%", target.getName())));
        context.setContainerType(ContainerType.fromRows(this.configuration.getSettings().getRows()));

        // Process the actions when the menu is open.
        ActionsFacade.executeSerializedActions(actionsFactory, plugin, this.configuration.getSettings().getOnOpenActions(), context.getViewer());
    }

    @Override
    public void onPrepare(ContainerView containerView) {

    }

    @Override
    public void onRender(RenderViewContext context) {
        // The superclass renders first, then each setting item is placed, so these items are set
        // after whatever the base layout adds.
        super.onRender(context);

        prepareMap(context);
        prepareMode(context);

        prepareRoundsToWin(context);
        prepareExternalSpectatorAllowed(context);

        // Betting items appear only when the global configuration enables them; without them the
        // related fields keep their defaults.
        if (Duels.getConfiguration().isItemsBettingEnabled())
            prepareItemsBetting(context);

        if (Duels.getConfiguration().isMoneyBettingEnabled())
            prepareMoneyBetting(context);

        prepareCancelRequest(context);
        prepareSendRequest(context);
    }

    private void prepareMap(RenderViewContext context) {
        String mapLabel;
        // The label follows the same rule as the click handler: no mode means the map cannot be
        // chosen yet.
        if (selectedMode == null) mapLabel = "&cSelect a mode first";
        else mapLabel = selectedMap == null ? "&eRandom" : selectedMap.getDisplayName();

        this.setItem(context, r(this.getConfiguration().getMapItem(), "%map%", mapLabel), ctx -> {
            // Picking a map is blocked without a mode because the map list is filtered by the
            // selected mode.
            if (this.selectedMode == null) {
                Translations.send(ctx.getViewer(), this.t("match.errors.select-mode-first"));
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                return;
            }
            new SelectMapMenu((SelectMapMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_map"),
                    map -> {
                        // A null result (no choice made) keeps the previous map instead of
                        // resetting it, and the menu reopens either way so state persists.
                        if (map != null) this.selectedMap = map;
                        this.open(ctx.getContainerView());
                    }, this.selectedMode).open(ctx.getContainerView());
        });
    }

    private void prepareCancelRequest(RenderViewContext context) {
        // Cancelling only closes the inventory; no profile is built and the callback is not
        // called.
        this.setItem(context, this.getConfiguration().getCancelRequestItem(), ctx -> ctx.getViewer().closeInventory());
    }

    private void prepareSendRequest(RenderViewContext context) {
        this.setItem(context, this.getConfiguration().getSendRequestItem(), ctx -> {
            // Without a mode no profile is created and the menu stays open.
            if (selectedMode == null) {
                ctx.getViewer().sendMessage(t("match.errors.no-mode-selected"));
                return;
            }
            // The inviter alone forms the challenging group; free-for-all is disabled since this
            // is a one-on-one duel.
            ChallengeMatchProfile profile = new ChallengeMatchProfile(new SingletonGroup(inviter, true), null);
            profile.setSelectedModeId(selectedMode.getIdentifier());
            profile.setSelectedMapId(selectedMap == null ? null : selectedMap.getIdentifier());
            profile.setFreeForAllEnabled(false);
            // Zero rounds falls back to the mode's own rounds value, for example a mode with 3
            // rounds yields 3; any other value, such as 2, is used as is.
            profile.setRoundsToWin(roundsToWin == 0 ? selectedMode.getRoundsToWin() : roundsToWin);
            profile.setItemsBettingEnabled(itemBettingEnabled);
            profile.setMoneyWager(moneyWager);
            profile.setExternalSpectatorEnabled(externalSpectatorEnabled);
            // The callback gets the profile before the inventory closes.
            onProfileCreate.accept(profile);
            context.getViewer().closeInventory();
        });
    }

    private void prepareMode(RenderViewContext context) {
        // Without a mode the empty-mode item is shown; both items share the same default slot so
        // one replaces the other.
        if (selectedMode == null)
            this.setItem(context, this.getConfiguration().getEmptyModeItem(), ctx ->
                    new SelectModeMenu((SelectModeMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_mode"), mode -> {
                        // A null result leaves the current mode unchanged; reopening this menu
                        // restores all other selections.
                        if (mode != null) this.selectedMode = mode;
                        this.open(ctx.getContainerView());
                    }).open(ctx.getContainerView()));

        else {
            // The selected-mode item shows the mode's name and description in its lore.
            ItemConfiguration item = r(this.getConfiguration().getSelectedModeItem(),
                    "%name%", this.selectedMode.getDisplayName(),
                    "%description%", this.selectedMode.getDisplayDescription());
            this.setItem(context, item,ctx ->
                    new SelectModeMenu((SelectModeMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_mode"), mode -> {
                        if (mode != null) {
                            this.selectedMode = mode;
                            // Switching modes drops a chosen map whose allowed mode ids lack the
                            // new mode, and tells the viewer why; the empty-mode branch needs no
                            // such check because a map cannot be chosen before a mode.
                            if (this.selectedMap != null && !this.selectedMap.getAllowedModeIds().contains(this.selectedMode.getIdentifier())) {
                                this.selectedMap = null;
                                Translations.send(ctx.getViewer(), t("match.errors.map-not-allowed-for-mode"));
                            }
                        }
                        this.open(ctx.getContainerView());
                    }).open(ctx.getViewer()));
        }
    }

    private void prepareExternalSpectatorAllowed(RenderViewContext context) {
        // The %state% placeholder shows the current flag, and each click flips it and refreshes
        // the view without reopening.
        this.setItem(context, r(this.getConfiguration().getExternalSpectatorItem(), "%state%", f(this.externalSpectatorEnabled)), ctx -> {
            this.externalSpectatorEnabled = !this.externalSpectatorEnabled;
            updateView(ctx.getContainerView());
        });
    }

    private void prepareMoneyBetting(RenderViewContext context) {
        this.setItem(context, r(this.getConfiguration().getMoneyWageItem(), "%money%", MoneyFormatterUtil.formatMoney(moneyWager)), ctx -> {
            // Left-click closes the inventory so the viewer can type the amount in chat; the
            // prompt's callback reopens the menu afterwards.
            if (ctx.isLeftClick()) {
                context.getViewer().closeInventory();
                Translations.send(ctx.getViewer(), t("editor.messages.write-in-chat")[0]);
                TextReader.askForInput(Translations.getProvider(), ctx.getViewer(), input -> {
                    // A null input leaves the wager unchanged and only reopens the menu.
                    if (input != null) {
                        // Color codes and spaces are stripped first, so "1 000" becomes "1000"
                        // before conversion; a negative result is clamped to 0.
                        input = ChatColor.stripColor(input).replace(" ", "");
                        try {
                            moneyWager = Math.max(0D, MoneyFormatterUtil.convertToNumber(input));
                        } catch (Exception e) {
                            ctx.getViewer().sendMessage("§cAn error has occurred:", e.getMessage());
                            this.open(ctx.getContainerView());
                            return;
                        }
                    }
                    this.open(ctx.getContainerView());
                });
            } else if (ctx.isRightClick()) {
                // Right-click disables the wager by setting it to zero and refreshing the view in
                // place.
                moneyWager = 0D;
                this.updateView(ctx.getContainerView());
            }
        });
    }

    private void prepareItemsBetting(RenderViewContext context) {
        // Each click flips the flag and refreshes the view; the new state appears in the %state%
        // line.
        this.setItem(context,r(this.getConfiguration().getItemsBettingItem(), "%state%", f(this.itemBettingEnabled)), ctx -> {
            this.itemBettingEnabled = !this.itemBettingEnabled;
            this.updateView(ctx.getContainerView());
        });
    }

    private void prepareRoundsToWin(RenderViewContext context) {
        // The lore shows both the raw round count and the configured format's description of that
        // count.
        ItemConfiguration item = r(this.getConfiguration().getRoundsItem(),
                "%rounds%", this.roundsToWin,
                "%rounds_format%", Duels.getConfiguration().getMatchRoundsFormat().describe(this.roundsToWin));
        // The maximum is read once per render, so the click handler uses the value in effect when
        // the item was drawn.
        int maxRounds = Duels.getConfiguration().getMatchMaximumAllowedRounds();

        this.setItem(context, item, ctx -> {
            if (ctx.isLeftClick()) {
                // At the maximum a left-click is refused with a message and sound; for example
                // with a maximum of 5, 3 goes to 4 but 5 stays 5.
                if (this.roundsToWin == maxRounds) {
                    Translations.send(ctx.getViewer(), this.t("match.errors.max-rounds", "%rounds%", maxRounds));
                    SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                    return;
                }
                // The min clamp also pulls a value above the maximum (only possible through the
                // setter) back down to it.
                this.roundsToWin = Math.min(this.roundsToWin + 1, maxRounds);
            } else if (ctx.isRightClick())
                this.roundsToWin = Math.max(this.roundsToWin - 1, 1);

            // Both branches end with a refresh so the lore shows the new count; a click that is
            // neither left nor right also just refreshes.
            updateView(ctx.getContainerView());
        });
    }

    /**
     * Holds the menu's item layout; each field maps to its config path, and the constructor's
     * values are the defaults for those paths.
     */
    @Getter
    public static class DuelPlayerConfiguration extends ContainerConfiguration {

        /**
         * Shown in place of the empty-mode item once a mode is chosen; supports %name% and
         * %description%.
         */
        @ConfigField(path = "mode.selected")
        private ItemConfiguration selectedModeItem;

        @ConfigField(path = "mode.empty")
        private ItemConfiguration emptyModeItem;

        /**
         * Its lore uses %map%, filled with the map name, "Random", or the select-mode-first hint.
         */
        @ConfigField(path = "map")
        private ItemConfiguration mapItem;

        /**
         * Its lore uses %rounds% and %rounds_format%.
         */
        @ConfigField(path = "rounds")
        private ItemConfiguration roundsItem;
        
        /**
         * Its lore uses %state% for the current spectator flag.
         */
        @ConfigField(path = "external-spectator")
        private ItemConfiguration externalSpectatorItem;

        /**
         * Its lore uses %money%, filled with the formatted wager.
         */
        @ConfigField(path = "money-wage")
        private ItemConfiguration moneyWageItem;

        @ConfigField(path = "items-betting")
        private ItemConfiguration itemsBettingItem;

        @ConfigField(path = "cancel-request")
        private ItemConfiguration cancelRequestItem;

        @ConfigField(path = "send-request")
        private ItemConfiguration sendRequestItem;

        public DuelPlayerConfiguration() {
            // Defaults give a three-row screen with refresh disabled, and a title whose %player%
            // is filled when the menu opens.
            this.settings.setType("DUEL_PLAYER");
            this.settings.setTitle(Ui.smallCaps("&8Create Duel -") + " %player%");
            this.settings.setRows(3);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            // Both mode items share the same slot and click sound; only the lore differs between
            // the unselected and selected states.
            this.emptyModeItem = new ItemConfiguration(SlotCompound.from(3, 2), new ComplexMaterial(XMaterial.IRON_CHESTPLATE), 1, 0, true, Ui.smallCaps("&aMode"),
                    Lists.newArrayList(
                            "&7Use this option to define",
                            "&7the mode you will play.",
                            "",
                            "&fMode:",
                            "&8(Not Selected)",
                            "",
                            Ui.smallCaps("&6Left-Click: &eSelect mode.")
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));

            this.selectedModeItem = new ItemConfiguration(SlotCompound.from(3, 2), new ComplexMaterial(XMaterial.IRON_CHESTPLATE), 1, 0, true, Ui.smallCaps("&aMode"),
                    Lists.newArrayList(
                            "&7Use this option to define",
                            "&7the mode you will play.",
                            "",
                            "&fMode: &7%name%",
                            "&7%description%",
                            "",
                            Ui.smallCaps("&6Left-Click: &eSelect mode.")
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));


            this.mapItem = new ItemConfiguration(SlotCompound.from(4, 2), new ComplexMaterial(XMaterial.CHEST_MINECART), 1, 0, true, Ui.smallCaps("&aMap"),
                    Lists.newArrayList(
                            "&7By clicking here you will be able",
                            "&7to define which map you want to play.",
                            "",
                            "&fMap: &7%map%",
                            "",
                            Ui.smallCaps("&6Left-Click: &eSelect map.")
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));

            // Every setting item carries the same click sound action in its last argument.
            this.roundsItem = new ItemConfiguration(SlotCompound.from(5, 2), new ComplexMaterial(XMaterial.FIRE_CHARGE), 1, 0, "", false,  Ui.smallCaps("&aRounds"),
                    Lists.newArrayList(
                            "&7Click here to define the rounds value",
                            "&7used to decide the match winner.",
                            "%rounds_format%",
                            "",
                            "&fRounds: &7%rounds%",
                            "",
                            Ui.smallCaps("&6Left-Click: &eAdd 1."),
                            Ui.smallCaps("&6Right-Click: &eRemove 1.")
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));

            this.moneyWageItem = new ItemConfiguration(SlotCompound.from(6, 2), new ComplexMaterial(XMaterial.GOLD_INGOT), 1, 0, false, Ui.smallCaps("&aMoney Wage"),
                    Lists.newArrayList(
                            "&7Click here to set the amount",
                            "&7of money that a player will have to pay",
                            "&7to play this match.",
                            "",
                            "&fMoney Betting: &7%money%$",
                            "",
                            Ui.smallCaps("&6Left-Click: &eChange."),
                            Ui.smallCaps("&6Right-Click: &eDisable.")
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));

            this.itemsBettingItem = new ItemConfiguration(SlotCompound.from(7, 2), new ComplexMaterial(XMaterial.LEATHER), 1, 0, "", false, Ui.smallCaps("&aItems Betting"),
                    Lists.newArrayList(
                            "&7Click here to toggle whether this match",
                            "&7will accept items betting.",
                            "",
                            "&fIs Enabled: &7%state%",
                            "",
                            Ui.smallCaps("&6Left-Click: &eSwitch state.")
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));

            this.externalSpectatorItem = new ItemConfiguration(new SlotCompound(-1), new ComplexMaterial(XMaterial.ENDER_EYE), 1, 0, false, Ui.smallCaps("&aExternal Spectator"),
                    Lists.newArrayList(
                            "&7Click here to toggle where this game",
                            "&7accepts external spectators who are",
                            "&7not playing in the match or not.",
                            "",
                            "&fIs Enabled: &7%state%",
                            "",
                            Ui.smallCaps("&6Left-Click: &eSwitch state.")
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));


            // Cancel and Send sit in the same row as the setting items, on either side of them.
            this.cancelRequestItem = new ItemConfiguration(SlotCompound.from(2, 2), new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE), 1, 0, false, Ui.smallCaps("&cCancel"), Lists.newArrayList("&7Click to cancel request."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.sendRequestItem = new ItemConfiguration(SlotCompound.from(8, 2), new ComplexMaterial(XMaterial.LIME_STAINED_GLASS_PANE), 1, 0, false, Ui.smallCaps("&aSend"), Lists.newArrayList("&7Click to send request."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        @Override
        public DuelPlayerConfiguration clone() {
            // Returns a fresh instance holding the constructor defaults.
            return new DuelPlayerConfiguration();
        }
    }
}
