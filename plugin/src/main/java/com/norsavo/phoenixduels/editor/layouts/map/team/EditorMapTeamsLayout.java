/*
 * Editor screen for an arena's teams, titled with the arena identifier. Its inner
 * ArenaTeamNavigableComponent shows one team as a leather chestplate dyed in the team color and
 * navigates to an EditorMapTeamLayout for that team. The child layout is created when the
 * component is constructed, with this screen as its parent, so the team editor can return here.
 */
package com.norsavo.phoenixduels.editor.layouts.map.team;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.inventory.ItemStack;

public class EditorMapTeamsLayout extends EditorFacade.EditorLayout {
    private final PhysicalArena arena;

    public EditorMapTeamsLayout(PhysicalArena arena, EditorFacade.EditorLayout parent) {
        // The title key fills %arena% with the arena identifier, while the single-team screen
        // fills %map%.
        super(Translatable.key("editor.titles.maps.teams", "%arena%", arena.getIdentifier()), parent);
        this.arena = arena;
    }

    @Override
    public void onPrepare(ContainerView view) {
    }

    /**
     * Holds the team for rendering; the same team object goes to the child layout, so edits made
     * there change what this item shows on its next render.
     */
    public class ArenaTeamNavigableComponent extends NavigableComponent {
        private final ArenaTeam team;

        public ArenaTeamNavigableComponent(SlotCompound slot, int teamIndex, ArenaTeam team) {
            // The child screen receives the arena's map and this layout as parent; teamIndex is
            // only passed on, not kept here.
            super(slot, new ComponentData(), new EditorMapTeamLayout(
                    EditorMapTeamsLayout.this.arena, teamIndex, team,
                    EditorMapTeamsLayout.this.arena.getMap(),
                    EditorMapTeamsLayout.this
            ));
            this.team = team;
            // Replaces the default display action with a single left-click "Edit team" hint.
            this.replaceDisplayAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit team"));
        }

        @Override
        public void onRender(RenderViewContext context) {
            VirtualItem item = new VirtualItem();
            item.withItem(this.getIcon(this.team.getColor()))
                .withSlots(this.getSlot())
                .withDisplayName(String.format("%s%s team", this.team.getChatColor().toString(), this.team.getName()))
                .withLore(ClickActionsFacade.applyActions(EditorMapTeamsLayout.this, Lists.newArrayList(),
                    this.getDisplayActions()))
                .withFlag(Constants.ITEM_FLAGS);
            item.render(context);
        }

        /**
         * Shows a color as a leather chestplate dyed with its Bukkit color.
         */
        private ItemStack getIcon(TeamColor color) {
            ItemBuilder builder = ItemBuilder.of(XMaterial.LEATHER_CHESTPLATE);
            builder.setLeatherColor(color.getBukkitColor());
            return builder.build();
        }

    }
}
