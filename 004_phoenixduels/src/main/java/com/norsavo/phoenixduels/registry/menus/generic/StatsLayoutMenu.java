/*
 * Builds a stats menu for the viewer with up to three items, one each for challenge, unranked and
 * ranked play, chosen by which profile types the global configuration allows. Each item gets its
 * values from two sources: lifetime totals from the stats manager, looked up by the viewer's UUID
 * and match type, and streak counters from the holder in the viewer's cached player data. The
 * ranked item also gets a global rating worked out from the player's ranking scores. Clicking any
 * item runs that item's configured serialized actions, and all placement happens in onRender
 * because onPrepare adds no components.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.menus.StatsMenuConfiguration;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import org.bukkit.entity.Player;

public class StatsLayoutMenu extends GenericConfigurableLayout<StatsMenuConfiguration> {

    public StatsLayoutMenu(StatsMenuConfiguration configuration) {
        super(configuration);
    }

    /**
     * No components are registered here, so the menu's content comes entirely from onRender on
     * each render.
     */
    @Override public void onPrepare(ContainerView containerView) {}

    @Override
    public void onRender(RenderViewContext context) {
        // The base layout renders first, and only after that are the stats items placed.
        super.onRender(context);

        Player viewer = context.getViewer();
        // The same cached data object supplies the streak values for every enabled branch below,
        // so it is read once per render.
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(viewer);

        // Each branch is independent and checks the allowed set separately. If no type is allowed,
        // only the base layout is rendered; if all three are, three items are placed.
        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.CHALLENGE)) {
            // Totals come from the stats manager, but the streak placeholders below are read from
            // the player holder, so the two kinds of numbers can come from different stores.
            PlayerStats stats = Duels.getStatsManager().getPlayerStats(viewer.getUniqueId(), PlayerStats.MatchType.CHALLENGE);
            // The item and its alternating placeholder/value pairs go through r. The click handler
            // reads the configured item again when the click happens, so it uses the actions in
            // the configuration at that moment.
            setItem(context,
                    r(
                            getConfiguration().getCustomStatsItem(),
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
                    ),
                    ctx -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), getConfiguration().getCustomStatsItem().getActions(), ctx.getViewer())
            );
        }

        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED)) {
            PlayerStats stats = Duels.getStatsManager().getPlayerStats(viewer.getUniqueId(), PlayerStats.MatchType.UNRANKED);
            setItem(context,
                    r(
                            getConfiguration().getUnrankedStatsItem(),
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
                    ),
                    ctx -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), getConfiguration().getUnrankedStatsItem().getActions(), ctx.getViewer())
            );
        }

        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.RANKED)) {
            PlayerStats stats = Duels.getStatsManager().getPlayerStats(viewer.getUniqueId(), PlayerStats.MatchType.RANKED);
            // A new calculator is built on every render from the modes manager and applied to the
            // player's ranking scores. Its integer result fills %elo%, a placeholder that only the
            // ranked item has.
            int globalRating = new GlobalRatingCalculator(Duels.getModesManager()).calculate(data.getRankingScores());
            setItem(context,
                    r(
                            getConfiguration().getRankedStatsItem(),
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
                    ),
                    ctx -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), getConfiguration().getRankedStatsItem().getActions(), ctx.getViewer())
            );
        }

    }

}
