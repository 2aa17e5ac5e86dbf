/* Stand-in for Bukkit's org.bukkit.event.block.BlockExpEvent: a block yields experience (BlockBreakEvent's parent). */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockExpEvent extends BlockEvent {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
    /**
     * Unreadable here; Bukkit offers getExpToDrop and setExpToDrop.
     */
    private int exp;

    public BlockExpEvent(Block block, int exp) {
        super(block);
        this.exp = exp;
    }
}
