/*
 * Renders the setup screen for a party free-for-all: one roster of party members drawn as player
 * heads, a spectators eye, a start button and a back button. The base picker class is given the
 * party's FFA roster and spectator sets and a single team group over all current members. This
 * class treats team index 0 as the whole roster. Each render first adds members who are neither on
 * the roster nor spectating, then lays out at most 28 heads. Start works only for the leader with
 * at least two roster ids; it hands a new party group over the roster, plus the profile callback,
 * to the create-match menu.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.groups.PartyTeamGroup;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.duel.CreateMatchLayoutMenu;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.Skulls;

import java.util.Set;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Party free-for-all picker. All party members not parked as spectators are
 * listed in a single roster; the leader then picks mode and arena through the
 * create-match menu, which reports back via {@code onProfileCreate}.
 */
public class PartyFfaLayoutMenu extends AbstractPartyTeamPickerMenu<PartyFfaLayoutMenu.PartyFfaMenuConfiguration> {

    /**
     * The FFA view uses only the first team slot of teamMembers, and that slot is the roster.
     */
    private static final int ROSTER_INDEX = 0;
    private static final int ROSTER_ROW_OFFSET = 2;
    private static final int[] ROSTER_COLS = {2, 3, 4, 5, 6, 7, 8};
    private static final int ROSTER_ROWS = 4;
    /**
     * Seven columns by four rows gives a cap of 28 heads. The cap is the per-team limit reported
     * to the base class and also the bound passed to the spectators list.
     */
    private static final int MAX_ROSTER_SIZE = ROSTER_ROWS * ROSTER_COLS.length;

    public PartyFfaLayoutMenu(PartyFfaMenuConfiguration configuration,
                              PartyImpl party,
                              java.util.function.Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration, party, party.getFfaRoster(), party.getFfaSpectators(),
                new PartyTeamGroup[]{new PartyTeamGroup(party, party.getMembers().keySet(), true)},
                onProfileCreate);
    }

    @Override
    protected int getMaxMembersPerTeam() {
        return MAX_ROSTER_SIZE;
    }

    @Override
    String getTeamLabel(int index) {
        // There is only one roster, so the index is ignored and the first line of the translated
        // label is used.
        return t("party.multiteam.ffa-roster-label")[0];
    }

    @Override
    protected void reconcileNewMembers() {
        Set<UUID> roster = teamMembers.get(ROSTER_INDEX);
        // A new set is built for the membership test, so the spectators set itself is not added
        // to.
        Set<UUID> alreadyAssigned = new java.util.LinkedHashSet<>(spectators);
        alreadyAssigned.addAll(roster);
        // This loop only adds. Ids of players who have left the party stay on the roster and are
        // skipped at render time. New members are appended in the order the party's member map
        // yields them.
        for (UUID uuid : party.getMembers().keySet()) {
            if (!alreadyAssigned.contains(uuid)) {
                roster.add(uuid);
            }
        }
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        // Runs after the base render, so members who joined since the last render are placed
        // before any head is drawn.
        reconcileNewMembers();
        ContainerView view = context.getContainerView();
        Player viewer = context.getViewer();
        boolean viewerIsLeader = party.isLeader(viewer);
        UUID selectedPlayer = getSelectedPlayer(view);
        Set<UUID> roster = teamMembers.get(ROSTER_INDEX);
        int rendered = 0;
        // Heads fill left to right, then top to bottom. The tenth head (rendered = 9) lands at
        // column ROSTER_COLS[9 % 7] = 4 and row 2 + 9 / 7 = 3. Ids after the 28th are not drawn.
        for (UUID memberUuid : roster) {
            if (rendered >= MAX_ROSTER_SIZE) break;
            Participant member = party.getMembers().get(memberUuid);
            // A roster id that is no longer in the party is skipped without advancing the counter,
            // so the grid has no gap.
            if (member == null) continue;
            int col = ROSTER_COLS[rendered % ROSTER_COLS.length];
            int row = ROSTER_ROW_OFFSET + (rendered / ROSTER_COLS.length);
            // The selected member is shown green and glowing and the others grey. Clicking a head
            // passes that member and this view to selectPlayer.
            boolean selected = memberUuid.equals(selectedPlayer);
            VirtualItem.from(Skulls.getPlayerHead(Bukkit.getOfflinePlayer(memberUuid)))
                    .withDisplayName((selected ? "&a" : "&7") + member.getName())
                    .withLore(buildHeadLore(memberUuid, member, viewerIsLeader, selected))
                    .withSlot(col, row)
                    .withGlow(selected)
                    .whenClick(clickCtx -> selectPlayer(clickCtx.getViewer(), view, memberUuid))
                    .render(context);
            rendered++;
        }

        VirtualItem.from(XMaterial.ENDER_EYE.parseItem())
                .withDisplayName(t("party.multiteam.spectators-title")[0])
                .withLore(buildSpectatorLore(viewerIsLeader, selectedPlayer, viewer))
                .withSlot(7, 6)
                .whenClick(clickCtx -> {
                    // Right-click opens the full spectators list. Any other click goes to the base
                    // class's eye handling.
                    if (clickCtx.isRightClick()) {
                        openSpectatorsListMenu(clickCtx.getViewer());
                        return;
                    }
                    onSpectatorEyeClick(clickCtx.getViewer(), view);
                })
                .render(context);

        setItem(context, getConfiguration().getStartItem(), clickCtx -> {
            // Anyone can see the start item, but only the leader can use it. Anyone else hears the
            // denied sound and gets the not-leader message.
            if (!party.isLeader(clickCtx.getViewer())) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, clickCtx.getViewer());
                clickCtx.getViewer().sendMessage(t("party.multiteam.error-not-leader"));
                return;
            }
            Set<UUID> currentRoster = teamMembers.get(ROSTER_INDEX);
            // The roster is read again at click time, and it needs at least two ids to continue.
            if (currentRoster.size() < 2) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, clickCtx.getViewer());
                clickCtx.getViewer().sendMessage(t("party.multiteam.error-need-two-players"));
                return;
            }
            // Open the standard create-match menu with a party group
            // containing the active roster.
            CreateMatchLayoutMenu createMatchMenu = new CreateMatchLayoutMenu(
                    (CreateMatchLayoutMenu.CreateMatchConfiguration) MenuRegistry.getInstance().getConfiguration("create_match"),
                    new PartyTeamGroup(party, currentRoster, true),
                    true,
                    onProfileCreate);
            createMatchMenu.open(clickCtx.getViewer());
        });

        // Back opens the registered "party_info" menu for any viewer, leader or not.
        setItem(context, getConfiguration().getBackItem(), clickCtx ->
                MenuRegistry.getInstance().getMenu("party_info").open(clickCtx.getViewer()));
    }

    @Override
    protected void openSpectatorsListMenu(Player viewer) {
        // The list menu is given this menu's roster collections, the 28-head cap and this menu
        // itself.
        PartySpectatorsListMenu menu = new PartySpectatorsListMenu(
                (PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration) MenuRegistry.getInstance()
                        .getConfiguration("party_multiteam_spectators"),
                party,
                teamMembers,
                spectators,
                MAX_ROSTER_SIZE,
                this);
        menu.open(viewer);
    }

    /**
     * The getters expose the start and back items to onRender. The filler has no field of its own
     * and lives only in the inherited items map.
     */
    @Getter
    public static class PartyFfaMenuConfiguration extends ContainerConfiguration {
        @ConfigField(path = "start")
        private ContainerItemsConfiguration.ItemConfiguration startItem;
        @ConfigField(path = "back")
        private ContainerItemsConfiguration.ItemConfiguration backItem;

        public PartyFfaMenuConfiguration() {
            // Defaults are a six-row screen with periodic refresh switched off.
            settings.setType("PARTY_FFA");
            settings.setTitle("Party - Free For All");
            settings.setRows(6);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            // Inherited default items are dropped, so the border filler defined below is the only
            // entry in the map.
            items.clear();

            java.util.List<Integer> borderSlots = new java.util.ArrayList<>();
            // Rows 1 and 6 are filled completely, plus columns 1 and 9 of rows 2 to 5. That makes
            // 18 + 8 = 26 border slots framing columns 2 to 8 and rows 2 to 5.
            for (int x = 1; x <= 9; x++) {
                borderSlots.add(InventoryUtil.getPositionRaw(x, 1));
                borderSlots.add(InventoryUtil.getPositionRaw(x, 6));
            }
            for (int y = 2; y < 6; y++) {
                borderSlots.add(InventoryUtil.getPositionRaw(1, y));
                borderSlots.add(InventoryUtil.getPositionRaw(9, y));
            }
            items.put("filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(borderSlots),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    "",
                    false,
                    "&a",
                    com.google.common.collect.Lists.newArrayList(),
                    com.google.common.collect.Lists.newArrayList()
            ));

            // The start item sits in column 5 of the top row and uses the sword material, with a
            // click sound action.
            startItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 1),
                    new ComplexMaterial(XMaterial.IRON_SWORD),
                    1,
                    0,
                    "",
                    false,
                    "&aStart Match",
                    com.google.common.collect.Lists.newArrayList(
                            "&7Click here to pick a mode and",
                            "&7arena for this free-for-all.",
                            "",
                            "&6Left-Click: &eContinue."
                    ),
                    com.google.common.collect.Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

            backItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&cBack",
                    com.google.common.collect.Lists.newArrayList(
                            "&7Return to the party menu.",
                            "",
                            "&6Left-Click: &eBack."
                    ),
                    com.google.common.collect.Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );
        }

        @Override
        public PartyFfaMenuConfiguration clone() {
            // Returns a new instance holding the constructor's defaults; it does not copy this
            // instance's fields.
            return new PartyFfaMenuConfiguration();
        }
    }
}
