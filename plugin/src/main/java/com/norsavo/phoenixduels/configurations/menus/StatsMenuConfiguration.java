/*
 * Provides the defaults for the stats menu: settings with refresh turned on, a four-entry header,
 * and three stat buttons kept in their own final fields. The constructor clears the inherited
 * items map before filling the header, so top-filler, selected-section, stats and leaderboard are
 * the only map entries. The header keys and slots match LeaderboardMenuConfiguration, and the
 * boolean and actions on the two navigation entries are swapped between the menus. Each stat lore
 * uses tokens such as %total_wins% and %delay% that this class never fills.
 */
package com.norsavo.phoenixduels.configurations.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import lombok.Getter;

@Getter
public class StatsMenuConfiguration extends ContainerConfiguration {
    /**
     * The fields are final, so each must be assigned exactly once in the constructor; the compiler
     * rejects any path that leaves one unset.
     */
    @ConfigField private final ContainerItemsConfiguration.ItemConfiguration customStatsItem;
    @ConfigField private final ContainerItemsConfiguration.ItemConfiguration unrankedStatsItem;
    @ConfigField private final ContainerItemsConfiguration.ItemConfiguration rankedStatsItem;

    public StatsMenuConfiguration() {
        this.settings.setType("STATS");
        this.settings.setTitle("Your Stats");
        this.settings.setRows(6);
        // Refresh is on here, while the leaderboard and kit-layout defaults turn it off. The rate
        // of 60 matches the kit-layout value.
        this.settings.setRefreshEnabled(true);
        this.settings.setRefreshRate(60);

        // This must come before the puts below, since it also wipes any items the parent
        // constructor added.
        items.clear();

        items.put("top-filler", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(9, 17),
                new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));

        // The marker sits at getPositionRaw(4, 2), whereas the leaderboard menu's marker is at (6,
        // 2) on the same second argument.
        items.put("selected-section", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(4, 2)),
                new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));

        // In this menu the stats entry is true in the boolean position and has no actions. The
        // leaderboard menu gives the same key false and a [MENU] stats action.
        items.put("stats", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(3),
                new ComplexMaterial(XMaterial.PAPER),
                1,
                0,
                true,
                "&aYour Stats",
                Lists.newArrayList(
                        "&7Click here to navigate to your stats section.",
                        "",
                        "&7Here you will be able to see all your",
                        "&7statistics such as matchs played, wins,",
                        "&7losses, ranking score and much more.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList()
        ));
        // The [MENU] leaderboard action is what switches to the leaderboard menu. The slots 3 and
        // 5 for stats and leaderboard match that menu's header, so changing one side without the
        // other makes the header jump between menus.
        items.put("leaderboard", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(5),
                new ComplexMaterial(XMaterial.NETHER_STAR),
                1,
                0,
                false,
                "&aLeaderboard",
                Lists.newArrayList(
                        "&7Click here to navigate to your leaderboard section.",
                        "",
                        "&7See the top players in each game mode.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList(
                        "[MENU] leaderboard",
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        ));

        // The three stat buttons all use SlotCompound.from with second argument 4 and first
        // arguments 3, 5 and 7. The challenge and unranked lore lists are identical line for line.
        this.customStatsItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(3, 4),
                new ComplexMaterial(XMaterial.SUGAR),
                1,
                0,
                false,
                "&aChallenge Stats",
                Lists.newArrayList(
                        "&7(Statistics update every %delay% seconds)",
                        "",
                        "&fTotal Wins: &a%total_wins%",
                        "&fWin Streak: &a%win_streak%",
                        "",
                        "&fTotal Losses: &c%total_losses%",
                        "&fLoss Streak: &c%loss_streak%",
                        "",
                        "&fTotal Draws: &e%total_draws%",
                        "",
                        "&fTotal Kills: &6%total_kills%",
                        "&fKill Streak: &6%kill_streak%",
                        "",
                        "&fTotal Deaths: &6%total_deaths%",
                        "&fDeath Streak: &6%death_streak%"
                ),
                Lists.newArrayList()
        );
        this.unrankedStatsItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(5, 4),
                new ComplexMaterial(XMaterial.GLOWSTONE_DUST),
                1,
                0,
                false,
                "&aUnranked Stats",
                Lists.newArrayList(
                        "&7(Statistics update every %delay% seconds)",
                        "",
                        "&fTotal Wins: &a%total_wins%",
                        "&fWin Streak: &a%win_streak%",
                        "",
                        "&fTotal Losses: &c%total_losses%",
                        "&fLoss Streak: &c%loss_streak%",
                        "",
                        "&fTotal Draws: &e%total_draws%",
                        "",
                        "&fTotal Kills: &6%total_kills%",
                        "&fKill Streak: &6%kill_streak%",
                        "",
                        "&fTotal Deaths: &6%total_deaths%",
                        "&fDeath Streak: &6%death_streak%"
                ),
                Lists.newArrayList()
        );
        // The ranked lore equals the other two except for an added %elo% line and blank line at
        // the top of the counters.
        this.rankedStatsItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(7, 4),
                new ComplexMaterial(XMaterial.REDSTONE),
                1,
                0,
                false,
                "&aRanked Stats",
                Lists.newArrayList(
                        "&7(Statistics update every %delay% seconds)",
                        "",
                        "&fGlobal Elo: &a%elo%",
                        "",
                        "&fTotal Wins: &a%total_wins%",
                        "&fWin Streak: &a%win_streak%",
                        "",
                        "&fTotal Losses: &c%total_losses%",
                        "&fLoss Streak: &c%loss_streak%",
                        "",
                        "&fTotal Draws: &e%total_draws%",
                        "",
                        "&fTotal Kills: &6%total_kills%",
                        "&fKill Streak: &6%kill_streak%",
                        "",
                        "&fTotal Deaths: &6%total_deaths%",
                        "&fDeath Streak: &6%death_streak%"
                ),
                Lists.newArrayList()
        );
    }

    @Override
    public StatsMenuConfiguration clone() {
        // Returns a fresh instance from the constructor defaults, so values loaded into this
        // object do not reach the clone.
        return new StatsMenuConfiguration();
    }
}
