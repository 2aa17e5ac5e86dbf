/* Stand-in for Bukkit's org.bukkit.event.entity.EntityRegainHealthEvent: an entity is about to regain health. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityRegainHealthEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
    private boolean cancel;
    private double amount;
    private final RegainReason regainReason;

    public EntityRegainHealthEvent(Entity entity, double amount, RegainReason regainReason) {
        super(entity);
        this.amount = amount;
        this.regainReason = regainReason;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    public RegainReason getRegainReason() {
        return regainReason;
    }

    public enum RegainReason {
        /** Natural regeneration on peaceful difficulty. */
        REGEN,
        /** Regeneration from a full food bar. */
        SATIATED,
        EATING,
        ENDER_CRYSTAL,
        /** Instant health. */
        MAGIC,
        /** The regeneration effect. */
        MAGIC_REGEN,
        WITHER_SPAWN,
        WITHER,
        CUSTOM
    }
}
