/*
 * Collects a party match's settings in fields of this menu instance and turns them into a
 * ChallengeMatchProfile. Click handlers change a field and redraw; the mode and map pickers and
 * the chat prompt for the wager replace or close this view and reopen it from their callbacks, so
 * the choices live on the instance, not on the view. The required player mode follows from
 * freeForAll and the number of groups; it decides which modes the picker is given and whether the
 * betting buttons appear. create insists on a mode, leaves the map null for a random one, closes
 * the inventory and passes the profile on.
 */
package com.norsavo.phoenixduels.registry.menus.generic.duel;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.configurations.menus.play.custom.CustomSelectArenaModeMenuConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.Group;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * The party side of the duel menu: the leader picks the mode (among those allowing this kind of
 * party fight), the map and the rounds, then the choices and the given groups become a
 * ChallengeMatchProfile handed to onProfileCreate. One group fights another party (or, with
 * freeForAll, every player for themselves); two or more groups fight each other.
 */
public class CreateMatchLayoutMenu extends GenericConfigurableLayout<CreateMatchLayoutMenu.CreateMatchConfiguration> {

    /**
     * The groups in the match; teams.get(0) supplies the leader for the title and the single side
     * of a challenge, so the list must not be empty.
     */
    private final List<Group> teams;
    private final boolean freeForAll;
    private final Consumer<ChallengeMatchProfile> onProfileCreate;

    private Mode selectedMode;
    private Map selectedMap;
    /**
     * Defaults: first to one round, spectators allowed, no item bets and a wager of zero.
     */
    private int roundsToWin = 1;
    private boolean externalSpectatorEnabled = true;
    private boolean itemBettingEnabled;
    private double moneyWager;

    public CreateMatchLayoutMenu(CreateMatchConfiguration configuration, List<Group> teams, Consumer<ChallengeMatchProfile> onProfileCreate) {
        this(configuration, teams, false, onProfileCreate);
    }

    public CreateMatchLayoutMenu(CreateMatchConfiguration configuration, Group group, boolean freeForAll, Consumer<ChallengeMatchProfile> onProfileCreate) {
        this(configuration, Collections.singletonList(group), freeForAll, onProfileCreate);
    }

    private CreateMatchLayoutMenu(CreateMatchConfiguration configuration, List<Group> teams, boolean freeForAll, Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration);
        this.teams = teams;
        this.freeForAll = freeForAll;
        this.onProfileCreate = onProfileCreate;
    }

    /**
     * The player mode the picked mode must allow.
     */
    private PlayerMode getPlayerMode() {
        // freeForAll wins over the group count; otherwise three or more groups give a multi-team
        // fight, exactly two a team fight, and anything fewer a challenge.
        if (freeForAll) return PlayerMode.PARTY_FFA;
        if (teams.size() > 2) return PlayerMode.PARTY_MULTI_TEAM_FIGHT;
        return teams.size() == 2 ? PlayerMode.PARTY_TEAM_FIGHT : PlayerMode.PARTY_CHALLENGE;
    }

    /**
     * Nothing is prepared up front; every item is set on each render from the current fields.
     */
    @Override
    public void onPrepare(ContainerView view) {
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        // %player% is the leader of the first group, the one setting the match up.
        OfflinePlayer leader = Bukkit.getOfflinePlayer(teams.get(0).getLeaderUniqueId());
        // The title's %player% takes the leader's name as the server knows it from the unique id.
        context.setContainerTitle(r(getConfiguration().getSettings().getTitle(), "%player%", leader.getName()));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        CreateMatchConfiguration config = getConfiguration();

        // Until a mode is picked the empty mode item is shown; afterwards the mode's name and
        // description. Both open the mode picker.
        if (selectedMode == null) setItem(context, config.getEmptyModeItem(), this::pickMode);
        else setItem(context, r(config.getSelectedModeItem(), "%name%", selectedMode.getDisplayName(),
                "%description%", selectedMode.getDisplayDescription()), this::pickMode);

        // The map label asks for a mode first, then shows the random-map text until a map is
        // picked; t returns lines and only the first is used.
        String mapLabel = selectedMode == null ? t("menus.create-match.select-mode-first")[0]
                : selectedMap == null ? t("menus.create-match.random-map")[0] : selectedMap.getDisplayName();
        setItem(context, r(config.getMapItem(), "%map%", mapLabel), this::pickMap);

        // Left-click adds a round and is refused with a message and sound once the configured
        // maximum is reached; right-click removes one but never goes below 1. With a maximum of 5,
        // a left-click at 5 is denied and a right-click at 1 stays at 1.
        int maxRounds = Duels.getConfiguration().getMatchMaximumAllowedRounds();
        setItem(context, r(config.getRoundsItem(), "%rounds%", roundsToWin,
                "%rounds_format%", Duels.getConfiguration().getMatchRoundsFormat().describe(roundsToWin)), ctx -> {
            if (ctx.isLeftClick()) {
                if (roundsToWin >= maxRounds) {
                    deny(ctx.getViewer(), t("match.errors.max-rounds", "%rounds%", maxRounds));
                    return;
                }
                roundsToWin = Math.min(roundsToWin + 1, maxRounds);
            } else if (ctx.isRightClick()) roundsToWin = Math.max(roundsToWin - 1, 1);
            updateView(ctx.getContainerView());
        });

        // Each click flips whether players outside the match may spectate, then redraws.
        setItem(context, r(config.getExternalSpectatorItem(), "%state%", f(externalSpectatorEnabled)), ctx -> {
            externalSpectatorEnabled = !externalSpectatorEnabled;
            updateView(ctx.getContainerView());
        });

        // Bets are for a challenge between parties; a fight inside one party has no stakes.
        boolean challenge = getPlayerMode() == PlayerMode.PARTY_CHALLENGE;
        // The item and money bet buttons appear only for a challenge and only when enabled in the
        // configuration; when hidden, their fields keep their defaults and are still copied into
        // the profile.
        if (challenge && Duels.getConfiguration().isItemsBettingEnabled())
            setItem(context, r(config.getItemsBettingItem(), "%state%", f(itemBettingEnabled)), ctx -> {
                itemBettingEnabled = !itemBettingEnabled;
                updateView(ctx.getContainerView());
            });

        if (challenge && Duels.getConfiguration().isMoneyBettingEnabled())
            setItem(context, r(config.getMoneyWageItem(), "%money%", MoneyFormatterUtil.formatMoney(moneyWager)), this::changeWager);

        // Cancel only closes the inventory; onProfileCreate is not called.
        setItem(context, config.getCancelRequestItem(), ctx -> ctx.getViewer().closeInventory());
        setItem(context, config.getSendRequestItem(), this::create);
    }

    /**
     * The pickers open in this view and reopen it when done; null keeps the previous choice.
     */
    private void pickMode(ClickViewContext ctx) {
        // The mode picker is given the current player mode and opened in this view; its callback
        // reopens this menu whether or not a mode came back.
        ContainerView view = ctx.getContainerView();
        new SelectModeMenu((CustomSelectArenaModeMenuConfiguration) MenuRegistry.getInstance().getConfiguration("custom_select_arena_mode"),
                getPlayerMode(), mode -> {
            if (mode != null) {
                // A new mode keeps the picked map only if that map allows the mode's identifier;
                // otherwise the map returns to random and the viewer is told.
                selectedMode = mode;
                // A map that does not allow the new mode goes back to random.
                if (selectedMap != null && !selectedMap.getAllowedModeIds().contains(mode.getIdentifier())) {
                    selectedMap = null;
                    Translations.send(ctx.getViewer(), t("match.errors.map-not-allowed-for-mode"));
                }
            }
            open(view);
        }).open(view);
    }

    private void pickMap(ClickViewContext ctx) {
        // The map list is filtered by the chosen mode, so without one the click is refused.
        if (selectedMode == null) {
            deny(ctx.getViewer(), t("match.errors.select-mode-first"));
            return;
        }
        ContainerView view = ctx.getContainerView();
        new SelectMapMenu((SelectMapMenu.SelectMapMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_map"), map -> {
            // The back button hands over null, which leaves the current map as it was.
            if (map != null) selectedMap = map;
            open(view);
        }, selectedMode).open(view);
    }

    /**
     * Left-click asks for the amount in chat, right-click clears it.
     */
    private void changeWager(ClickViewContext ctx) {
        // Right-click clears the wager to zero without asking.
        if (ctx.isRightClick()) {
            moneyWager = 0D;
            updateView(ctx.getContainerView());
            return;
        }
        Player viewer = ctx.getViewer();
        // The inventory is closed so the player can type the amount in chat; the callback reopens
        // this menu even when the input is null.
        viewer.closeInventory();
        TextReader.askForInput(Translations.getProvider(), viewer, input -> {
            if (input != null) {
                try {
                    // Colour codes and spaces are removed before parsing, so "1 000" is read as
                    // "1000"; negative results are raised to 0, and a parse error is reported
                    // while the previous wager stays.
                    moneyWager = Math.max(0D, MoneyFormatterUtil.convertToNumber(ChatColor.stripColor(input).replace(" ", "")));
                } catch (Exception e) {
                    Translations.error(viewer, e);
                }
            }
            open(ctx.getContainerView());
        });
    }

    private void create(ClickViewContext ctx) {
        if (selectedMode == null) {
            deny(ctx.getViewer(), t("match.errors.no-mode-selected"));
            return;
        }
        // One group becomes a challenge with null as the second argument; two or more groups are
        // passed as the whole list.
        ChallengeMatchProfile profile = teams.size() == 1 ? new ChallengeMatchProfile(teams.get(0), null) : new ChallengeMatchProfile(teams);
        profile.setSelectedModeId(selectedMode.getIdentifier());
        // No map stands for a random one.
        profile.setSelectedMapId(selectedMap == null ? null : selectedMap.getIdentifier());
        profile.setFreeForAllEnabled(freeForAll);
        profile.setRoundsToWin(roundsToWin);
        profile.setExternalSpectatorEnabled(externalSpectatorEnabled);
        profile.setItemsBettingEnabled(itemBettingEnabled);
        profile.setMoneyWager(moneyWager);
        // Closed before the callback, so whatever the callback opens is not closed by this menu
        // afterwards.
        ctx.getViewer().closeInventory();
        onProfileCreate.accept(profile);
    }

    /**
     * Sends the message and plays the action-denied sound to the same player.
     */
    private void deny(Player player, String[] message) {
        Translations.send(player, message);
        SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, player);
    }

    /**
     * The duel menu's items, titled for a party match and with "Start" in place of "Send".
     */
    public static class CreateMatchConfiguration extends DuelPlayerLayoutMenu.DuelPlayerConfiguration {

        /**
         * Keeps the duel player configuration's items and changes only the type, the title and the
         * send button's text.
         */
        public CreateMatchConfiguration() {
            settings.setType("CREATE_MATCH");
            settings.setTitle(Ui.smallCaps("&8Create Match -") + " %player%");
            ItemConfiguration start = getSendRequestItem();
            start.setDisplayName(Ui.smallCaps("&aStart"));
            start.setLore(Lists.newArrayList("&7Click to start the match."));
        }

        @Override
        public CreateMatchConfiguration clone() {
            // Returns a fresh default configuration, not a copy of this one's current values.
            return new CreateMatchConfiguration();
        }
    }
}
