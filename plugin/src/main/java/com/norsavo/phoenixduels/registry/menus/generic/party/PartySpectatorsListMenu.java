/*
 * Lists the party's spectators as player heads, in a menu opened from a team-picker menu that it
 * shares state with. The constructor keeps the parent's live team list, spectator set and team
 * size limit, plus the parent itself. Each render draws up to 45 spectator heads across the first
 * five rows, then a back button that reopens the parent. A leader clicking a head asks the parent
 * to move that player into the least full team; the parent owns that rule and reports whether the
 * move happened.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.Skulls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PartySpectatorsListMenu extends GenericConfigurableLayout<PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration> {

    private final PartyImpl party;
    /**
     * These collections are the parent's own instances, not copies, so moves made through the
     * parent appear here and in the parent.
     */
    private final List<Set<UUID>> teamMembers;
    private final Set<UUID> spectators;
    /**
     * Stored with the team list for the parent's limits; this class's rendering does not read
     * either field.
     */
    private final int maxMembersPerTeam;
    private final AbstractPartyTeamPickerMenu<?> parent;

    public PartySpectatorsListMenu(PartySpectatorsListMenuConfiguration configuration,
                                   PartyImpl party,
                                   List<Set<UUID>> teamMembers,
                                   Set<UUID> spectators,
                                   int maxMembersPerTeam,
                                   AbstractPartyTeamPickerMenu<?> parent) {
        super(configuration);
        this.party = party;
        this.teamMembers = teamMembers;
        this.spectators = spectators;
        this.maxMembersPerTeam = maxMembersPerTeam;
        this.parent = parent;
    }

    @Override
    public void onPrepare(ContainerView view) {
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        Player player = context.getViewer();
        // Computed once per render to decide whether heads get the move-in hint; the click handler
        // checks leadership again for the actual clicker.
        boolean viewerIsLeader = party.isLeader(player);

        // Spectator heads fill the first five rows; the last row holds the controls
        int idx = 0;
        for (UUID memberId : spectators) {
            // 45 is five rows of nine; the sixth row is reserved for the filler and back button.
            if (idx >= 45) break;
            Participant participant = party.getMembers().get(memberId);
            // Unknown UUIDs are skipped without advancing idx, so the remaining heads stay packed
            // with no gaps.
            if (participant == null) continue;

            // Maps the packed index to 1-based grid coordinates: idx 0 is (1, 1), idx 9 is (1, 2),
            // idx 44 is (9, 5).
            int col = (idx % 9) + 1;
            int row = (idx / 9) + 1;

            String status = participant.isOnline()
                    ? t("party.multiteam.status-online")[0]
                    : t("party.multiteam.status-offline")[0];

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(t("party.multiteam.player-status", "%status%", status)[0]);
            // Non-leaders see only the status, since their clicks are ignored.
            if (viewerIsLeader) {
                lore.add("");
                lore.add(t("party.multiteam.spectators-menu-move-in")[0]);
            }

            VirtualItem.from(Skulls.getPlayerHead(Bukkit.getOfflinePlayer(memberId)))
                    .withDisplayName("&7" + participant.getName())
                    .withLore(lore)
                    .withSlot(col, row)
                    .whenClick(ctx -> onSpectatorClick(ctx.getViewer(), context, memberId))
                    .render(context);
            idx++;
        }

        // Reopens the same parent instance rather than a new menu, so its teams, spectators and
        // selection are kept.
        setItem(context, getConfiguration().getBackItem(), ctx -> parent.open(ctx.getViewer()));
    }

    private void onSpectatorClick(Player clicker, RenderViewContext context, UUID memberId) {
        // Non-leaders are ignored with no sound or message.
        if (!party.isLeader(clicker)) {
            return;
        }

        // The parent decides where the player goes and whether the move is allowed; on false
        // nothing more happens here, and any feedback is left to the parent.
        if (!parent.moveToLeastFullTeam(memberId, context.getContainerView(), clicker)) {
            return;
        }

        clicker.sendMessage(t("party.multiteam.spectators-menu-moved"));
    }

    @Getter
    public static class PartySpectatorsListMenuConfiguration extends ContainerConfiguration {
        @ConfigField(path = "back")
        private ItemConfiguration backItem;

        /**
         * Defaults give six rows: five for heads and a bottom control row, matching the 45-head
         * limit in onRender.
         */
        public PartySpectatorsListMenuConfiguration() {
            this.settings.setType("PARTY_MULTI_TEAM_SPECTATORS");
            this.settings.setTitle("Spectators");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            this.items.clear();

            // Covers all nine columns of row 6, including the slot where the back button is
            // placed.
            this.items.put("filler-row-6", new ItemConfiguration(
                    SlotCompound.fromRange(1, 6, 9, 6),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    "",
                    false,
                    "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));

            this.backItem = new ItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&cBack",
                    Lists.newArrayList(
                            "&7Return to the team fight menu.",
                            "",
                            "&6Left-Click: &eBack."
                    ),
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );
        }

        @Override
        public PartySpectatorsListMenuConfiguration clone() {
            // Returns an instance built from the constructor defaults above.
            return new PartySpectatorsListMenuConfiguration();
        }
    }
}
