/*
 * Stats menu that shows one summary card per allowed type among challenge, unranked and ranked,
 * either for the viewer or for another player chosen beforehand. A caller seeds another player
 * with viewOther before opening; the first chest render or Bedrock form for that viewer takes the
 * entry out of a bounded per-viewer cache and binds it to the open view in a weak map, so later
 * re-renders of that view keep showing the same player. Chest rendering and the Bedrock form both
 * build their content through stats, which reads totals through statsFor and streaks and rating
 * from the chosen PlayerData.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.configurations.menus.StatsMenuConfiguration;
import com.norsavo.phoenixduels.internal.BoundedCache;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import lombok.Getter;

import org.bukkit.entity.Player;

public class StatsLayoutMenu extends GenericConfigurableLayout<StatsMenuConfiguration> {
    /** Maximum number of pending stats targets kept at once. */
    static final int MAX_VIEWED_TARGETS = 256;

    /**
     * A specific player's stats, seeded when the viewer picks that player so their summary card
     * renders instead of the viewer's own stats.
     */
    public static final class StatsTarget {
        @Getter private final UUID uniqueId;
        @Getter private final String name;
        @Getter private final PlayerData data;
        /**
         * Snapshot supplied by the caller; when this map lacks a match type, statsFor falls back
         * to the stats manager for that type.
         */
        @Getter private final Map<PlayerStats.MatchType, PlayerStats> stats;

        public StatsTarget(UUID uniqueId, String name, PlayerData data, Map<PlayerStats.MatchType, PlayerStats> stats) {
            this.uniqueId = uniqueId;
            this.name = name;
            this.data = data;
            this.stats = stats;
        }
    }

    /**
     * Pending viewer-uuid → target map bridging {@link #viewOther} (called before open) and the
     * first {@link #targetOf} read. Bounded so a viewer who selects a target but never attaches
     * to a window can't accumulate entries.
     */
    private static final BoundedCache<UUID, StatsTarget> PENDING =
            new BoundedCache<>(() -> MAX_VIEWED_TARGETS);

    /**
     * {@link ContainerView} → Target binding, attached on the first read for each open window.
     * Weakly keyed, so an entry goes away once its view is garbage-collected.
     */
    private static final Map<ContainerView, StatsTarget> BOUND =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Register a specific player's stats for {@code viewer}. Call before opening the menu. */
    public static void viewOther(Player viewer, StatsTarget target) {
        // Keyed by viewer rather than by view, because the view only exists once the menu is
        // opened.
        PENDING.put(viewer.getUniqueId(), target);
    }

    /** Drop any pending target for {@code viewer} (e.g. before opening their own stats). */
    public static void viewOwn(Player viewer) {
        // Without this, a target left pending from an earlier viewOther would be taken by this
        // viewer's next open of the menu.
        PENDING.remove(viewer.getUniqueId());
    }

    /** Number of pending (not-yet-bound) targets. */
    static int pendingCount() {
        return PENDING.size();
    }

    /**
     * Resolve the target for this open. First read after {@link #viewOther} pulls the pending
     * entry and binds it to the view, so re-renders keep showing that player.
     */
    private static StatsTarget targetOf(ContainerView view, Player viewer) {
        // A null view returns null and leaves any pending entry in place for a later read.
        if (view == null) return null;
        // The pending entry is removed as it is read, so it binds to one view only; if that view
        // already had a binding, the newer target replaces it.
        StatsTarget pending = PENDING.remove(viewer.getUniqueId());
        if (pending != null) {
            BOUND.put(view, pending);
            return pending;
        }
        // With nothing pending, the view's earlier binding is used, or null, which makes stats
        // fall back to the viewer's own data.
        return BOUND.get(view);
    }

    public StatsLayoutMenu(StatsMenuConfiguration configuration) {
        super(configuration);
    }

    /**
     * Nothing is prepared ahead; all stats content is built on each render.
     */
    @Override
    public void onPrepare(ContainerView containerView) {
    }

    @Override
    public void onRender(RenderViewContext context) {
        // The base layout renders first, then the stats cards are set on the view.
        super.onRender(context);

        // targetOf runs on every render, so the first render consumes the pending target and later
        // ones read the binding. Clicking a card runs that card's configured serialized actions
        // for the clicking viewer.
        for (ContainerItemsConfiguration.ItemConfiguration item : stats(context.getViewer(), targetOf(context.getContainerView(), context.getViewer()))) {
            setItem(context, item, ctx -> ActionsFacade.executeSerializedActions(
                    this.getActionsFactory(), this.getPlugin(),
                    item.getActions(), ctx.getViewer()));
        }
    }

    @Override
    protected boolean openForm(ContainerView view) {
        Player viewer = view.getViewer();
        List<String> content = new ArrayList<>();
        // Reading the target here binds it to this view just as a chest render would.
        StatsTarget target = targetOf(view, viewer);
        for (ContainerItemsConfiguration.ItemConfiguration item : stats(viewer, target)) {
            // Hidden cards are skipped, and a blank line separates each card from the one before,
            // with none ahead of the first.
            if (!isShown(item)) continue;
            if (!content.isEmpty()) content.add("");
            content.add(r(item.getDisplayName()));
            content.addAll(item.getLore());
        }

        BedrockForms.Buttons buttons = BedrockForms.buttons();
        addFormItems(buttons, viewer);
        buttons.add(BedrockForms.line("bedrock.close"), null);
        // targetOf has already removed the pending entry, so the target is seeded again before
        // reopening as a chest; without that the chest would show the viewer's own stats.
        buttons.addSwitchToChest(viewer, () -> {
            if (target != null) viewOther(viewer, target);
            open(viewer);
        });
        return buttons.send(viewer, formTitle(viewer), BedrockForms.text(viewer, content), null);
    }

    /** Build the stats summary cards for {@code viewer}, or for {@code target}'s player when seeded. */
    private List<ContainerItemsConfiguration.ItemConfiguration> stats(Player viewer, StatsTarget target) {
        List<ContainerItemsConfiguration.ItemConfiguration> items = new ArrayList<>();
        // With a target, its PlayerData, uuid and name are used; otherwise the viewer's cached
        // data, uuid and name.
        PlayerData data = target != null ? target.getData() : Duels.getPlayersManager().getCachedDataNow(viewer);
        UUID uniqueId = target != null ? target.getUniqueId() : viewer.getUniqueId();
        String name = target != null ? target.getName() : viewer.getName();

        // Each card is added only when its profile type is allowed in the configuration, so the
        // list holds zero to three cards in challenge, unranked, ranked order.
        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.CHALLENGE)) {
            // Totals come from statsFor, while every streak placeholder is read from the chosen
            // PlayerData's player holder for the same match type.
            PlayerStats stats = statsFor(target, uniqueId, PlayerStats.MatchType.CHALLENGE);
            // The %delay% placeholder takes getStatsUpdateInternal from the configuration, shared
            // by all three cards.
            items.add(r(
                    getConfiguration().getCustomStatsItem(),
                    "%player%", name,
                    "%delay%", Duels.getConfiguration().getStatsUpdateInternal(),
                    "%total_wins%", stats.getTotalWins(),
                    "%win_streak%", data.getPlayerHolder().getWinStreak(PlayerStats.MatchType.CHALLENGE),
                    "%total_losses%", stats.getTotalLosses(),
                    "%loss_streak%", data.getPlayerHolder().getLostStreak(PlayerStats.MatchType.CHALLENGE),
                    "%total_draws%", stats.getTotalDraws(),
                    "%total_kills%", stats.getTotalKills(),
                    "%kill_streak%", data.getPlayerHolder().getKillStreak(PlayerStats.MatchType.CHALLENGE),
                    "%total_deaths%", stats.getTotalDeaths(),
                    "%death_streak%", data.getPlayerHolder().getDeathStreak(PlayerStats.MatchType.CHALLENGE)
            ));
        }

        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED)) {
            // Same placeholders as the challenge card, read for the unranked match type.
            PlayerStats stats = statsFor(target, uniqueId, PlayerStats.MatchType.UNRANKED);
            items.add(r(
                    getConfiguration().getUnrankedStatsItem(),
                    "%player%", name,
                    "%delay%", Duels.getConfiguration().getStatsUpdateInternal(),
                    "%total_wins%", stats.getTotalWins(),
                    "%win_streak%", data.getPlayerHolder().getWinStreak(PlayerStats.MatchType.UNRANKED),
                    "%total_losses%", stats.getTotalLosses(),
                    "%loss_streak%", data.getPlayerHolder().getLostStreak(PlayerStats.MatchType.UNRANKED),
                    "%total_draws%", stats.getTotalDraws(),
                    "%total_kills%", stats.getTotalKills(),
                    "%kill_streak%", data.getPlayerHolder().getKillStreak(PlayerStats.MatchType.UNRANKED),
                    "%total_deaths%", stats.getTotalDeaths(),
                    "%death_streak%", data.getPlayerHolder().getDeathStreak(PlayerStats.MatchType.UNRANKED)
            ));
        }

        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.RANKED)) {
            PlayerStats stats = statsFor(target, uniqueId, PlayerStats.MatchType.RANKED);
            // A new calculator is built on each call; %elo% gets the rating it computes from the
            // chosen player's ranking scores, not from the ranked match stats.
            final GlobalRatingCalculator calc = new GlobalRatingCalculator(Duels.getModesManager());
            int globalRating = calc.calculate(data.getRankingScores());

            items.add(r(
                    getConfiguration().getRankedStatsItem(),
                    "%player%", name,
                    "%delay%", Duels.getConfiguration().getStatsUpdateInternal(),
                    "%elo%", globalRating,
                    "%total_wins%", stats.getTotalWins(),
                    "%win_streak%", data.getPlayerHolder().getWinStreak(PlayerStats.MatchType.RANKED),
                    "%total_losses%", stats.getTotalLosses(),
                    "%loss_streak%", data.getPlayerHolder().getLostStreak(PlayerStats.MatchType.RANKED),
                    "%total_draws%", stats.getTotalDraws(),
                    "%total_kills%", stats.getTotalKills(),
                    "%kill_streak%", data.getPlayerHolder().getKillStreak(PlayerStats.MatchType.RANKED),
                    "%total_deaths%", stats.getTotalDeaths(),
                    "%death_streak%", data.getPlayerHolder().getDeathStreak(PlayerStats.MatchType.RANKED)
            ));
        }

        return items;
    }

    /**
     * Prefers the target's snapshot for the type and falls back to the stats manager by uuid when
     * there is no target or the snapshot has no entry for that type.
     */
    private static PlayerStats statsFor(StatsTarget target, UUID uniqueId, PlayerStats.MatchType type) {
        if (target != null) {
            PlayerStats stats = target.getStats().get(type);
            if (stats != null) return stats;
        }
        return Duels.getStatsManager().getPlayerStats(uniqueId, type);
    }
}
