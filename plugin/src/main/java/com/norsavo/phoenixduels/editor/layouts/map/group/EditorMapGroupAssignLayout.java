/*
 * Lists the registered maps that are not already in one group and, on a plain left click, moves
 * the chosen map into that group through the shared MapGroups facade, then reopens the parent
 * layout. The candidate list is rebuilt from the maps manager twice: once when the paginated list
 * asks for items and once when deciding whether to show the empty placeholder. Maps that belong to
 * other groups are offered too, so assigning one takes it out of its previous group.
 */
package com.norsavo.phoenixduels.editor.layouts.map.group;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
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

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Picker concentrado em assign: escolher mapas pra adicionar no grupo. So mostra mapas que AINDA
 * nao estao aqui.
 */
public class EditorMapGroupAssignLayout extends EditorFacade.EditorLayout {

    /**
     * Target group name, fixed for the life of this layout and compared case-insensitively against
     * each map's group.
     */
    private final String group;

    public EditorMapGroupAssignLayout(String group, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.groups.assign", "%group%", group), parent);
        this.group = group;
    }

    /**
     * Keeps every registered map whose group differs from the target, ignoring case. For example,
     * with target "arena", a map in "ARENA" is excluded, while maps in "" or "duel" are kept.
     */
    private List<Map> candidates() {
        List<Map> out = new ArrayList<>();
        for (Map map : Duels.getMapsManager().getRegisteredMaps()) {
            if (!map.getGroup().equalsIgnoreCase(group)) out.add(map);
        }
        return out;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new SimplePaginatedList<>(
            SlotCompound.fromGrid(10, 3, 7),
            new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
            v -> this.candidates()
        ).setOnItemRender((context, i, display, map) -> display
            .withItem(map.getDisplayIcon())
            .withFlag(Constants.ITEM_FLAGS)
            .withDisplayName(Translations.t("editor.groups.member.title", "%name%", map.getDisplayName(), "%id%", map.getIdentifier())[0])
            .withLore(LoreBuilder.builder(this)
                .description(Translatable.key("editor.groups.assign.entry"))
                .attribute(label("group"), map.getGroup().isEmpty() ? Translations.t("labels.none")[0] : map.getGroup())
                .actions(ClickAction.ADD(ClickAction.ClickType.LEFT, Translatable.key("editor.groups.assign.label")))
                .build()))
            .setOnItemClick((context, i, map) -> {
                // Right, shift and other clicks are ignored; only a plain left click assigns.
                if (!context.isLeftClick() || context.isShiftClick()) return;
                Player player = context.getViewer();
                EditorMapGroupsLayout.groups().assign(map, this.group);
                Translations.send(player, Translations.t("editor.groups.assign.added", "%map%", map.getIdentifier(), "%group%", this.group));
                // Reopening the parent rebuilds its member list, so the newly assigned map appears
                // there.
                this.getParent().open(player);
            }));

        // Evaluated once during prepare; the gray placeholder at slot (5,3) appears only when no
        // map could be assigned.
        if (candidates().isEmpty()) {
            addComponent(view, createComponent(SlotCompound.from(5, 3), createData(
                Material.GRAY_DYE,
                Translatable.key("editor.groups.assign.empty.title"),
                Translatable.key("editor.groups.assign.empty.description")
            )));
        }
    }
}
