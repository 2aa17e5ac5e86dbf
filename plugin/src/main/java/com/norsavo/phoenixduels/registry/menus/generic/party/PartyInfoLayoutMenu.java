/*
 * Shows a player's party hub: a paged list of members rebuilt from the viewer's current party on
 * each render, plus fixed buttons placed in onRender. Buttons lead to member management, the
 * invite menu, one of three in-party pickers, or the opponent list, and the exit button disbands
 * or leaves. Picker instances are cached per party in pickers, and each is given startPartyMatch
 * as the callback that receives the finished match profile. ChooseOpponentMenu lists other parties
 * and keeps a leader-name filter in view metadata, read both by its list and by its filter button.
 * PartyInfoMenuConfiguration holds the default layout and texts.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.menus.party.ChooseOpponentPartyMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.PartyInvitePlayerMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.PartyManageMemberMenuConfiguration;
import com.norsavo.phoenixduels.facades.ChallengeFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.internal.groups.PartyTeamGroup;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.NonSlotItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.duel.CreateMatchLayoutMenu;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.Skulls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Hub of a player's party: the members (the leader manages one by clicking their head), the
 * invite menu, the three fights inside the party, a challenge against another party, and leaving
 * or disbanding. A player without a party is sent to the "party" menu instead.
 */
public class PartyInfoLayoutMenu extends GenericConfigurableLayout<PartyInfoLayoutMenu.PartyInfoMenuConfiguration> {

    /**
     * One set of fight menus per party, so every member sees the same teams and lock. A disbanded
     * party's menus are dropped the next time a picker is opened.
     */
    private final java.util.Map<PartyImpl, AbstractPartyTeamPickerMenu<?>[]> pickers = new WeakHashMap<>();

    public PartyInfoLayoutMenu(PartyInfoMenuConfiguration configuration) {
        super(configuration);
    }

    /**
     * Looked up on every call instead of stored, so a render after leaving or being kicked finds
     * null.
     */
    private static PartyImpl partyOf(Player player) {
        return Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
    }

    @Override
    public void onOpen(OpenViewContext context) {
        PartyImpl party = partyOf(context.getViewer());
        if (party == null) {
            // Not cancelled before opening "party", which shows the create button.
            context.setCancelled(true);
            // The same viewer is sent to the "party" menu instead.
            MenuRegistry.getInstance().getMenu("party").open(context.getViewer());
            return;
        }
        // Only reached by players in a party.
        super.onOpen(context);
        // The leader's name comes from the offline player, or the UUID when the server has no
        // name.
        context.setContainerTitle(r(getConfiguration().getSettings().getTitle(), "%leader%", nameOf(party.getLeaderUniqueId())));
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The members supplier is called on each render, so joins and leaves appear on the next
        // refresh.
        addComponent(view, createSimplePagination(getConfiguration(), Participant.class, this::members)
                .setOnItemRender((context, index, item, member) -> {
                    // The party is looked up again for each item, so the role follows the current
                    // leader.
                    PartyImpl party = partyOf(context.getViewer());
                    boolean leader = party != null && party.isLeader(member.getUniqueId());
                    Object[] values = {"%player%", member.getName(),
                            "%role%", t(leader ? "party.info.role-leader" : "party.info.role-member")[0],
                            "%status%", t(member.isOnline() ? "party.multiteam.status-online" : "party.multiteam.status-offline")[0]};
                    NonSlotItemConfiguration config = getConfiguration().getMemberItem();
                    // Only a player head material gets the member's own skin; any other material
                    // is used as configured.
                    if (config.getMaterial().getMaterial() == XMaterial.PLAYER_HEAD)
                        item.withItem(Skulls.getPlayerHead(Bukkit.getOfflinePlayer(member.getUniqueId())));
                    else item.withItem(config.getMaterial());
                    item.withDisplayName(r(config.getDisplayName(), values)).withLore(r(config.getLore(), values))
                            .withCustomModelData(config.getCustomModelData()).withFlag(Constants.ITEM_FLAGS);
                })
                .setOnItemClick((context, index, member) -> {
                    Player viewer = context.getViewer();
                    PartyImpl party = partyOf(viewer);
                    // Only the leader manages members, and not themselves.
                    if (party == null || !party.isLeader(viewer) || member.getUniqueId().equals(viewer.getUniqueId())) return;
                    // The actions run only after the checks pass, so clicks that do nothing also
                    // play nothing.
                    ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), getConfiguration().getMemberItem().getActions(), viewer);
                    new ManagePartyMemberLayoutMenu((PartyManageMemberMenuConfiguration) registered("party_manage_member"), member.getUniqueId()).open(viewer);
                }));
    }

    /**
     * A new list of the current members, or an empty one once the viewer has no party.
     */
    private List<Participant> members(ContainerView view) {
        PartyImpl party = partyOf(view.getViewer());
        return party == null ? Collections.emptyList() : new ArrayList<>(party.getMembers().values());
    }

    @Override
    public void onRender(RenderViewContext context) {
        // The parent renders first; the buttons below are then set with the current party's
        // values.
        super.onRender(context);
        Player viewer = context.getViewer();
        PartyImpl party = partyOf(viewer);
        // The player left or was kicked while the menu was open.
        if (party == null) return;
        PartyInfoMenuConfiguration config = getConfiguration();
        // Worked out on each render, so after a leadership change the next refresh swaps leave for
        // disband.
        boolean leader = party.isLeader(viewer);

        // The display gets the placeholders filled, while the click runs the configured item's
        // actions.
        setItem(context, r(config.getPartyItem(), "%leader%", nameOf(party.getLeaderUniqueId()), "%members%", party.getMembers().size()),
                ctx -> run(config.getPartyItem(), ctx.getViewer()));
        setItem(context, config.getInviteItem(), ctx -> {
            run(config.getInviteItem(), ctx.getViewer());
            new PartyInvitePlayerLayoutMenu((PartyInvitePlayerMenuConfiguration) registered("party_invite_player"), party, this).open(ctx.getViewer());
        });
        // Any member may open a picker; the picker itself checks leadership on each action.
        setItem(context, config.getFfaItem(), ctx -> openPicker(ctx.getViewer(), party, 0));
        setItem(context, config.getTeamFightItem(), ctx -> openPicker(ctx.getViewer(), party, 1));
        setItem(context, config.getMultiTeamItem(), ctx -> openPicker(ctx.getViewer(), party, 2));
        setItem(context, config.getChallengeItem(), ctx -> {
            // Of the buttons here, only the challenge button checks leadership before running its
            // actions.
            if (!leaderOnly(ctx.getViewer(), party)) return;
            run(config.getChallengeItem(), ctx.getViewer());
            new ChooseOpponentMenu((ChooseOpponentPartyMenuConfiguration) registered("custom_challenge_opponent"), party).open(ctx.getViewer());
        });

        // Leave and disband share one handler, chosen by the leader flag of this render.
        ItemConfiguration exit = leader ? config.getDisbandItem() : config.getLeaveItem();
        setItem(context, exit, ctx -> {
            run(exit, ctx.getViewer());
            // The inventory closes before the party changes, so the menu is not left open on a
            // party that is gone.
            ctx.getViewer().closeInventory();
            try {
                // Either call may throw IllegalArgumentException; its message is sent in red
                // instead of escaping the click.
                if (leader) PartiesFacade.disbandParty(party);
                else PartiesFacade.leaveParty(ctx.getViewer());
            } catch (IllegalArgumentException e) {
                Translations.send(ctx.getViewer(), "§c" + e.getMessage());
            }
        });
    }

    /**
     * 0 free-for-all, 1 two teams, 2 several teams. Built once per party and then reopened.
     */
    private void openPicker(Player viewer, PartyImpl party, int kind) {
        // Drops cached pickers of parties no longer in the lookup table. The table maps players to
        // parties, so its values repeat; three players in two parties give a set of two.
        pickers.keySet().retainAll(new HashSet<>(PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.values()));
        // Three slots, one per picker kind, each filled on first use.
        AbstractPartyTeamPickerMenu<?>[] menus = pickers.computeIfAbsent(party, key -> new AbstractPartyTeamPickerMenu<?>[3]);
        // Built once, so later openings by any member reuse the same teams, spectators and lock.
        if (menus[kind] == null) {
            switch (kind) {
                // The free-for-all picker gets no initial teams.
                case 0 -> menus[0] = new PartyFfaLayoutMenu((PartyFfaLayoutMenu.PartyFfaMenuConfiguration) registered("party_ffa"), party, this::startPartyMatch);
                // Two empty teams for the team fight; kind 2, and any other value, gets four.
                case 1 -> menus[1] = new PartyTeamFightLayoutMenu((PartyTeamFightLayoutMenu.PartyTeamFightMenuConfiguration) registered("party_teamfight"),
                        party, emptyTeams(party, 2), this::startPartyMatch);
                default -> menus[2] = new PartyMultiTeamLayoutMenu((PartyMultiTeamLayoutMenu.PartyMultiTeamMenuConfiguration) registered("party_multiteam"),
                        party, emptyTeams(party, 4), this::startPartyMatch);
            }
        }
        // The cached instance opens for this viewer, whoever built it.
        menus[kind].open(viewer);
    }

    /**
     * Members are spread over the empty teams by the picker when it first renders.
     */
    private static PartyTeamGroup[] emptyTeams(PartyImpl party, int count) {
        PartyTeamGroup[] teams = new PartyTeamGroup[count];
        // Each team starts with no participants; the picker's constructor copies these empty sets
        // into the party's team list.
        for (int i = 0; i < count; i++) teams[i] = new PartyTeamGroup(party, Collections.emptySet(), true);
        return teams;
    }

    /**
     * A fight inside the party starts at once on a free arena of the chosen map (any map when
     * none was chosen).
     */
    private void startPartyMatch(ChallengeMatchProfile profile) {
        // A null map id gives an empty Optional below, letting the facade choose any map.
        Map map = profile.getSelectedMapId() == null ? null : Duels.getMapsManager().getMapOrNull(profile.getSelectedMapId());
        PhysicalArena arena = MatchFacade.findAvailableArena(Optional.ofNullable(map), profile.getSelectedMode(), profile.getPlayerMode());
        if (arena == null) {
            // The message goes to the profile, not to a single player.
            profile.sendMessage(t("match.errors.no-arena-available"));
            return;
        }
        try {
            // A refused start is reported with the same message as a missing arena.
            if (!MatchFacade.startMatch(profile, arena)) profile.sendMessage(t("match.errors.no-arena-available"));
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Errors from the facade are shown in red instead of escaping the callback.
            profile.sendMessage("§c" + e.getMessage());
        }
    }

    private boolean leaderOnly(Player player, PartyImpl party) {
        if (party.isLeader(player)) return true;
        // The other players get this message; the caller then stops.
        Translations.send(player, t("party.errors.only-party-owner"));
        return false;
    }

    private void run(ItemConfiguration item, Player player) {
        ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), item.getActions(), player);
    }

    private static Configuration registered(String key) {
        // Callers cast the result to the configuration type of the menu they build.
        return MenuRegistry.getInstance().getConfiguration(key);
    }

    private static String nameOf(UUID uniqueId) {
        // getName can be null for a player the server has never seen, so the UUID string is used
        // then.
        String name = Bukkit.getOfflinePlayer(uniqueId).getName();
        return name == null ? uniqueId.toString() : name;
    }

    /**
     * The other parties whose leader is online, filterable by leader name. A click lets the
     * leader set up the match (mode, map, rounds) and then invites the opposing party through its
     * leader.
     */
    public static class ChooseOpponentMenu extends GenericConfigurableLayout<ChooseOpponentPartyMenuConfiguration> {

        /**
         * Stored per view, so each leader filters on their own.
         */
        private static final String FILTER_KEY = "party.opponent.filter";

        /**
         * The challenger's party, left out of the opponent list.
         */
        private final PartyImpl party;

        public ChooseOpponentMenu(ChooseOpponentPartyMenuConfiguration configuration, PartyImpl party) {
            super(configuration);
            this.party = party;
        }

        @Override
        public void onPrepare(ContainerView view) {
            addComponent(view, createSimplePagination(getConfiguration(), PartyImpl.class, this::opponents)
                    .setOnItemRender((context, index, item, opponent) -> {
                        // Taken from the online players; the list only holds parties whose leader
                        // was online when it was built.
                        Player leader = Bukkit.getPlayer(opponent.getLeaderUniqueId());
                        String filter = context.getContainerView().getMetadataOrNull(FILTER_KEY, String.class);
                        // The part matching the filter is highlighted in green within the leader's
                        // name.
                        Object[] values = {"%player%", "§a" + PartyInvitePlayerLayoutMenu.highlightFilter(leader.getName(), filter, ChatColor.GREEN),
                                "%empty%", "", "%party_members%", opponent.getMembers().values().stream().map(Participant::getName).collect(Collectors.toList())};
                        NonSlotItemConfiguration config = getConfiguration().getPlayerItem();
                        // A player head material shows the opposing leader's own head.
                        if (config.getMaterial().getMaterial() == XMaterial.PLAYER_HEAD)
                            item.withItem(ItemBuilder.of(XMaterial.PLAYER_HEAD).setHeadOwner(leader));
                        else item.withItem(config.getMaterial());
                        item.withDisplayName(r(config.getDisplayName(), values)).withLore(r(config.getLore(), values))
                                .withCustomModelData(config.getCustomModelData()).withFlag(Constants.ITEM_FLAGS);
                    })
                    .setOnItemClick((context, index, opponent) -> {
                        // Looked up again, since the list may be older than the click.
                        Player leader = Bukkit.getPlayer(opponent.getLeaderUniqueId());
                        // The opponent may have gone offline since the list was drawn.
                        if (leader == null) {
                            context.getContainerView().updateView();
                            return;
                        }
                        ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), getConfiguration().getPlayerItem().getActions(), context.getViewer());
                        // The match is set up for the viewer's party, and the finished profile is
                        // sent as a challenge to the opposing leader.
                        new CreateMatchLayoutMenu((CreateMatchLayoutMenu.CreateMatchConfiguration) registered("create_match"),
                                new PartyGroup(party, true), false, profile -> ChallengeFacade.challengePlayer(profile, leader)).open(context.getViewer());
                    }));
        }

        private List<PartyImpl> opponents(ContainerView view) {
            String filter = view.getMetadataOrNull(FILTER_KEY, String.class);
            // The lookup table repeats each party once per player; the linked set keeps one copy
            // in first-seen order.
            Set<PartyImpl> parties = new LinkedHashSet<>(PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.values());
            // Removed so a party cannot challenge itself.
            parties.remove(party);
            return parties.stream().filter(other -> {
                Player leader = Bukkit.getPlayer(other.getLeaderUniqueId());
                // A case-insensitive substring match, so the filter "ab" keeps the leader "Abby";
                // parties with an offline leader are dropped.
                return leader != null && (filter == null || leader.getName().toLowerCase().contains(filter.toLowerCase()));
            }).collect(Collectors.toList());
        }

        @Override
        public void onRender(RenderViewContext context) {
            super.onRender(context);
            ContainerView view = context.getContainerView();
            String filter = view.getMetadataOrNull(FILTER_KEY, String.class);
            ItemConfiguration item = getConfiguration().getPlayerFilter();
            // Shows the current filter, or the "none" label when there is none.
            setItem(context, r(item, "%filter%", filter == null ? t("labels.none")[0] : filter), click -> {
                Player player = click.getViewer();
                ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), item.getActions(), player);
                // A right-click clears the filter and redraws without asking for input.
                if (click.isRightClick()) {
                    view.setMetadata(FILTER_KEY, null, false);
                    view.updateView();
                    return;
                }
                Translations.send(player, t("editor.messages.write-in-chat")[0]);
                // Closed so the player can type in chat.
                player.closeInventory();
                TextReader.askForInput(Translations.getProvider(), player, input -> {
                    // Null input keeps the old filter; other input is stripped of colours and
                    // trimmed.
                    if (input != null) view.setMetadata(FILTER_KEY, ChatColor.stripColor(input).trim(), false);
                    // The same view reopens either way, so its metadata, the filter included, is
                    // kept.
                    open(view);
                });
            });
        }
    }

    /**
     * Lombok generates a getter for each field below.
     */
    @Getter
    public static class PartyInfoMenuConfiguration extends PaginatedContainerConfiguration {

        /**
         * %leader% and %members% (the member count) are filled in.
         */
        @ConfigField(path = "party")
        protected ItemConfiguration partyItem;

        /**
         * One per member in the pagination slots: %player%, %role% and %status%.
         */
        @ConfigField(path = "member")
        protected NonSlotItemConfiguration memberItem;

        @ConfigField(path = "invite")
        protected ItemConfiguration inviteItem;

        /**
         * Opens picker kind 0, the free-for-all.
         */
        @ConfigField(path = "ffa")
        protected ItemConfiguration ffaItem;

        /**
         * Opens picker kind 1, two teams.
         */
        @ConfigField(path = "team-fight")
        protected ItemConfiguration teamFightItem;

        /**
         * Opens picker kind 2, up to four teams.
         */
        @ConfigField(path = "multi-team")
        protected ItemConfiguration multiTeamItem;

        /**
         * Checked for leadership before anything runs.
         */
        @ConfigField(path = "challenge")
        protected ItemConfiguration challengeItem;

        /**
         * Leave is shown to members and disband to the leader, in the same place by default.
         */
        @ConfigField(path = "leave")
        protected ItemConfiguration leaveItem;

        @ConfigField(path = "disband")
        protected ItemConfiguration disbandItem;

        public PartyInfoMenuConfiguration() {
            settings.setType("PARTY_INFO");
            settings.setTitle("Party - %leader%");
            settings.setRows(6);
            // Refreshed so joins, leaves and status changes show while the menu is open.
            settings.setRefreshEnabled(true);
            settings.setRefreshRate(20);

            // Members fill rows 2 and 3, seven per row, between the arrows.
            pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            // The grid starts at column 2 of row 2 and spans 2 rows of 7 columns, so a page holds
            // 14 members.
            pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 2, 7));
            pagination.setFillItem(new NonSlotItemConfiguration(new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE), 0, "", false, "&7Empty Slot", Lists.newArrayList(), Lists.newArrayList()));
            // The arrows sit in columns 1 and 9 of row 3, beside the member rows.
            pagination.setPreviousItem(new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(1, 3)), new ComplexMaterial(XMaterial.ARROW), 1, 0, false,
                    "&aPrevious page", Lists.newArrayList("&8(Page %page%)"), Lists.newArrayList()));
            pagination.setNextItem(new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(9, 3)), new ComplexMaterial(XMaterial.ARROW), 1, 0, false,
                    "&aNext page", Lists.newArrayList("&8(Page %page%)"), Lists.newArrayList()));

            // Cleared so no item from the parent's defaults stays in this layout.
            items.clear();
            List<Integer> fillerSlots = new ArrayList<>();
            // Puts filler in all 9 columns of rows 1, 4 and 6, 27 slots in all; row 5 holds the
            // fight and invite buttons.
            for (int x = 1; x <= 9; x++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 1));
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 4));
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 6));
            }
            items.put("filler", new ItemConfiguration(new SlotCompound(fillerSlots), new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1, 0, false, "&a", Lists.newArrayList(), Lists.newArrayList()));

            List<String> click = Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1");
            // Sits in column 5 of row 1, one of the filler rows.
            partyItem = new ItemConfiguration(SlotCompound.from(5, 1), new ComplexMaterial(XMaterial.CAKE), 1, 0, true, "&aYour Party",
                    Lists.newArrayList("", "&fLeader: &7%leader%", "&fMembers: &7%members%"), Lists.newArrayList());
            memberItem = new NonSlotItemConfiguration(new ComplexMaterial(XMaterial.PLAYER_HEAD), 0, "", false, "&a%player%",
                    Lists.newArrayList("", "&fRole: &7%role%", "&fStatus: %status%", "", "&6Left-Click: &eManage member &7(leader only)."), click);
            inviteItem = new ItemConfiguration(SlotCompound.from(2, 5), new ComplexMaterial(XMaterial.WRITABLE_BOOK), 1, 0, false, "&aInvite Players",
                    Lists.newArrayList("&7Invite online players", "&7to your party.", "", "&6Left-Click: &eOpen."), click);
            ffaItem = new ItemConfiguration(SlotCompound.from(4, 5), new ComplexMaterial(XMaterial.IRON_SWORD), 1, 0, false, "&aFree For All",
                    Lists.newArrayList("&7Every party member fights", "&7for themselves.", "", "&6Left-Click: &eSet up."), click);
            teamFightItem = new ItemConfiguration(SlotCompound.from(5, 5), new ComplexMaterial(XMaterial.SHIELD), 1, 0, false, "&aTeam Fight",
                    Lists.newArrayList("&7Split the party into", "&7two teams.", "", "&6Left-Click: &eSet up."), click);
            multiTeamItem = new ItemConfiguration(SlotCompound.from(6, 5), new ComplexMaterial(XMaterial.WHITE_BANNER), 1, 0, false, "&aMulti Team Fight",
                    Lists.newArrayList("&7Split the party into", "&7up to four teams.", "", "&6Left-Click: &eSet up."), click);
            challengeItem = new ItemConfiguration(SlotCompound.from(8, 5), new ComplexMaterial(XMaterial.DIAMOND_SWORD), 1, 0, false, "&aChallenge a Party",
                    Lists.newArrayList("&7Fight another party.", "", "&6Left-Click: &eChoose opponent &7(leader only)."), click);
            leaveItem = new ItemConfiguration(SlotCompound.from(5, 6), new ComplexMaterial(XMaterial.OAK_DOOR), 1, 0, false, "&cLeave Party",
                    Lists.newArrayList("&7Leave this party.", "", "&6Left-Click: &eLeave."), click);
            // Shares leaveItem's slot; onRender sets only one of the two for a viewer.
            disbandItem = new ItemConfiguration(SlotCompound.from(5, 6), new ComplexMaterial(XMaterial.BARRIER), 1, 0, false, "&cDisband Party",
                    Lists.newArrayList("&7Disband this party.", "", "&6Left-Click: &eDisband."), click);
        }

        @Override
        public PartyInfoMenuConfiguration clone() {
            // Returns a new object with the defaults above, not the values held by this one.
            return new PartyInfoMenuConfiguration();
        }
    }
}
