/*
 * Lets the editor choose which loaded world a map uses for auto generation. The list supplier
 * reads Bukkit.getWorlds() and sorts by name ignoring case, and the items are laid out from grid
 * position (2, 2) with paging controls on row 3. Clicking a world stores its name on the map,
 * saves the map and reopens the parent layout.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class EditorSelectWorldLayout extends EditorFacade.EditorLayout {
    private final Map map;
    /**
     * Kept in its own field so the click handler can reopen the screen the player came from.
     */
    private final EditorFacade.EditorLayout parentLayout;

    public EditorSelectWorldLayout(Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.select-world", "%map%", map.getIdentifier()), parent);
        this.map = map;
        this.parentLayout = parent;
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view, new SimplePaginatedList<World>(
                SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 3, 7),
                new PagingData(PaginationSettings.ItemsAlign.LEFT, InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)),
                (v) -> Bukkit.getWorlds().stream().sorted(Comparator.comparing(World::getName, String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList())
        ).setOnItemRender((ctx, index, item, world) -> item
                .withMaterial(XMaterial.NAME_TAG)
                .withDisplayName("§e" + world.getName())
                .withLore(Arrays.asList("§7Environment: §f" + world.getEnvironment().name(), "", "§6Left-Click: §eSelect this world.")))
                .setOnItemClick((ctx, index, world) -> {
                    // Only the world name is stored; the map is saved through the maps manager
                    // before the parent screen reopens.
                    this.map.setAutoGenerationWorldName(world.getName());
                    Duels.getMapsManager().saveMap(this.map);
                    this.parentLayout.open(ctx.getViewer());
                })
        );
    }
}
