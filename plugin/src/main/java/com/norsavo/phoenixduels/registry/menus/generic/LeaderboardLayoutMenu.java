/*
 * Shows a paged leaderboard of player statistics, filtered by period and match type and ranked by
 * one chosen total. The three choices are stored in the view's metadata under fixed keys, so each
 * open view keeps its own, and option falls back to the first enum constant when none is stored.
 * Every render asks the statistics manager for the board; while that future is unfinished the
 * loading item is drawn and a completion callback redraws the view on the main thread. board sorts
 * a copy of the loaded list, and onRender primes the paginated list before deciding whether to
 * hide it.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.configurations.menus.LeaderboardMenuConfiguration;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.Skulls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.ToIntFunction;

import lombok.AllArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The top players, per period and match type, sorted by one total. The three buttons cycle those
 * choices (kept per view). While the statistics manager loads a board the loading item is shown,
 * and the view is drawn again once it is ready.
 */
public class LeaderboardLayoutMenu extends GenericConfigurableLayout<LeaderboardMenuConfiguration> {

    /**
     * Metadata keys for the view's current period, match type and sorting; cycle writes them and
     * option reads them back.
     */
    private static final String PERIOD_KEY = "leaderboard.period";
    private static final String TYPE_KEY = "leaderboard.match-type";
    private static final String SORTING_KEY = "leaderboard.sorting";

    /**
     * The total the players are ranked by, highest first.
     */
    @AllArgsConstructor
    public enum Sorting {
        /**
         * Each constant carries the getter of the total it ranks by; board reverses the
         * comparator, so totals 3, 9 and 5 are listed as 9, 5, 3.
         */
        WINS(PlayerStats::getTotalWins),
        KILLS(PlayerStats::getTotalKills),
        DRAWS(PlayerStats::getTotalDraws),
        LOSSES(PlayerStats::getTotalLosses),
        DEATHS(PlayerStats::getTotalDeaths);

        private final ToIntFunction<PlayerStats> value;
    }

    public LeaderboardLayoutMenu(LeaderboardMenuConfiguration configuration) {
        super(configuration);
    }

    /**
     * Registers the paginated list fed by board; each row's placeholders come from that player's
     * statistics, and %position% is the zero-based index plus one, so the first row shows 1.
     */
    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, "leaderboard", createSimplePagination(getConfiguration(), PlayerStats.class, this::board)
                .setOnItemRender((context, index, item, stats) -> {
                    ContainerItemsConfiguration.NonSlotItemConfiguration config = getConfiguration().getPlayerItem();
                    Object[] values = {"%position%", index + 1, "%player%", stats.getName(),
                            "%delay%", Duels.getConfiguration().getLeaderboardFetchInterval(),
                            "%total_wins%", stats.getTotalWins(), "%total_losses%", stats.getTotalLosses(),
                            "%total_draws%", stats.getTotalDraws(), "%total_kills%", stats.getTotalKills(),
                            "%total_deaths%", stats.getTotalDeaths()};
                    // A configured player head becomes the listed player's own skull, looked up by
                    // unique id; any other material is used as configured.
                    if (config.getMaterial().getMaterial() == XMaterial.PLAYER_HEAD)
                        item.withItem(Skulls.getPlayerHead(Bukkit.getOfflinePlayer(stats.getUniqueId())));
                    else item.withItem(config.getMaterial());
                    item.withDisplayName(r(config.getDisplayName(), values)).withLore(r(config.getLore(), values))
                            .withCustomModelData(config.getCustomModelData()).withFlag(Constants.ITEM_FLAGS);
                }));
    }

    /**
     * The loaded board in the view's order, or an empty list while it loads.
     */
    private List<PlayerStats> board(ContainerView view) {
        // An unfinished or failed load yields an empty list, so join is only reached on a future
        // that completed normally and cannot throw here.
        CompletableFuture<List<PlayerStats>> future = load(view);
        if (!future.isDone() || future.isCompletedExceptionally()) return Collections.emptyList();
        List<PlayerStats> board = new ArrayList<>(future.join());
        // Descending by the chosen total; List.sort is stable, so players with equal totals keep
        // the order they were loaded in.
        board.sort(Comparator.comparingInt(option(view, SORTING_KEY, Sorting.values()).value).reversed());
        return board;
    }

    /**
     * The request uses the view's current period and match type, each defaulting to the first
     * constant when the view has none stored.
     */
    private CompletableFuture<List<PlayerStats>> load(ContainerView view) {
        return Duels.getStatsManager().getLeaderboard(option(view, PERIOD_KEY, StatsManager.Period.values()),
                option(view, TYPE_KEY, PlayerStats.MatchType.values()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRender(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        SimplePaginatedList<PlayerStats> list = (SimplePaginatedList<PlayerStats>) getComponentOrNull(view, "leaderboard");
        // Primed first so getCachedItems reflects the current board before visibility is decided;
        // an empty list is hidden so the loading or empty item can use its slot.
        list.onPreRender(context);
        CompletableFuture<List<PlayerStats>> future = load(view);
        boolean loading = !future.isDone();
        boolean empty = list.getCachedItems().isEmpty();
        list.setVisible(!empty);
        super.onRender(context);

        LeaderboardMenuConfiguration config = getConfiguration();
        // Loading is checked before empty, since a board still loading also has no items; the
        // loading item takes the empty item's slot and its click does nothing.
        if (loading) {
            prepareItem(config.getLoadingItem(), ctx -> {}).withSlots(config.getEmptyItem().getSlot()).render(context);
            // Drawn again on the main thread once the board is there.
            future.whenComplete((board, error) -> Duels.getScheduler().runSync(view::updateView));
        } else if (empty) setItem(context, config.getEmptyItem(), ctx -> run(config.getEmptyItem(), ctx.getViewer()));

        // Each button reads and advances only its own metadata key, so changing one filter keeps
        // the other two.
        cycle(context, config.getPeriodFilterItem(), PERIOD_KEY, StatsManager.Period.values());
        cycle(context, config.getMatchFilterItem(), TYPE_KEY, PlayerStats.MatchType.values());
        cycle(context, config.getSortingItem(), SORTING_KEY, Sorting.values());
    }

    /**
     * A button listing the options with the current one marked; a click moves to the next one.
     */
    private <E extends Enum<E>> void cycle(RenderViewContext context, ContainerItemsConfiguration.ItemConfiguration item, String key, E[] options) {
        // Every option gets a lore line, the current one green with a marker and the rest gray,
        // substituted for %options%.
        ContainerView view = context.getContainerView();
        E current = option(view, key, options);
        List<String> lines = new ArrayList<>();
        for (E option : options)
            lines.add((option == current ? "&a» " : "&7") + readable(option));
        setItem(context, r(item, "%options%", lines), ctx -> {
            run(item, ctx.getViewer());
            // Wraps around: with five sortings, DEATHS (ordinal 4) moves to (4 + 1) % 5 = 0, which
            // is WINS. The configured actions run before the new value is stored and the view
            // redrawn.
            view.setMetadata(key, options[(current.ordinal() + 1) % options.length], false);
            view.updateView();
        });
    }

    /**
     * Reads the stored constant by the enum's class; when nothing is stored, options[0] is used,
     * so options must not be empty.
     */
    private static <E extends Enum<E>> E option(ContainerView view, String key, E[] options) {
        E value = view.getMetadataOrNull(key, options[0].getDeclaringClass());
        return value == null ? options[0] : value;
    }

    /**
     * UNRANKED becomes "Unranked".
     */
    private static String readable(Enum<?> option) {
        // Underscores become spaces and the name is lower-cased, then only the first character is
        // upper-cased: a name like TOTAL_WINS gives "Total wins".
        String name = option.name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private void run(ContainerItemsConfiguration.ItemConfiguration item, Player viewer) {
        // Runs the item's serialized actions for the viewer through this layout's actions factory
        // and plugin.
        ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), item.getActions(), viewer);
    }
}
