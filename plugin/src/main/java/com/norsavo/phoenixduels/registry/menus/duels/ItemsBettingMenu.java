/*
 * A chest menu where the participants of a challenge match stake items before the match begins.
 * Two paginated TeamComponent lists show the viewer's own team's bets and the opposing team's
 * bets, and two buttons show ready state. Items go from the player's own inventory onto the house
 * list, which adds them to the shared BettingSession. Clicking one's own bet returns it to the
 * player. Any change to the bets clears readiness, and once the session-wide check reports
 * everyone accepting, a repeating task counts down, finishes the bet and starts the match. Closing
 * the menu before betting is over cancels the bet.
 */
package com.norsavo.phoenixduels.registry.menus.duels;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.menus.ItemsBettingMenuConfiguration;
import com.norsavo.phoenixduels.facades.BetsFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.handler.betting.PlayerBet;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.itemstack.ItemStackLore;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

public class ItemsBettingMenu extends GenericConfigurableLayout<ItemsBettingMenuConfiguration> {

    /**
     * Viewers whose last click in their own inventory was on a non-air slot, meaning they picked
     * an item up. While a viewer is in this set, the house list renders as a single drop target,
     * and a click on it stakes the cursor item.
     */
    private final Set<UUID> playersHoldingItemOnCursor = new HashSet<>();
    private final @NotNull BettingSession bettingSession;
    /**
     * The match profile is taken from the session at construction. Its teams drive both ready
     * buttons and both lists, and its betting-over flag decides whether closing the menu cancels
     * anything.
     */
    private @NotNull ChallengeMatchProfile profile;
    /**
     * The running countdown, or null when none is running. Only cancelCountdown clears it.
     */
    private BukkitTask countdownTask;
    /**
     * Makes handleBetCancellation act at most once per menu instance, even if several close events
     * reach it.
     */
    private boolean betCancelled;

    /**
     * Both the session and its match profile must be non-null. The starting title is the literal
     * configured title; the countdown later replaces it.
     */
    public ItemsBettingMenu(ItemsBettingMenuConfiguration configuration, BettingSession bettingSession) {
        super(configuration);
        this.bettingSession = Objects.requireNonNull(bettingSession);

        this.profile = Objects.requireNonNull(bettingSession.getMatchProfile());
        title = Translatable.literal(this.configuration.getSettings().getTitle());
    }

    @Override
    public void onPrepare(ContainerView view) {
        prepareYourTeamComponent(view);
        prepareOpponentTeamComponent(view);
    }

    /**
     * The previous and next controllers are copied field by field from the team pagination
     * configuration.
     */
    private void prepareYourTeamComponent(ContainerView view) {
        PaginatedContainerConfiguration.PaginationConfiguration config = this.getConfiguration().getTeamPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();

        addComponent(
                view,
                new TeamComponent(
                    config.getSlots(),
                    new PagingData(
                            config.getAlignItems(),
                            new PagingData.PaginationController(
                                    previousItem.getSlot(),
                                    previousItem.getMaterial(),
                                    previousItem.getCustomModelData(),
                                    previousItem.getItemModel(),
                                    previousItem.getDisplayName(),
                                    previousItem.getLore()),
                            new PagingData.PaginationController(
                                    nextItem.getSlot(),
                                    nextItem.getMaterial(),
                                    nextItem.getCustomModelData(),
                                    nextItem.getItemModel(),
                                    nextItem.getDisplayName(),
                                    nextItem.getLore())),
                    TeamSide.HOUSE)
        );
    }

    /**
     * Mirrors prepareYourTeamComponent, but reads the opponent pagination configuration and builds
     * an OPPONENT-side component.
     */
    private void prepareOpponentTeamComponent(ContainerView view) {
        PaginatedContainerConfiguration.PaginationConfiguration config = this.getConfiguration().getOpponentPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();

        addComponent(
                view,
                new TeamComponent(
                    config.getSlots(),
                    new PagingData(
                            config.getAlignItems(),
                            new PagingData.PaginationController(
                                    previousItem.getSlot(),
                                    previousItem.getMaterial(),
                                    previousItem.getCustomModelData(),
                                    previousItem.getItemModel(),
                                    previousItem.getDisplayName(),
                                    previousItem.getLore()),
                            new PagingData.PaginationController(
                                    nextItem.getSlot(),
                                    nextItem.getMaterial(),
                                    nextItem.getCustomModelData(),
                                    nextItem.getItemModel(),
                                    nextItem.getDisplayName(),
                                    nextItem.getLore())),
                    TeamSide.OPPONENT)
        );
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        // Clicks in the player's own inventory are let through, so items can be picked up onto the
        // cursor. The per-player item limit is enforced separately in onClick.
        context.getContainerView().setCancelOnOtherInventoryClick(false);

        // With no countdown running, the raw configured title is shown. While counting, the title
        // is the countdown text the task stored in title, and it reaches players because the task
        // reopens their views.
        context.setContainerTitle(Utilities.getNMSFactory().translateColorCodes(countdownTask == null ? this.configuration.getSettings().getTitle() : this.t(title)[0]));

        context.setContainerType(ContainerType.fromRows(this.configuration.getSettings().getRows()));
    }

    @Override
    public void onClose(CloseViewContext context) {
        Player viewer = context.getViewer();

        if (PhoenixDuels.getLegacyInstance().isEnabled()) {
            // Once betting is over, closing the menu has nothing to cancel.
            if (profile.isBettingOver()) {
                return;
            }
            Duels.getScheduler().runSync(() -> {
                // Both conditions are checked again after the tick, because betting may have
                // finished or the player may have left in the meantime.
                if (profile.isBettingOver() || !viewer.isOnline()) {
                    return; // The betting is over or the player has disconnected
                }

                // A reopened betting menu is a chest, so the title refresh in
                // refreshItemsBettingMenu (close, then reopen) does not count as leaving. Any
                // other top inventory, such as the player's own crafting view after a plain close,
                // cancels the bet.
                if (viewer.getOpenInventory().getTopInventory().getType() != InventoryType.CHEST)
                    handleBetCancellation(context);
            }, 1L);
        } else {
            if (profile.isBettingOver()) {
                return;
            }
            BetsFacade.cancelBet(bettingSession, true, context.getViewer());
        }
    }

    /**
     * The countdown is stopped before the bet is cancelled, so the task cannot later finish a
     * cancelled bet.
     */
    private void handleBetCancellation(CloseViewContext context) {
        if (betCancelled) return;

        cancelCountdown();
        betCancelled = true;
        BetsFacade.cancelBet(bettingSession, false, context.getViewer());
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        UUID viewer = context.getViewer().getUniqueId();

        if (bettingSession == null)
            return;

        prepareTeamOptions(context);
        prepareOpponentOptions(context);
    }

    /**
     * Renders the viewer's clickable ready button, which is also the only place where the
     * countdown is started.
     */
    private void prepareTeamOptions(RenderViewContext context) {
        UUID uniqueId = context.getViewer().getUniqueId();
        GameTeam team = profile.getParticipantSide(uniqueId);

        ItemsBettingMenuConfiguration.TeamStateItemConfiguration stateItem = getConfiguration().getTeamReadyStateItem();

        boolean isAccepting = bettingSession.isAcceptingBettings(uniqueId);
        boolean allAccepting = isAccepting && bettingSession.areAllAcceptingBetting(team);

        // The button is on when the viewer and every teammate accept, on standby when only the
        // viewer accepts, and off otherwise. For example, in a two-player team where the viewer is
        // ready and the teammate is not, the button is on standby.
        ContainerItemsConfiguration.ItemConfiguration configItem = allAccepting ? stateItem.asOn() : isAccepting ? stateItem.asStandby() : stateItem.asOff();

        List<String> teamDisplay = new ArrayList<>();
        for (Participant participant : profile.getTeam(team).getParticipants().values()) {
            // Null participant entries are skipped here. The opponent loop below has no such
            // check.
            if (participant == null) continue;

            teamDisplay.add(r(
                    getConfiguration().getTeamReadyUpPlayerDisplay(),
                    "%player%", participant.getName(),
                    "%state%", bettingSession.isAcceptingBettings(participant) ? String.format("§a(%s)", t("labels.ready", new Object[0])[0]) : String.format("§c(%s)", t("labels.not-ready", new Object[0])[0])
            ));
        }

        List<String> bettingDisplay = new ArrayList<>();
        // The bet summary on the button lists only the viewer's own staked items, or the empty
        // label when there are none.
        List<ItemStack> bettingItems = bettingSession.getBettings(uniqueId).stream().map(PlayerBet::getItemStack).collect(Collectors.toList());
        if (bettingItems.isEmpty()) {
            bettingDisplay.add(t("labels.empty", new Object[0])[0]);
        } else {
            bettingDisplay.addAll(
                    ItemStackLore.generateLore(" ", bettingItems.toArray(new ItemStack[0]), true)
            );
        }

        setItem(
                context,
                r(
                        configItem,
                        "%players%", teamDisplay,
                        "%bet%", bettingDisplay,
                        "%state%", f(isAccepting)
                ),
                ctx -> {
                    // A player cannot ready up without at least one staked item.
                    if (bettingSession.countBettings(uniqueId) == 0) {
                        context.getViewer().sendMessage(t("bet-minimum-requirement", new Object[0]));
                        return;
                    }

                    // The toggle cancels any running countdown. If one was running, every view is
                    // reopened so the title reverts to the static one.
                    bettingSession.setAcceptingBettings(uniqueId, !bettingSession.isAcceptingBettings(uniqueId));
                    boolean countdownCancelled = cancelCountdown();
                    refreshItemsBettingMenu(countdownCancelled);

                    // The countdown starts only when the session-wide check passes. The button's
                    // team-scoped check is not enough.
                    if (bettingSession.areAllAcceptingBetting()) {
                        countdownTask = new BukkitRunnable() {

                            // The task runs every 10 ticks and delta grows by 10 per run, so delta
                            // % 20 == 0 on every second run, once per 20 ticks. It shows 5 at tick
                            // 10 and then 4, 3, 2 and 1, reaching 1 at tick 90. At tick 110
                            // countdownSeconds is 0 and the bet is finished.
                            private int delta = 0;
                            private int countdownSeconds = 5;

                            @Override
                            public void run() {
                                // If anyone un-readies during the countdown, the task stops itself
                                // without finishing.
                                if (!bettingSession.areAllAcceptingBetting()) {
                                    cancelCountdown();
                                    return;
                                }

                                if (delta % 20 == 0) {
                                    if (countdownSeconds <= 0) {
                                        // The reserved arena is read before finishBet is called,
                                        // and it decides whether a match can start.
                                        PhysicalArena reservedArena = bettingSession.getReservedArena();

                                        BetsFacade.finishBet(bettingSession);

                                        // Every outcome ends by cancelling the task, and the
                                        // return skips the decrement, so the finishing step runs
                                        // only once.
                                        if (reservedArena != null) {
                                            try {
                                                MatchFacade.startMatch(profile, reservedArena);
                                            } catch (IllegalArgumentException ex) {
                                                // Argument errors and unexpected errors are both
                                                // reported to the participants, but only unexpected
                                                // errors are logged with their stack trace.
                                                profile.sendMessage(ex.getMessage());
                                            } catch (Exception ex) {
                                                profile.sendMessage(ex.getMessage());
                                                Duels.getLogger().error("An error occurred while starting a match from items betting", ex);
                                            } finally {
                                                cancelCountdown();
                                            }
                                        } else {
                                            profile.sendMessage("§c" + t("match.errors.no-arena-available", new Object[0])[0]);
                                            cancelCountdown();
                                        }
                                        return;
                                    }
                                    // The new title is stored on the menu. A tick sound plays for
                                    // the online members, and refreshItemsBettingMenu(true)
                                    // reopens each view so onOpen shows the updated number.
                                    title = Translatable.literal(r(getConfiguration().getSettingsCountdownTitle(), "%countdown%", countdownSeconds));
                                    SoundRegistry.produceSound(SoundRegistry.SoundType.BETTING_COUNTDOWN_TICK, 0, profile.getOnlineMembers());
                                    refreshItemsBettingMenu(true);

                                    countdownSeconds--;
                                }
                                delta += 10;
                            }
                        }.runTaskTimer(getPlugin().getOriginal(), 10L, 10L);
                    }
                }
        );
    }

    /**
     * The opponent button has only two states: on when the whole opposite team accepts, off
     * otherwise. Clicking it does nothing.
     */
    private void prepareOpponentOptions(RenderViewContext context) {
        UUID uniqueId = context.getViewer().getUniqueId();
        GameTeam team = profile.getParticipantSide(uniqueId).opposite();
        ContainerItemsConfiguration.ItemConfiguration configItem = getConfiguration().getOpponentReadyStateItem().as(bettingSession.areAllAcceptingBetting(team));

        List<String> opponentDisplay = new ArrayList<>();
        for (Participant participant : profile.getTeam(team).getParticipants().values()) {
            opponentDisplay.add(r(
                    getConfiguration().getOpponentReadyUpPlayerDisplay(),
                    "%player%", participant.getName(),
                    "%state%", bettingSession.isAcceptingBettings(participant) ? String.format("§a(%s)", t("labels.ready", new Object[0])[0]) : String.format("§c(%s)", t("labels.not-ready", new Object[0])[0])
            ));
        }

        setItem(
                context,
                r(
                        configItem,
                        "%players%", opponentDisplay
                ),
                ctx -> { /* Unclickable */ }
        );
    }

    /**
     * Returns true only when a countdown was actually stopped. Callers pass this on so that views
     * are reopened, rather than just updated, to reset the title.
     */
    private boolean cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
            return true;
        }
        return false;
    }

    @Override
    public void onClick(ClickViewContext context) {
        Player player = context.getViewer();
        super.onClick(context);

        if (context.getClickedInventory() == context.getViewer().getOpenInventory().getBottomInventory()) {
            if (bettingSession.countBettings(player.getUniqueId()) >= Duels.getConfiguration().getItemsBettingMaxItemsPerPlayer()) {
                Translations.send(player, t("exceeded-betting-limit", new Object[0]));
                context.setCancelled(true);
                return;
            }

            // Other clicks in the viewer's own inventory go through. A click on a slot holding an
            // item marks the viewer as holding something, and a click on an empty slot clears the
            // mark.
            context.setCancelled(false);
            boolean updated = false;
            if (context.getCurrentItem() != null && context.getCurrentItem().getType() != Material.AIR){
                updated = playersHoldingItemOnCursor.add(player.getUniqueId());
            }else {
                updated = playersHoldingItemOnCursor.remove(player.getUniqueId());
            }

            // The view is redrawn on the next tick, and only when the set actually changed, so the
            // house list can switch between its hover item and the bets.
            if (updated) Duels.getScheduler().runSync(() -> updateView(player), 1L);
        }
    }

    /**
     * Walks every betting participant and skips those with no open view or with a view of some
     * other menu. It reopens views when the title must change and otherwise just updates their
     * contents.
     */
    private void refreshItemsBettingMenu(boolean updateTitle) {
        for (Participant participant : bettingSession.getPlayersBetting()) {
            ContainerView view = UiComponents.getPlayerView(participant.getUniqueId());
            if (view == null || !(view.getContainer() instanceof ItemsBettingMenu)) continue;

            if (updateTitle) view.getContainer().open(view);
            else view.updateView();
        }
    }

    /**
     * Which team's bets a TeamComponent lists, relative to the viewer: HOUSE is the viewer's own
     * team and OPPONENT is the opposite team.
     */
    public enum TeamSide {
        HOUSE,
        OPPONENT
    }

    /**
     * A paginated list of bets for one side. Its page contents come from the shared BettingSession
     * each time items are prepared.
     */
    public class TeamComponent extends PaginatedList<PlayerBet> {
        private final TeamSide side;
        /**
         * The full size of the side's bet list, recorded by onPrepareItems and returned by
         * countMaxItems. The count is therefore accurate only after items have been prepared.
         */
        private int cachedMaxItems;

        public TeamComponent(SlotCompound slots, @NonNull PagingData paging, TeamSide side) {
            super(slots, paging);
            this.side = side;
        }

        @Override
        public List<PlayerBet> onPrepareItems(RenderViewContext context, int startIndex, int endIndex) {
            UUID uniqueId = getContainerView().getViewer().getUniqueId();
            GameTeam team = profile.getParticipantSide(uniqueId);
            List<PlayerBet> unfiltered = bettingSession.getBettings(side == TeamSide.HOUSE ? team : team.opposite());

            // The page bounds are clamped to the list size. For example, with 7 bets and a page
            // slice of 10 to 20, both bounds become 7 and the page is empty.
            startIndex = Math.max(0, Math.min(startIndex, unfiltered.size()));
            endIndex = Math.min(unfiltered.size(), endIndex);
            cachedMaxItems = unfiltered.size();

            // Sorting happens within the current page slice only. The viewer's own bets are moved
            // to the front of that page.
            return sort(unfiltered.subList(startIndex, endIndex), uniqueId);
        }

        /**
         * Splits the bets into the target player's bets and everyone else's, keeping the original
         * order inside each group, then places the target's bets first.
         */
        private List<PlayerBet> sort(List<PlayerBet> bets, UUID targetUuid) {
            List<PlayerBet> output = new ArrayList<>();
            List<PlayerBet> targetBets = new ArrayList<>();

            for (PlayerBet bet : bets) {
                if (bet.getPlayerUniqueId().equals(targetUuid)) {
                    targetBets.add(bet);
                } else {
                    output.add(bet);
                }
            }

            output.addAll(0, targetBets);

            return output;
        }

        @Override
        public int countMaxItems() {
            return cachedMaxItems;
        }

        /**
         * While the viewer on the house side holds an item, the component's whole slot area shows
         * the configured hover item as a drop target instead of the paginated bets.
         */
        @Override
        public void onRender(RenderViewContext context) {
            UUID uniqueId = context.getViewer().getUniqueId();

            if (side == TeamSide.HOUSE && playersHoldingItemOnCursor.contains(uniqueId)) {
                new VirtualItem()
                    .withSlots(getSlot())
                    .withItem(getConfiguration().getTeamHoverItem().getMaterial())
                    .withCustomModelData(getConfiguration().getTeamHoverItem().getCustomModelData())
                    .withDisplayName(getConfiguration().getTeamHoverItem().getDisplayName())
                    .withLore(getConfiguration().getTeamHoverItem().getLore())
                    .render(context);
            } else {
                super.onRender(context);
            }
        }

        @Override
        public void onClick(ClickViewContext context) {
            Player viewer = context.getViewer();
            UUID uniqueId = viewer.getUniqueId();

            // A click on the drop target stakes the cursor item, subject to the same per-player
            // limit as onClick in the menu.
            if (side == TeamSide.HOUSE && playersHoldingItemOnCursor.contains(uniqueId)) {
                if (bettingSession.countBettings(viewer.getUniqueId()) >= Duels.getConfiguration().getItemsBettingMaxItemsPerPlayer()) {
                    viewer.sendMessage(t("exceeded-betting-limit", new Object[0]));
                    context.setCancelled(true);
                    return;
                }

                ItemStack itemStack = context.getCursor();
                // With an empty cursor nothing happens, and the click is not cancelled here.
                if (itemStack == null || itemStack.getType() == Material.AIR)
                    return;

                // Only a successful add clears the cursor, runs the configured hover actions and
                // drops the holding mark. A rejected add leaves the cursor item with the player.
                if (bettingSession.addBetting(new PlayerBet(viewer, itemStack))) {
                    context.setCursor(new ItemStack(Material.AIR));
                    ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), getConfiguration().getTeamHoverItem().getActions(), viewer);
                    playersHoldingItemOnCursor.remove(uniqueId);

                    boolean countdownCancelled = cancelCountdown();
                    // A new bet clears readiness for the staking player and for the whole opposing
                    // team. The countdown is also cancelled, so everyone has to confirm the
                    // changed stakes again.
                    bettingSession.setAcceptingBettings(uniqueId, false);
                    bettingSession.setAcceptingBettings(profile.getParticipantSide(uniqueId).opposite(), false);

                    refreshItemsBettingMenu(countdownCancelled);
                }
            } else {
                super.onClick(context);
            }
        }

        /**
         * Each bet is rendered from its own staked stack. A blank separator line is added only
         * when the stack already has lore, before that lore is substituted into %lore%.
         */
        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, PlayerBet item) {
            UUID uniqueId = context.getViewer().getUniqueId();
            ItemStack itemStack = item.getItemStack();

            ItemBuilder wrapper = ItemBuilder.of(itemStack);
            virtualItem.withItem(wrapper);

            List<String> lore = wrapper.getLore();
            if (!lore.isEmpty())
                lore.add("");

            // Bets the viewer owns use the team betting template. Every other bet, including a
            // teammate's, uses the opponent betting template.
            if (uniqueId.equals(item.getPlayerUniqueId())) {
                virtualItem
                        .withDisplayName(r(getConfiguration().getTeamBettingItem().getDisplayName(), "%display_name%", wrapper.getDisplayName(), "%owner%", item.getPlayerName()))
                        .withLore(r(getConfiguration().getTeamBettingItem().getLore(), "%lore%", lore, "%side%", StringUtil.humanize(side), "%owner%", item.getPlayerName()));
            } else {
                virtualItem
                        .withDisplayName(r(getConfiguration().getOpponentBettingItem().getDisplayName(), "%display_name%", wrapper.getDisplayName(), "%owner%", item.getPlayerName()))
                        .withLore(r(getConfiguration().getOpponentBettingItem().getLore(), "%lore%", lore, "%side%", StringUtil.humanize(side), "%owner%", item.getPlayerName()));
            }
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, PlayerBet item) {
            UUID uniqueId = context.getViewer().getUniqueId();
            if (context.isLeftClick() && uniqueId.equals(item.getPlayerUniqueId())) {
                if (bettingSession.removeBetting(item)) {
                    context.getViewer().getInventory().addItem(item.getItemStack()).values()
                            .forEach(left -> context.getViewer().getWorld().dropItemNaturally(context.getViewer().getLocation(), left));

                    boolean countdownCancelled = cancelCountdown();
                    // Withdrawing a bet clears readiness in the same way as adding one.
                    bettingSession.setAcceptingBettings(uniqueId, false);
                    bettingSession.setAcceptingBettings(profile.getParticipantSide(uniqueId).opposite(), false);

                    refreshItemsBettingMenu(countdownCancelled);
                }
            }
        }
    }
}
