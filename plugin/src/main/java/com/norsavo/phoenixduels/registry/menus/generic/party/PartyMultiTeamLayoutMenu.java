/*
 * Lets a party leader split party members into up to four teams plus a spectator pool, then
 * continue to match creation. Team and spectator sets come from the party's multi-team state and
 * are handed to the abstract team-picker superclass, which owns selection, moving and locking;
 * this class only draws them and wires clicks to those inherited handlers. Each render first
 * reconciles party members, then lays out one row per team, a spectator eye, a lock toggle, and
 * start and back buttons. The spectator eye can open PartySpectatorsListMenu, which receives the
 * same team and spectator collections and this menu as parent, so moves made there change the
 * state shown here.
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

public class PartyMultiTeamLayoutMenu extends AbstractPartyTeamPickerMenu<PartyMultiTeamLayoutMenu.PartyMultiTeamMenuConfiguration> {

    private static final int MAX_TEAMS = 4;
    /**
     * Team i is drawn on row i + 2, so with four teams rows 2 to 5 are used, between the border
     * rows 1 and 6.
     */
    private static final int TEAM_ROW_OFFSET = 2;
    /**
     * Also the number of head columns per team row (columns 2 to 7), so a team can never show more
     * members than fit.
     */
    private static final int MAX_MEMBERS_PER_TEAM = 6;

    public PartyMultiTeamLayoutMenu(PartyMultiTeamMenuConfiguration configuration,
                                    PartyImpl party,
                                    PartyTeamGroup[] initialTeams,
                                    Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(
                configuration,
                party,
                party.getMultiTeamAssignments(),
                party.getMultiTeamSpectators(),
                initialTeams,
                onProfileCreate
        );
    }

    @Override
    protected int getMaxMembersPerTeam() {
        return MAX_MEMBERS_PER_TEAM;
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        // Runs on every render before drawing, so the team rows reflect the current membership.
        reconcileNewMembers();

        ContainerView view = context.getContainerView();
        Player player = context.getViewer();
        boolean locked = isLocked();
        boolean viewerIsLeader = party.isLeader(player);
        // The selection is read once per render and used to highlight the chosen head and to build
        // lore hints for every pane and the spectator eye.
        UUID selected = getSelectedPlayer(view);

        // One row per team: team pane, member heads in columns 2-7, filler in column 8
        for (int i = 0; i < teamMembers.size(); i++) {
            int row = i + TEAM_ROW_OFFSET;
            // Copied into an effectively final local so the click lambda captures this team's
            // index rather than the loop variable.
            int index = i;
            Set<UUID> members = teamMembers.get(i);

            VirtualItem.from(getPaneMaterial(i))
                    .withDisplayName(getTeamLabel(i) + " &7(" + members.size() + "/" + MAX_MEMBERS_PER_TEAM + ")")
                    .withLore(buildPaneLore(viewerIsLeader, selected, locked))
                    .withSlot(1, row)
                    .whenClick(ctx -> onTeamPaneClick(ctx.getViewer(), view, index))
                    .render(context);

            VirtualItem.from(XMaterial.BLACK_STAINED_GLASS_PANE)
                    .withDisplayName("&a")
                    .withSlot(8, row)
                    .render(context);

            int col = 2;
            for (UUID memberId : members) {
                // Stops at column 7 so heads never overwrite the filler in column 8.
                if (col > 7) break;
                Participant participant = party.getMembers().get(memberId);
                // A skipped UUID does not advance col, so the next known member takes its column
                // and no gap appears.
                if (participant == null) continue;
                boolean isSelected = memberId.equals(selected);
                VirtualItem.from(Skulls.getPlayerHead(Bukkit.getOfflinePlayer(memberId)))
                        .withDisplayName((isSelected ? "&a" : "&7") + participant.getName())
                        .withLore(buildHeadLore(memberId, participant, viewerIsLeader, isSelected))
                        .withSlot(col, row)
                        .withGlow(isSelected)
                        .whenClick(ctx -> selectPlayer(ctx.getViewer(), view, memberId))
                        .render(context);
                col++;
            }
        }

        VirtualItem.from(XMaterial.ENDER_EYE.parseItem())
                .withDisplayName(t("party.multiteam.spectators-title")[0])
                .withLore(buildSpectatorLore(viewerIsLeader, selected, player))
                .withSlot(9, 4)
                .whenClick(ctx -> {
                    // Right-click opens the full spectator list; any other click is handed to the
                    // inherited spectator-eye handler with the current view.
                    if (ctx.isRightClick()) {
                        openSpectatorsListMenu(ctx.getViewer());
                        return;
                    }
                    onSpectatorEyeClick(ctx.getViewer(), view);
                })
                .render(context);

        List<String> lockLore = new ArrayList<>();
        lockLore.add("");
        lockLore.addAll(Arrays.asList(t("party.multiteam.lock-description")));
        lockLore.add("");
        // t returns an array of lines; the chosen status text replaces %status%, and only the
        // first resulting line is kept.
        lockLore.add(t("party.multiteam.lock-status",
                "%status%",
                locked ? t("party.multiteam.lock-status-locked")[0] : t("party.multiteam.lock-status-unlocked")[0])[0]);
        // Only the leader is shown how to toggle, because the toggle handler is meant for the
        // leader.
        if (viewerIsLeader) {
            lockLore.add("");
            lockLore.add(t("party.multiteam.lock-toggle")[0]);
        }

        VirtualItem.from(XMaterial.REDSTONE.parseItem())
                .withDisplayName(t("party.multiteam.lock-title")[0])
                .withLore(lockLore)
                .withSlot(9, 6)
                .whenClick(ctx -> onLockToggleClick(ctx.getViewer(), view))
                .render(context);

        setItem(context, getConfiguration().getStartItem(), ctx -> {
            // Leadership is rechecked at click time with the clicker, not the player the view was
            // rendered for.
            if (!party.isLeader(ctx.getViewer())) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                ctx.getViewer().sendMessage(t("party.multiteam.error-not-leader"));
                return;
            }

            List<Group> finalTeams = new ArrayList<>();
            for (Set<UUID> teamSet : teamMembers) {
                // Empty teams are dropped, so e.g. teams of sizes 3, 0, 2, 0 yield two groups and
                // the match can still start.
                if (teamSet.isEmpty()) continue;
                finalTeams.add(new PartyTeamGroup(party, teamSet, true));
            }

            // Fewer than two non-empty teams means there is no one to fight, so the leader gets a
            // denial sound and an error instead of the match menu.
            if (finalTeams.size() < 2) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                ctx.getViewer().sendMessage(t("party.multiteam.error-need-two-teams"));
                return;
            }

            // The match menu is built with the groups and the profile callback given to this menu,
            // so the created profile goes back to whoever opened the team picker.
            CreateMatchLayoutMenu menu = new CreateMatchLayoutMenu(
                    (CreateMatchLayoutMenu.CreateMatchConfiguration) MenuRegistry.getInstance().getConfiguration("create_match"),
                    finalTeams,
                    onProfileCreate
            );
            menu.open(ctx.getViewer());
        });

        setItem(context, getConfiguration().getBackItem(), ctx -> MenuRegistry.getInstance().getMenu("party_info").open(ctx.getViewer()));
    }

    @Override
    protected void openSpectatorsListMenu(Player viewer) {
        // The live team and spectator collections and this menu are passed by reference, so the
        // list menu can move players and return to this same instance with its state intact.
        PartySpectatorsListMenu menu = new PartySpectatorsListMenu(
                (PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration) MenuRegistry.getInstance()
                        .getConfiguration("party_multiteam_spectators"),
                party,
                teamMembers,
                spectators,
                MAX_MEMBERS_PER_TEAM,
                this
        );
        menu.open(viewer);
    }

    @Getter
    public static class PartyMultiTeamMenuConfiguration extends ContainerConfiguration {
        @ConfigField(path = "start")
        private ItemConfiguration startItem;

        @ConfigField(path = "back")
        private ItemConfiguration backItem;

        /**
         * The 6-row layout depends on TEAM_ROW_OFFSET and MAX_TEAMS leaving rows 2 to 5 for teams;
         * refresh is off by default.
         */
        public PartyMultiTeamMenuConfiguration() {
            this.settings.setType("PARTY_MULTI_TEAM");
            this.settings.setTitle("Party - Multi Team Fight");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            this.items.clear();
            // Border around the whole inventory
            List<Integer> fillerSlots = new ArrayList<>();
            // Rows 1 and 6 take all nine columns, 18 slots; the loop below adds columns 1 and 9
            // for rows 2 to 5 only, so corners are not added twice, 26 slots in all.
            for (int x = 1; x <= 9; x++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 1));
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 6));
            }
            for (int y = 2; y < 6; y++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(1, y));
                fillerSlots.add(InventoryUtil.getPositionRaw(9, y));
            }
            this.items.put("filler", new ItemConfiguration(
                    new SlotCompound(fillerSlots),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    "",
                    false,
                    "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));

            this.startItem = new ItemConfiguration(
                    SlotCompound.from(9, 3),
                    new ComplexMaterial(XMaterial.IRON_SWORD),
                    1,
                    0,
                    "",
                    false,
                    "&aStart Match",
                    Lists.newArrayList(
                            "&7Click here to pick a mode and",
                            "&7arena for this multi-team fight.",
                            "",
                            "&6Left-Click: &eContinue."
                    ),
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

            this.backItem = new ItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&cBack",
                    Lists.newArrayList(
                            "&7Return to the party menu.",
                            "",
                            "&6Left-Click: &eBack."
                    ),
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );
        }

        @Override
        public PartyMultiTeamMenuConfiguration clone() {
            return new PartyMultiTeamMenuConfiguration();
        }
    }
}
