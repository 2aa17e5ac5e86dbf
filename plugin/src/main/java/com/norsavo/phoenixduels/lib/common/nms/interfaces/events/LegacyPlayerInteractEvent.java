package com.norsavo.phoenixduels.lib.common.nms.interfaces.events;

import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Fired by the library for every PlayerInteractEvent, so listeners see one interact event with
 * the same shape on every version (getHand() included). Cancelling it cancels the original.
 * It has its own handler list: its listeners are not PlayerInteractEvent listeners.
 */
public class LegacyPlayerInteractEvent extends PlayerInteractEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public LegacyPlayerInteractEvent(PlayerInteractEvent source) {
        super(source.getPlayer(), source.getAction(), source.getItem(), source.getClickedBlock(), source.getBlockFace(), source.getHand());
        this.setUseInteractedBlock(source.useInteractedBlock());
        this.setUseItemInHand(source.useItemInHand());
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
