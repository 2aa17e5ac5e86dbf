/*
 * Paginated list of the maps currently in one group, with per-entry actions and an add slot that
 * leads to the assign picker. Entries are fetched from MapGroups.members whenever the list
 * supplies items, so assignments and removals show once this layout is reopened. Clicks are split
 * by button and shift: a plain left click opens the map editor with this layout as parent, a plain
 * right click teleports to the map's first arena, and shift-right asks for confirmation before
 * ungrouping the map. Shift-left does nothing.
 */
package com.norsavo.phoenixduels.editor.layouts.map.group;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.map.EditorMapLayout;
import com.norsavo.phoenixduels.facades.MapsFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Mapas DENTRO de um grupo especifico: remover do grupo, abrir o mapa, teleportar pra arena,
 * ou adicionar (abre o picker concentrado so desse grupo).
 */
public class EditorMapGroupMapsLayout extends EditorFacade.EditorLayout {

    /**
     * Group whose members are listed; it is also passed to the assign picker and used to recheck
     * membership on removal.
     */
    private final String group;

    public EditorMapGroupMapsLayout(String group, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.groups.maps", "%group%", group), parent);
        this.group = group;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new SimplePaginatedList<>(
            SlotCompound.fromGrid(10, 3, 7),
            new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
            v -> EditorMapGroupsLayout.groups().members(this.group)
        ).setOnItemRender((context, i, display, map) -> display
            .withItem(map.getDisplayIcon())
            .withFlag(Constants.ITEM_FLAGS)
            .withDisplayName(Translations.t("editor.groups.member.title", "%name%", map.getDisplayName(), "%id%", map.getIdentifier())[0])
            .withLore(LoreBuilder.builder(this)
                .description(Translatable.key("editor.groups.member.description"))
                .attribute(label("enabled"), map.isEnabled())
                .actions(
                    ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("editor.groups.member.label")),
                    new ClickAction(ClickAction.ClickType.RIGHT, Translatable.key("editor.groups.member.teleport")),
                    new ClickAction(ClickAction.ClickType.SHIFT_RIGHT, Translatable.key("editor.groups.member.remove"))
                ).build()))
            .setOnItemClick((context, i, map) -> {
                Player player = context.getViewer();
                // Branch order matters: the shift checks on the first two branches mean the third
                // branch is reached only by shift-right, so a plain right click never removes.
                if (context.isLeftClick() && !context.isShiftClick()) {
                    // Passing this layout as parent lets the map editor navigate back to the
                    // member list.
                    new EditorMapLayout(map, this).open(player);
                } else if (context.isRightClick() && !context.isShiftClick()) {
                    MapsFacade.teleportToFirstArena(player, map);
                } else if (context.isRightClick()) {
                    this.remove(player, map);
                }
            })
            .setAddItemSlot(ctx -> VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                .withDisplayName(Translations.t("editor.groups.assign.title")[0])
                .withLore(LoreBuilder.builder(this)
                    .description(Translatable.key("editor.groups.assign.description"))
                    .actions(ClickAction.ADD(ClickAction.ClickType.LEFT, Translatable.key("editor.groups.member.label")))
                    .build())
                .whenClick(context -> {
                    // Passing this layout as parent means the picker reopens this list after an
                    // assignment.
                    if (context.isLeftClick() && !context.isShiftClick()) {
                        new EditorMapGroupAssignLayout(this.group, this).open(context.getViewer());
                    }
                })));
    }

    /** Tira o mapa deste grupo (volta pros "sem grupo"). Pede confirmacao antes. */
    private void remove(Player player, Map map) {
        // Both confirm and cancel end by reopening this list, so the viewer returns here whichever
        // button is pressed.
        EditorMapGroupsLayout.confirm(
            player,
            Translations.t("editor.titles.groups.remove-map", "%map%", map.getIdentifier())[0],
            () -> {
                // Membership is checked again at confirm time because the map may have been
                // unregistered or moved to another group while the dialog was open. In that case
                // nothing changes and no message is sent.
                if (map.isRegistered() && map.getGroup().equalsIgnoreCase(this.group)) {
                    // Assigning the empty name takes the map out of any group.
                    EditorMapGroupsLayout.groups().assign(map, "");
                    Translations.send(player, Translations.t("editor.groups.member.removed", "%map%", map.getIdentifier(), "%group%", this.group));
                }
                this.open(player);
            },
            () -> this.open(player)
        );
    }
}
