/*
 * Lists the editable menu keys from MenuRegistry in a paginated grid of 3 rows by 7 columns
 * starting at row 2, column 2, with the page controls at columns 1 and 9 of row 3, on either side
 * of the grid. Each key renders as a painting named after the key, with a translated line and a
 * left-click hint. Clicking opens the plugin's layout editor on a new DuelsMenuTarget for that
 * key, with this page as the one it returns to.
 */
package com.norsavo.phoenixduels.editor.layouts.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

/**
 * The menus whose layout can be changed in game; a click opens the layout editor on one, and the
 * editor comes back here.
 */
public class EditorMenusLayout extends EditorFacade.EditorLayout {

    public EditorMenusLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.menu-layouts"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The supplier ignores its argument and returns the registry's editable keys.
        addComponent(view, new SimplePaginatedList<String>(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 3, 7),
                new PagingData(PaginationSettings.ItemsAlign.LEFT, InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)),
                menus -> MenuRegistry.getInstance().getEditableMenuKeys())
                .setOnItemRender((context, index, item, key) -> item.withItem(Material.PAINTING)
                        .withDisplayName("§a" + key)
                        .withLore(Lists.newArrayList("§7" + t("editor.menu-layouts.entry", "%menu%", key)[0], "",
                                ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit layout").format(this))))
                .setOnItemClick((context, index, key) ->
                        PhoenixDuels.getInstance().getLayoutEditor().open(context.getViewer(), new DuelsMenuTarget(key), this)));
    }
}
