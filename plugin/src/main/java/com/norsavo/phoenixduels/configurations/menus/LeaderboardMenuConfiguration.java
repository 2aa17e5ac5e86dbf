/*
 * Holds the defaults for the paginated leaderboard menu. The constructor sets the settings, then
 * the pagination area with its fill item and previous/next arrows. Next it builds the filter,
 * sorting, entry-template, loading and empty items into fields. Last, it clears the inherited
 * items map and refills it with a fixed header of filler, section marker and two navigation
 * entries. Because clearing happens after the parent constructor, those four header entries are
 * the only map entries. playerItem and loadingItem are slotless NonSlotItemConfiguration
 * templates; every other item here carries its own SlotCompound.
 */
package com.norsavo.phoenixduels.configurations.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import lombok.Getter;

@Getter
public class LeaderboardMenuConfiguration extends PaginatedContainerConfiguration {
    /**
     * These three ConfigField annotations give no path, unlike the kit-layout fields, so their
     * keys come from whatever default the annotation defines.
     */
    @ConfigField protected ContainerItemsConfiguration.ItemConfiguration matchFilterItem;
    @ConfigField protected ContainerItemsConfiguration.ItemConfiguration periodFilterItem;
    @ConfigField protected ContainerItemsConfiguration.ItemConfiguration sortingItem;

    /**
     * The per-player template has no slot of its own. Its name and lore hold tokens such as
     * %position%, %player%, %delay% and the total counters, and this class fills none of them.
     */
    @ConfigField
    protected ContainerItemsConfiguration.NonSlotItemConfiguration playerItem;

    /**
     * Also slotless. It differs from playerItem in using a player head with a texture value string
     * and fixed lore without tokens.
     */
    @ConfigField
    protected ContainerItemsConfiguration.NonSlotItemConfiguration loadingItem;

    /**
     * Unlike the two templates above, this item has a fixed slot.
     */
    @ConfigField
    protected ContainerItemsConfiguration.ItemConfiguration emptyItem;

    public LeaderboardMenuConfiguration() {
        settings.setType("LEADERBOARD");
        settings.setTitle("Leaderboard");
        settings.setRows(6);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(20);

        // The page area is a single grid built by fromGrid, starting at getPositionRaw(2, 4) with
        // the counts 3 and 7, and page items are aligned to the left within it.
        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
        pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 4), 3, 7));
        // The fill item is AIR with empty lore and no actions, so page slots that have no entry
        // stay visually empty.
        pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.AIR),
                0,
                "",
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));

        // The previous and next arrows differ only in slot, name and arrow pattern. Both keep a
        // %page% token and have empty action lists, so any paging on click is not driven by action
        // strings here.
        pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(1, 5)),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aPrevious page",
                Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                Lists.newArrayList()
        ));

        pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(9, 5)),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aNext page",
                Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                Lists.newArrayList()
        ));

        // The period, match and sorting buttons share one lore shape: an %options% line between a
        // header and the click hint. Each has the same click-sound action, and their slots come
        // from SlotCompound.from with second argument 3.
        this.periodFilterItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(2, 3),
                new ComplexMaterial(XMaterial.HOPPER),
                1,
                0,
                false,
                "&aFilter by period",
                Lists.newArrayList(
                        "",
                        "&fOptions:",
                        "%options%",
                        "",
                        "&6Left-Click: &eSwap period."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );
        this.matchFilterItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(3, 3),
                new ComplexMaterial(XMaterial.ITEM_FRAME),
                1,
                0,
                false,
                "&aFilter by match",
                Lists.newArrayList(
                        "",
                        "&fOptions:",
                        "%options%",
                        "",
                        "&6Left-Click: &eSwap match."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );
        this.sortingItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(8, 3),
                new ComplexMaterial(XMaterial.REPEATER),
                1,
                0,
                false,
                "&aSorting",
                Lists.newArrayList(
                        "",
                        "&fOptions:",
                        "%options%",
                        "",
                        "&6Left-Click: &eSwap sorting."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );
        this.playerItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.PLAYER_HEAD),
                0,
                "",
                false,
                "&e%position%. &a%player%",
                Lists.newArrayList(
                        "&7(Leaderboard update every %delay% seconds)",
                        "",
                        "&fTotal Wins: &a%total_wins%",
                        "",
                        "&fTotal Losses: &c%total_losses%",
                        "&fTotal Draws: &e%total_draws%",
                        "",
                        "&fTotal Kills: &6%total_kills%",
                        "&fTotal Deaths: &6%total_deaths%"
                ),
                Lists.newArrayList()
        );

        this.loadingItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjcwNWZkOTRhMGM0MzE5MjdmYjRlNjM5YjBmY2ZiNDk3MTdlNDEyMjg1YTAyYjQzOWUwMTEyZGEyMmIyZTJlYyJ9fX0="),
                0,
                "",
                false,
                "&aLoading...",
                Lists.newArrayList(
                        "&7The leaderboard is loading.",
                        "&7Wait a few seconds."
                ),
                Lists.newArrayList()
        );
        // This call passes one more int than the other ItemConfiguration calls here, so it
        // resolves to a different constructor overload. It also uses a player head with its own
        // texture string.
        this.emptyItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(5, 5),
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="),
                0,
                0,
                "",
                false,
                "&cNo records",
                Lists.newArrayList(
                        "&7No records were found",
                        "&7according to the current filter."
                ),
                Lists.newArrayList()
        );

        // Clearing here drops whatever the parent constructor put into items. Anything added to
        // items before this line would be lost too, so header entries must be put after it.
        items.clear();

        // This slot set is built straight from the raw values 9 and 17 rather than through
        // getPositionRaw. StatsMenuConfiguration uses the same values for its top filler.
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

        // The marker uses getPositionRaw(6, 2), while the stats menu places its own marker at (4,
        // 2).
        items.put("selected-section", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(6, 2)),
                new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));

        // The stats entry is false in the boolean position and carries the [MENU] stats action
        // plus a click sound. StatsMenuConfiguration flips this: there, stats is true with no
        // actions.
        items.put("stats", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(3),
                new ComplexMaterial(XMaterial.PAPER),
                1,
                0,
                false,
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
                Lists.newArrayList(
                        "[MENU] stats",
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        ));

        // The leaderboard entry is true in the boolean position and has no actions. This mirrors
        // the stats menu, where this same key is false and carries a [MENU] leaderboard action.
        items.put("leaderboard", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(5),
                new ComplexMaterial(XMaterial.NETHER_STAR),
                1,
                0,
                true,
                "&aLeaderboard",
                Lists.newArrayList(
                        "&7Click here to navigate to your leaderboard section.",
                        "",
                        "&7See the top players in each game mode.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList()
        ));
    }

    @Override
    public LeaderboardMenuConfiguration clone() {
        // Returns a new default instance rather than a copy, so loaded values are not carried
        // over.
        return new LeaderboardMenuConfiguration();
    }
}
