/*
 * Renders a six-row party menu where the leader sorts members into two teams shown side by side,
 * then hands the non-empty teams to the match-creation menu. The team sets, spectators, lock flag
 * and per-view selected player live in the parent picker class; this class reads them on each
 * render and wires clicks back to the parent's handlers. Each render lets the parent draw first,
 * reconciles members, then draws both sides, the spectator eye, the lock toggle and the configured
 * start and back items. The nested configuration supplies the frame filler and the default start
 * and back buttons.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.groups.Group;
import com.norsavo.phoenixduels.internal.groups.PartyTeamGroup;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Builds a two-team (team-fight style) duel from the party's {@code teamFight*} assignments.
 *
 * <p>Choosing "Start Match" forwards the current blue/red assignment into the
 * {@link CreateMatchLayoutMenu}.</p>
 *
 * <p>The layout is symmetric: blue players on the left (cols 2-4), red players on the right
 * (cols 6-8), up to 12 each, with the spectators eye in the bottom-left corner and the
 * lock toggle in the bottom-right corner.</p>
 */
public class PartyTeamFightLayoutMenu extends AbstractPartyTeamPickerMenu<PartyTeamFightLayoutMenu.PartyTeamFightMenuConfiguration> {

    /** First row (1-based) under the per-team header pane used for the player head slots. */
    private static final int TEAM_ROW_OFFSET = 2;
    /**
     * Four rows of three columns give 12 head slots per side, which is exactly
     * MAX_MEMBERS_PER_TEAM, so a full team fills rows 2 to 5.
     */
    private static final int GRID_ROWS = 4;
    /**
     * The same cap is reported to the parent, shown in each header as size/12, and passed to the
     * spectators list menu.
     */
    private static final int MAX_MEMBERS_PER_TEAM = 12;

    /**
     * initialTeams and onProfileCreate go straight to the parent; onProfileCreate is later handed
     * on to CreateMatchLayoutMenu when Start is pressed.
     */
    public PartyTeamFightLayoutMenu(PartyTeamFightMenuConfiguration configuration, PartyImpl party, PartyTeamGroup[] initialTeams, Consumer<ChallengeMatchProfile> onProfileCreate) {
        // Edits the team-fight fields directly, so the setup forwards the result as-is.
        super(configuration, party, party.getTeamFightAssignments(), party.getTeamFightSpectators(), initialTeams, onProfileCreate);
    }

    @Override
    protected int getMaxMembersPerTeam() {
        return MAX_MEMBERS_PER_TEAM;
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        // Runs after the parent render and before teamMembers is read for the heads, so both sides
        // are drawn from its result.
        reconcileNewMembers();

        ContainerView view = context.getContainerView();
        Player viewer = context.getViewer();
        boolean viewerIsLeader = party.isLeader(viewer);
        boolean locked = isLocked();
        // Read once per render and passed to every pane, head and the spectator lore, so they all
        // agree on one selected player.
        UUID selectedPlayer = getSelectedPlayer(view);

        // Index 1 is drawn on the left in blue and index 0 on the right in red; the two column
        // sets sit either side of the filler divider at column 5.
        renderSide(context, view, viewerIsLeader, locked, selectedPlayer, 1, XMaterial.BLUE_STAINED_GLASS_PANE, new int[]{2, 3, 4});
        renderSide(context, view, viewerIsLeader, locked, selectedPlayer, 0, XMaterial.RED_STAINED_GLASS_PANE, new int[]{6, 7, 8});

        // Spectators eye sits at col 1, row 6 (bottom-left corner).
        VirtualItem.from(XMaterial.ENDER_EYE.parseItem())
                .withDisplayName(t("party.multiteam.spectators-title")[0])
                .withLore(buildSpectatorLore(viewerIsLeader, selectedPlayer, viewer))
                .withSlot(1, 6)
                .whenClick(ctx -> {
                    // A right-click opens the full spectators list; any other click is handed to
                    // the parent together with this view.
                    if (ctx.isRightClick()) {
                        openSpectatorsListMenu(ctx.getViewer());
                        return;
                    }
                    onSpectatorEyeClick(ctx.getViewer(), view);
                })
                .render(context);

        // Lock toggle for the team fight flow.
        List<String> lockLore = new ArrayList<>();
        // Blank entries separate the description, the status line and, for leaders only, the
        // toggle hint.
        lockLore.add("");
        lockLore.addAll(Arrays.asList(t("party.multiteam.lock-description")));
        lockLore.add("");
        // t returns a line array; only the first line is used, with %status% replaced by the
        // locked or unlocked label.
        lockLore.add(t("party.multiteam.lock-status",
                "%status%", locked ? t("party.multiteam.lock-status-locked")[0] : t("party.multiteam.lock-status-unlocked")[0])[0]);
        if (viewerIsLeader) {
            lockLore.add("");
            lockLore.add(t("party.multiteam.lock-toggle")[0]);
        }
        // The click is forwarded to onLockToggleClick for every viewer; only the hint line above
        // is limited to leaders here.
        VirtualItem.from(XMaterial.REDSTONE.parseItem())
                .withDisplayName(t("party.multiteam.lock-title")[0])
                .withLore(lockLore)
                .withSlot(9, 6)
                .whenClick(ctx -> onLockToggleClick(ctx.getViewer(), view))
                .render(context);

        setItem(context, getConfiguration().getStartItem(), ctx -> {
            // Leadership is checked again at click time instead of reusing viewerIsLeader from
            // render, so the leader at the moment of the click decides.
            if (!party.isLeader(ctx.getViewer())) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                ctx.getViewer().sendMessage(t("party.multiteam.error-not-leader"));
                return;
            }
            // Sanity check: we need at least two non-empty teams before going any further.
            List<Group> finalTeams = new ArrayList<>();
            // Teams are taken in teamMembers order, so red (index 0) comes before blue when both
            // are filled; for example blue with three players and red empty yields one group and
            // the error below.
            for (Set<UUID> members : teamMembers) {
                if (members.isEmpty()) continue;
                finalTeams.add(new PartyTeamGroup(party, members, true));
            }
            if (finalTeams.size() < 2) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                ctx.getViewer().sendMessage(t("party.multiteam.error-need-two-teams"));
                return;
            }
            // The registry entry under "create_match" is cast to CreateMatchConfiguration; any
            // other type registered there would throw a ClassCastException at this point.
            CreateMatchLayoutMenu menu = new CreateMatchLayoutMenu(
                    (CreateMatchLayoutMenu.CreateMatchConfiguration) MenuRegistry.getInstance().getConfiguration("create_match"),
                    finalTeams,
                    onProfileCreate
            );
            menu.open(ctx.getViewer());
        });

        // Back opens "party_info" without touching the assignments, so they are not cleared here.
        setItem(context, getConfiguration().getBackItem(), ctx ->
                MenuRegistry.getInstance().getMenu("party_info").open(ctx.getViewer())
        );
    }

    /**
     * Draws one team: a header pane across row 1 of its three columns, then up to 12 heads in the
     * grid below it.
     */
    private void renderSide(RenderViewContext context, ContainerView view, boolean viewerIsLeader, boolean locked, UUID selectedPlayer, int teamIndex, XMaterial paneMaterial, int[] cols) {
        Set<UUID> members = teamMembers.get(teamIndex);

        // Team header pane on row 1 (1-indexed), columns 2-4 (blue) or 6-8 (red).
        List<Integer> paneSlots = new ArrayList<>();
        // Row 1 is also part of the configured filler frame, so the header panes share these slots
        // with it.
        for (int col : cols) paneSlots.add(InventoryUtil.getPositionRaw(col, 1));
        VirtualItem.from(paneMaterial)
                .withDisplayName(getTeamLabel(teamIndex) + " &7(" + members.size() + "/" + MAX_MEMBERS_PER_TEAM + ")")
                .withLore(buildPaneLore(viewerIsLeader, selectedPlayer, locked))
                .withSlots(new SlotCompound(paneSlots))
                .whenClick(ctx -> onTeamPaneClick(ctx.getViewer(), view, teamIndex))
                .render(context);

        // Player heads laid out in a 3-column x 4-row grid (rows 2-5).
        int rowIndex = 0;
        int colIndex = 0;
        for (UUID uuid : members) {
            // Stops once all four rows are used, so members beyond the twelfth are not shown.
            if (rowIndex >= GRID_ROWS) break;
            Participant participant = party.getMembers().get(uuid);
            // UUIDs no longer in the party are skipped without advancing the grid, so the next
            // member takes their slot.
            if (participant == null) continue;
            boolean selected = uuid.equals(selectedPlayer);
            // Example: the fifth drawn member has rowIndex 1 and colIndex 1, so it lands on row 3
            // in cols[1], which is column 3 for blue or 7 for red.
            int row = TEAM_ROW_OFFSET + rowIndex;
            int col = cols[colIndex];
            VirtualItem.from(Skulls.getPlayerHead(Bukkit.getOfflinePlayer(uuid)))
                    .withDisplayName((selected ? "&a" : "&7") + participant.getName())
                    .withLore(buildHeadLore(uuid, participant, viewerIsLeader, selected))
                    .withSlot(col, row)
                    .withGlow(selected)
                    .whenClick(ctx -> selectPlayer(ctx.getViewer(), view, uuid))
                    .render(context);
            // After the third column, wrap back to the first column of the next row.
            if (++colIndex >= cols.length) {
                colIndex = 0;
                rowIndex++;
            }
        }
    }

    @Override
    protected void openSpectatorsListMenu(Player viewer) {
        // The list menu receives the same teamMembers and spectators collections, the per-team cap
        // and this menu instance.
        PartySpectatorsListMenu menu = new PartySpectatorsListMenu(
                (PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration) MenuRegistry.getInstance().getConfiguration("party_multiteam_spectators"),
                party, teamMembers, spectators, MAX_MEMBERS_PER_TEAM, this
        );
        menu.open(viewer);
    }

    /**
     * Lombok generates getStartItem and getBackItem, which onRender passes to setItem.
     */
    @Getter
    public static class PartyTeamFightMenuConfiguration extends ContainerConfiguration {

        @ConfigField(path = "start")
        private ItemConfiguration startItem;

        @ConfigField(path = "back")
        private ItemConfiguration backItem;

        /**
         * Defaults used when no values are loaded for this menu type.
         */
        public PartyTeamFightMenuConfiguration() {
            settings.setType("PARTY_TEAM_FIGHT");
            settings.setTitle("Party - Team Fight");
            settings.setRows(6);
            // Refresh is off, so the menu is redrawn only when a render is triggered, not on a
            // timer.
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            // Clearing the inherited items leaves the filler as the only map entry; start and back
            // are kept in their own fields and placed by onRender.
            items.clear();

            // Filler — outer frame plus a centre divider column between the two teams.
            List<Integer> fillerSlots = new ArrayList<>();
            // Rows 1 and 6 across all nine columns give 18 slots; the eye, back and lock items at
            // columns 1, 5 and 9 of row 6 share slots with this frame.
            for (int x = 1; x <= 9; x++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 1));
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 6));
            }
            // Columns 1, 5 and 9 in rows 2 to 5 add 12 more slots, for 30 filler slots in total,
            // with column 5 dividing the two teams.
            for (int row = 2; row < 6; row++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(1, row));
                fillerSlots.add(InventoryUtil.getPositionRaw(5, row));
                fillerSlots.add(InventoryUtil.getPositionRaw(9, row));
            }
            items.put("filler", new ItemConfiguration(new SlotCompound(fillerSlots),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1, 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()));

            // Column 5 of row 1 is the gap between the blue and red header panes.
            startItem = new ItemConfiguration(SlotCompound.from(5, 1),
                    new ComplexMaterial(XMaterial.IRON_SWORD), 1, 0, "", false,
                    "&aStart Match",
                    Lists.newArrayList(
                            "&7Click here to pick a mode and",
                            "&7arena for this team fight.",
                            "",
                            "&6Left-Click: &eContinue."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );

            backItem = new ItemConfiguration(SlotCompound.from(5, 6),
                    new ComplexMaterial(XMaterial.ARROW), 1, 0, "", false,
                    "&cBack",
                    Lists.newArrayList("&7Return to the party menu.", "", "&6Left-Click: &eBack."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );
        }

        /**
         * Builds a new instance with the constructor defaults rather than copying this one's
         * fields.
         */
        @Override
        public PartyTeamFightMenuConfiguration clone() {
            return new PartyTeamFightMenuConfiguration();
        }
    }

}
