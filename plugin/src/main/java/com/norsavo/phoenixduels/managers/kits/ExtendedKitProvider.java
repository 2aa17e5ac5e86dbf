package com.norsavo.phoenixduels.managers.kits;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;

import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * Supplies extended kits: extra items a player picks from a kit's categories, on top of the
 * kit's own items. Installed by the premium module.
 */
public interface ExtendedKitProvider {

    /**
     * The editor page for the item categories of the kit.
     */
    EditorFacade.EditorLayout createCategoriesEditor(Kit kit, EditorFacade.EditorLayout parent);

    /**
     * The extra items of a player's layout, keyed by 1-based inventory slot.
     */
    Map<Integer, ItemStack> resolve(Kit kit, KitLayoutModelHolder layout);
}
