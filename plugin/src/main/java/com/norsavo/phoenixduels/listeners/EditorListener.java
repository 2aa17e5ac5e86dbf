/*
 * Remembers the last editor menu a player closed, via EditorFacade, whenever the closed inventory
 * is held by an EditorLayoutView.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.editor.EditorFacade;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

@Deprecated
public class EditorListener implements Listener {

    @EventHandler
    protected void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        Inventory inventory = event.getInventory();
        if (inventory.getHolder() instanceof EditorFacade.EditorLayoutView) {
            EditorFacade.EditorLayoutView view = (EditorFacade.EditorLayoutView) inventory.getHolder();
            boolean persist = view.getContainer().shouldEditorLayoutPersist();
            // Layouts whose container should persist are stored with -1, all others with 5_000.
            EditorFacade.setLastClosedMenu(player, ((EditorFacade.EditorLayoutView) inventory.getHolder()).getContainer(), view,
                    persist ? -1L : 5_000L);
        }

    }

}
