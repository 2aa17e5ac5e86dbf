/*
 * Keeps a party's team assignment in the teamMembers and spectators sets, while subclasses draw
 * the items and route clicks to the handlers here. Every handler first checks that the clicker
 * leads the party, and a move also needs the teams unlocked and a member selected. A denial plays
 * the denied sound and sends a translated message. The selection is stored in each view's
 * metadata, but the sets and the lock are fields of the menu object, so every view of one instance
 * sees the same teams. move takes a member out of every set before adding them to the target, and
 * reconcileNewMembers places members found in none of them.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.groups.PartyTeamGroup;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.SoundRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Shared part of the party fight menus: the leader clicks a member's head to select them, then a
 * team pane to move them there or the spectator eye to park them. A lock freezes the teams: no
 * moves, and members who join meanwhile wait among the spectators. The team and spectator sets are
 * the party's own, so the assignment is kept between openings.
 */
public abstract class AbstractPartyTeamPickerMenu<C extends ContainerConfiguration> extends GenericConfigurableLayout<C> {

    /**
     * Per view: each viewer selects on their own.
     */
    private static final String SELECTED_KEY = "party.picker.selected";

    /**
     * Its member map feeds reconcileNewMembers and nameOf, and its leader check gates every click
     * handler.
     */
    protected final PartyImpl party;
    /**
     * One set per team, by team index, which also picks the colour; the sets are changed in place,
     * so the caller's list sees each move.
     */
    protected final List<Set<UUID>> teamMembers;
    /**
     * Has no cap; a member stays here until the leader moves them, even after a team gains room.
     */
    protected final Set<UUID> spectators;
    protected final Consumer<ChallengeMatchProfile> onProfileCreate;
    /**
     * A field of the menu rather than view metadata, so one leader's toggle applies to everyone
     * viewing this instance.
     */
    private boolean locked;

    /**
     * Teams missing from teamMembers are added from initialTeams, so a party that never used this
     * menu starts with those teams (usually empty, then filled by reconcileNewMembers).
     */
    protected AbstractPartyTeamPickerMenu(C configuration, PartyImpl party, List<Set<UUID>> teamMembers, Set<UUID> spectators,
                                          PartyTeamGroup[] initialTeams, Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration);
        this.party = party;
        this.teamMembers = teamMembers;
        this.spectators = spectators;
        this.onProfileCreate = onProfileCreate;
        // Only indexes from the current size upward are filled: a list already holding two teams
        // keeps them and, given four initial teams, gains copies of teams 2 and 3 only.
        for (int i = teamMembers.size(); i < initialTeams.length; i++)
            teamMembers.add(new LinkedHashSet<>(initialTeams[i].getParticipants().keySet()));
    }

    /**
     * The cap checked by leastFullTeam and onTeamPaneClick; when every team is at this size, new
     * members go to the spectators.
     */
    protected abstract int getMaxMembersPerTeam();

    protected abstract void openSpectatorsListMenu(Player viewer);

    /**
     * Adds no components here.
     */
    @Override
    public void onPrepare(ContainerView view) {
    }

    /**
     * "Red", "Blue", ... in the team's colour.
     */
    String getTeamLabel(int index) {
        TeamColor color = color(index);
        return color.getChatColor() + color.getName();
    }

    protected XMaterial getPaneMaterial(int teamIndex) {
        // Builds a name such as the colour's enum name plus "_STAINED_GLASS_PANE"; a colour with
        // no matching pane falls back to white.
        return XMaterial.matchXMaterial(color(teamIndex).name() + "_STAINED_GLASS_PANE").orElse(XMaterial.WHITE_STAINED_GLASS_PANE);
    }

    private static TeamColor color(int index) {
        List<TeamColor> colors = TeamColor.colors();
        // The index wraps, so with four colours team 5 gets the colour of team 1.
        return colors.get(index % colors.size());
    }

    /**
     * Members in no team and not spectating join the least full team with room; when there is
     * none, or the teams are locked, they wait among the spectators.
     */
    protected void reconcileNewMembers() {
        for (UUID member : party.getMembers().keySet()) {
            // A member already spectating or in any team keeps their place.
            if (spectators.contains(member) || teamMembers.stream().anyMatch(team -> team.contains(member))) continue;
            // Example: teams of sizes 2, 1 and 1 with a cap of 2 skip the full first team and pick
            // the second, since a tie keeps the earlier team.
            Set<UUID> team = locked ? null : leastFullTeam();
            (team == null ? spectators : team).add(member);
        }
    }

    private Set<UUID> leastFullTeam() {
        Set<UUID> best = null;
        // Strict comparisons keep the first of equally full teams; the result stays null when
        // there are no teams or all are full.
        for (Set<UUID> team : teamMembers)
            if (team.size() < getMaxMembersPerTeam() && (best == null || team.size() < best.size())) best = team;
        return best;
    }

    protected boolean isLocked() {
        return locked;
    }

    protected UUID getSelectedPlayer(ContainerView view) {
        return view.getMetadataOrNull(SELECTED_KEY, UUID.class);
    }

    /**
     * Clicking the selected head again clears the selection.
     */
    protected void selectPlayer(Player clicker, ContainerView view, UUID member) {
        if (!checkLeader(clicker)) return;
        // Stores null when the same member is clicked again, otherwise replaces any earlier
        // selection.
        view.setMetadata(SELECTED_KEY, member.equals(getSelectedPlayer(view)) ? null : member, false);
        view.updateView();
    }

    protected void onTeamPaneClick(Player clicker, ContainerView view, int teamIndex) {
        UUID selected = getSelectedPlayer(view);
        // checkMove turns away a null selection, so the checks below always have a member.
        if (!checkMove(clicker, selected)) return;
        Set<UUID> team = teamMembers.get(teamIndex);
        // Clicking the selected member's own team does nothing and keeps the selection.
        if (team.contains(selected)) return;
        if (team.size() >= getMaxMembersPerTeam()) {
            deny(clicker, t("party.multiteam.error-team-full"));
            return;
        }
        move(selected, team);
        // The selection is cleared after a move so the next head click starts fresh.
        view.setMetadata(SELECTED_KEY, null, false);
        view.updateView();
    }

    protected void onSpectatorEyeClick(Player clicker, ContainerView view) {
        UUID selected = getSelectedPlayer(view);
        if (!checkMove(clicker, selected)) return;
        move(selected, spectators);
        view.setMetadata(SELECTED_KEY, null, false);
        view.updateView();
    }

    protected void onLockToggleClick(Player clicker, ContainerView view) {
        if (!checkLeader(clicker)) return;
        // Unlocking does not place members who waited among the spectators; they stay until moved.
        locked = !locked;
        view.updateView();
    }

    /**
     * Moves a spectator into the least full team with room, for the spectators list.
     *
     * @return whether the member was moved
     */
    public boolean moveToLeastFullTeam(UUID member, ContainerView view, Player clicker) {
        if (!checkMove(clicker, member)) return false;
        Set<UUID> team = leastFullTeam();
        if (team == null) {
            deny(clicker, t("party.multiteam.error-team-full"));
            return false;
        }
        // The view's selection is left as it was.
        move(member, team);
        view.updateView();
        return true;
    }

    /**
     * Removing from every set first leaves the member in the target once, even when the target
     * already held them.
     */
    private void move(UUID member, Set<UUID> target) {
        spectators.remove(member);
        teamMembers.forEach(team -> team.remove(member));
        target.add(member);
    }

    private boolean checkMove(Player clicker, UUID member) {
        // The leader check comes first, so a non-leader hears only that error even when the teams
        // are locked.
        if (!checkLeader(clicker)) return false;
        if (locked) {
            deny(clicker, t("party.multiteam.error-locked"));
            return false;
        }
        if (member == null) {
            deny(clicker, t("party.multiteam.error-select-player"));
            return false;
        }
        return true;
    }

    private boolean checkLeader(Player clicker) {
        if (party.isLeader(clicker)) return true;
        deny(clicker, t("party.multiteam.error-not-leader"));
        return false;
    }

    private void deny(Player player, String[] message) {
        SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, player);
        player.sendMessage(message);
    }

    protected List<String> buildHeadLore(UUID member, Participant participant, boolean viewerIsLeader, boolean selected) {
        List<String> lore = new ArrayList<>();
        lore.add("");
        // The inner translation picks the online or offline word and fills %status% in the outer
        // line.
        lore.add(t("party.multiteam.player-status", "%status%",
                t(participant.isOnline() ? "party.multiteam.status-online" : "party.multiteam.status-offline")[0])[0]);
        if (viewerIsLeader) {
            lore.add("");
            lore.add(t(selected ? "party.multiteam.head-deselect" : "party.multiteam.head-select")[0]);
        }
        return lore;
    }

    protected List<String> buildSpectatorLore(boolean viewerIsLeader, UUID selected, Player viewer) {
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(t("party.multiteam.spectators-count", "%count%", spectators.size())[0]);
        lore.add("");
        // The move line shows only in the cases where checkMove would let the leader move the
        // selection.
        if (viewerIsLeader && selected != null && !isLocked())
            lore.add(t("party.multiteam.spectators-move-selected", "%player%", nameOf(selected))[0]);
        lore.add(t("party.multiteam.spectators-open")[0]);
        return lore;
    }

    protected List<String> buildPaneLore(boolean viewerIsLeader, UUID selected, boolean locked) {
        List<String> lore = new ArrayList<>();
        // Members who do not lead get an empty lore.
        if (!viewerIsLeader) return lore;
        lore.add("");
        if (locked) lore.add(t("party.multiteam.pane-locked")[0]);
        else if (selected == null) lore.add(t("party.multiteam.pane-select-first")[0]);
        else lore.add(t("party.multiteam.pane-move", "%player%", nameOf(selected))[0]);
        return lore;
    }

    private String nameOf(UUID member) {
        Participant participant = party.getMembers().get(member);
        // Falls back to the UUID string once the member has left the party.
        return participant == null ? member.toString() : participant.getName();
    }
}
