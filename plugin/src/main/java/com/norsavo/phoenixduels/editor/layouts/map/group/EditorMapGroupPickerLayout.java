/*
 * Lets the viewer pick which group one map belongs to, or clear its group, and then returns to the
 * parent layout. Groups come from MapGroups.all. The map's current group is shown with a glow and
 * a "current" lore without actions, and clicks on it are ignored. Selecting and clearing both go
 * through choose, which writes through the groups facade for registered maps and directly onto the
 * map otherwise.
 */
package com.norsavo.phoenixduels.editor.layouts.map.group;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Picker de grupo pra define-lo num mapa (ou tirar do grupo): um paginated list de grupos + limpar.
 * Adicionar varios mapas a um grupo fica no picker de dentro do grupo ({@link EditorMapGroupAssignLayout}).
 */
public class EditorMapGroupPickerLayout extends EditorFacade.EditorLayout {

    /**
     * Map being edited; it may not be registered with the maps manager yet.
     */
    private final Map map;

    public EditorMapGroupPickerLayout(Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.groups.picker", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new SimplePaginatedList<>(
            SlotCompound.fromGrid(10, 3, 7),
            new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
            v -> EditorMapGroupsLayout.groups().all()
        ).setOnItemRender((context, i, display, group) -> {
            // The comparison ignores case, matching how the other group layouts compare group
            // names.
            boolean selected = group.equalsIgnoreCase(map.getGroup());
            display
                .withMaterial(Material.CHEST)
                .withGlow(selected)
                .withDisplayName(Translations.t("editor.groups.entry.title", "%group%", group)[0])
                .withLore(selected
                    ? Arrays.asList(Translations.t("editor.groups.picker.current"))
                    : LoreBuilder.builder(this)
                        .description(Translatable.key("editor.groups.picker.entry"))
                        .actions(ClickAction.SELECT(ClickAction.ClickType.LEFT, Translatable.key("editor.groups.label")))
                        .build());
        }).setOnItemClick((context, i, group) -> {
            // Requires a plain left click on a group other than the current one, so clicking the
            // current group neither reassigns nor reopens.
            if (context.isLeftClick() && !context.isShiftClick() && !group.equalsIgnoreCase(map.getGroup())) {
                this.choose(context.getViewer(), group);
            }
        }));

        // The clear button appears only when the map has a group, and it calls choose with an
        // empty name.
        if (!map.getGroup().isEmpty()) {
            addComponent(view, createComponent(SlotCompound.from(7, 6), createData(
                Material.BARRIER,
                Translatable.key("editor.groups.picker.none.title"),
                Translatable.key("editor.groups.picker.none.description", "%group%", map.getGroup())
            )).setClickAction(ClickAction.REMOVE(ClickAction.ClickType.LEFT, Translatable.key("editor.groups.label")), context ->
                this.choose(context.getViewer(), "")).setFixedPosition(true));
        }

        // Shown only if no groups exist at prepare time, when the list is empty and only this
        // notice, and possibly the clear button, is visible.
        if (EditorMapGroupsLayout.groups().all().isEmpty()) {
            addComponent(view, createComponent(SlotCompound.from(5, 3), createData(
                Material.GRAY_DYE,
                Translatable.key("editor.groups.picker.empty.title"),
                Translatable.key("editor.groups.picker.empty.description")
            )));
        }
    }

    /**
     * Routes the change by registration state; an empty string means no group.
     */
    private void choose(Player player, String group) {
        if (map.isRegistered()) {
            EditorMapGroupsLayout.groups().assign(map, group);
        } else {
            // mapa ainda nao registrado: so marca o grupo no proprio mapa
            map.setGroup(group);
        }
        // Opening the parent lets it redraw with the map's new group.
        this.getParent().open(player);
    }
}
