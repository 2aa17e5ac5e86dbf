/*
 * Builds the default layout for a six-row custom team game menu that refreshes while open. It has
 * a navigation bar of fixed entries in the shared items map and eight item templates, kept as
 * final fields, for the match controls. The constructor sets the window settings, clears items and
 * refills it, then assigns each final field exactly once, as Java requires. Several templates
 * share one slot, so they are alternatives for that position rather than items shown side by side.
 * Lombok's class-level @Getter exposes every field, and clone returns a fresh instance holding the
 * constructor defaults.
 */
package com.norsavo.phoenixduels.configurations.menus.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemStateConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import lombok.Getter;

@Getter
public class CustomGamePartyMenuConfiguration extends ContainerConfiguration {
    /**
     * disbandItem and leaveItem both use SlotCompound.from(3, 4) with an oak door; they differ
     * only in name and lore, so the two are alternatives for the same position.
     */
    @ConfigField
    private final ItemConfiguration disbandItem;
    @ConfigField
    private final ItemConfiguration leaveItem;
    /**
     * Magma cream entry at SlotCompound.from(4, 4); its only action is the click sound.
     */
    @ConfigField
    private final ItemConfiguration partyItem;
    /**
     * Book at SlotCompound.from(6, 4) whose lore is mostly %...% tokens for the free-for-all and
     * spectator states and the selected mode's name, description, inventory type and kit preview.
     */
    @ConfigField
    private final ItemConfiguration informationItem;
    /**
     * The four fields from here through stopMatchmakingItem all sit at SlotCompound.from(7, 4), so
     * they compete for one position.
     */
    @ConfigField
    private final ItemConfiguration chooseOpponentItem;
    @ConfigField()
    private final ItemConfiguration pendingOpponentItem;
    /**
     * Unlike the other fields this is an ItemStateConfiguration, which takes two separate material
     * settings, each a player head with its own texture value, ahead of one shared name, lore and
     * action list.
     */
    @ConfigField
    private final ItemStateConfiguration startMatchmakingItem;
    @ConfigField
    private final ItemConfiguration stopMatchmakingItem;

    public CustomGamePartyMenuConfiguration() {
        settings.setType("CUSTOM_TEAM_GAME");
        settings.setTitle("Duels - Custom Game");
        settings.setRows(6);
        // Refresh is on here with rate 20, whereas the challenge menu sets the same rate with
        // refresh off.
        settings.setRefreshEnabled(true);
        settings.setRefreshRate(20);

        // Dropping any inherited entries first means the map ends up with exactly the seven keys
        // put below.
        items.clear();

        // Top filler is given as new SlotCompound(9, 17), raw numbers rather than getPositionRaw
        // coordinates.
        items.put("top-filler", new ItemConfiguration(
                new SlotCompound(9, 17), new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE), 1, 0, false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));

        // A single black pane at column 1, row 2, in the same getPositionRaw coordinates used
        // elsewhere.
        items.put("selected-section", new ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(1, 2)), new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE), 1, 0, false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));

        // Navigation entries sit at raw indices 0, 3, 4, 5 and 8; queue is the only one built with
        // true in the fifth argument and with an empty action list.
        items.put("queue", new ItemConfiguration(
                new SlotCompound(0), new ComplexMaterial(XMaterial.IRON_SWORD), 1, 0, true,
                "&aPlay Game",
                Lists.newArrayList(
                        "&7Click here to be able to play a game.",
                        "",
                        "&7You can play a custom, unranked",
                        "&7and ranked games here.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList()
        ));

        // Each remaining navigation entry pairs a [MENU] action, whose argument matches its own
        // map key, with the button click sound.
        items.put("stats", new ItemConfiguration(
                new SlotCompound(3), new ComplexMaterial(XMaterial.PAPER), 1, 0, false,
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
                Lists.newArrayList("[MENU] stats", "[SOUND] UI_BUTTON_CLICK;0.1;1")
        ));

        items.put("leaderboard", new ItemConfiguration(
                new SlotCompound(4), new ComplexMaterial(XMaterial.NETHER_STAR), 1, 0, false,
                "&aLeaderboard",
                Lists.newArrayList(
                        "&7Click here to navigate to your leaderboard section.",
                        "",
                        "&7See the top players in each game mode.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList("[MENU] leaderboard", "[SOUND] UI_BUTTON_CLICK;0.1;1")
        ));

        items.put("kit_layouts", new ItemConfiguration(
                new SlotCompound(5), new ComplexMaterial(XMaterial.WRITABLE_BOOK), 1, 0, false,
                "&aYour Kit Layouts",
                Lists.newArrayList(
                        "&7Click here to navigate to your kit_layouts section.",
                        "",
                        "&7This is where you can customize",
                        "&7the position of items in your kit_layouts.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList("[MENU] kit_layouts", "[SOUND] UI_BUTTON_CLICK;0.1;1")
        ));

        items.put("settings", new ItemConfiguration(
                new SlotCompound(8), new ComplexMaterial(XMaterial.COMPARATOR), 1, 0, false,
                "&aYour Settings",
                Lists.newArrayList(
                        "&7Click here to navigate to your settings section.",
                        "",
                        "&7Settings allow you to adjust",
                        "&7personal preferences.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList("[MENU] settings", "[SOUND] UI_BUTTON_CLICK;0.1;1")
        ));

        // Disband and leave share this slot and material, so a change to one slot value should go
        // to both.
        this.disbandItem = new ItemConfiguration(
                SlotCompound.from(3, 4), new ComplexMaterial(XMaterial.OAK_DOOR), 1, 0, false,
                "&aDisband match",
                Lists.newArrayList(
                        "&7By clicking here you will",
                        "&7destroy this match.",
                        "",
                        "&6Left-Click: &eDisband match."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );

        this.leaveItem = new ItemConfiguration(
                SlotCompound.from(3, 4), new ComplexMaterial(XMaterial.OAK_DOOR), 1, 0, false,
                "&aLeave match",
                Lists.newArrayList(
                        "&7By clicking here you leave this match.",
                        "",
                        "&6Left-Click: &eLeave match."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );

        this.partyItem = new ItemConfiguration(
                SlotCompound.from(4, 4), new ComplexMaterial(XMaterial.MAGMA_CREAM), 1, 0, false,
                "&aYour party",
                Lists.newArrayList(
                        "&7By clicking here you will be redirected",
                        "&7to your party menu.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );

        // Its action list holds only the sound, even though the lore offers left-click to change
        // settings.
        this.informationItem = new ItemConfiguration(
                SlotCompound.from(6, 4), new ComplexMaterial(XMaterial.BOOK), 1, 0, false,
                "&aMatch Information",
                Lists.newArrayList(
                        "",
                        "&fFree for all enabled: &a%ffa_state%",
                        "&fExternal spectator enabled: &a%spectator_state%",
                        "",
                        "&fSelected Mode: &a%mode_name%",
                        "&7%mode_description%",
                        "",
                        "&fInventory Type: &a%mode_inventory_type%",
                        "%mode_kit_preview%",
                        "",
                        "&6Left-Click: &eChange settings."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );

        // This constructor call takes an extra empty string after the 0, a form also used by
        // pendingOpponentItem and stopMatchmakingItem.
        this.chooseOpponentItem = new ItemConfiguration(
                SlotCompound.from(7, 4), new ComplexMaterial(XMaterial.IRON_SWORD), 1, 0, "", false,
                "&aChoose Opponent",
                Lists.newArrayList(
                        "&7Click here to choose your opponent.",
                        "",
                        "&7You will be able to fight a player or a party.",
                        "",
                        "&6Left-Click: &eChoose opponent."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );

        // The golden sword sets it apart from chooseOpponentItem's iron sword, and its lore shows
        // the invited side through %opponent%.
        this.pendingOpponentItem = new ItemConfiguration(
                SlotCompound.from(7, 4), new ComplexMaterial(XMaterial.GOLDEN_SWORD), 1, 0, "", false,
                "&aOpponent Invitation",
                Lists.newArrayList(
                        "&e(Pending Invitation)",
                        "&7Click here to cancel this invitation.",
                        "",
                        "&fOpponent: ",
                        "&8- &7%opponent%",
                        "",
                        "&6Left-Click: &eCancel invitation."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );

        // Both head textures are given as encoded values and are passed unchanged to
        // ComplexMaterial.
        this.startMatchmakingItem = new ItemStateConfiguration(
                SlotCompound.from(7, 4),
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTc5YTVjOTVlZTE3YWJmZWY0NWM4ZGMyMjQxODk5NjQ5NDRkNTYwZjE5YTQ0ZjE5ZjhhNDZhZWYzZmVlNDc1NiJ9fX0="), 0, "", false,
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTdmOWM2ZmVmMmFkOTZiM2E1NDY1NjQyYmE5NTQ2NzFiZTFjNDU0M2UyZTI1ZTU2YWVmMGE0N2Q1ZjFmIn19fQ=="), 0, "", false,
                "&aStart Matchmaking",
                Lists.newArrayList(
                        "&7Click here to start the matchmaking.",
                        "",
                        "&7You will be put in a queue for",
                        "&7a match according to your settings.",
                        "&7All players need to be",
                        "&7ready to start the match.",
                        "",
                        "&6Left-Click: &eStart matchmaking."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );

        // Stop uses a single textured head and puts a status line after the click hint in its
        // lore.
        this.stopMatchmakingItem = new ItemConfiguration(
                SlotCompound.from(7, 4), new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmMxODNmMzYwMWY2NzI5M2E1MWUyNTc3ZGJlYTA1YTQ2MDJlZmE0MzNjYzM1NGU2M2ZjZjdmYmUwMjY0ODZiYyJ9fX0="), 1, 0, "", false,
                "&aStop Matchmaking",
                Lists.newArrayList(
                        "&7Click here to stop the matchmaking.",
                        "",
                        "&6Left-Click: &eStop matchmaking.",
                        "&bLooking for available arenas..."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );
    }

    /**
     * A fresh instance built by the constructor, holding only the defaults set above.
     */
    @Override
    public CustomGamePartyMenuConfiguration clone() {
        return new CustomGamePartyMenuConfiguration();
    }
}
