/*
 * Narrows the base fake entity to an NMS living entity and replaces the object spawn packet with
 * the living-entity one; everything else is inherited.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_8_R3.EntityLiving;

import org.bukkit.Location;

/**
 * A fake mob: spawned with the living-entity packet, which carries its watched values.
 */
public abstract class FakeLivingEntityImpl extends FakeEntityImpl {

    protected FakeLivingEntityImpl(FakeEntityType type, EntityLiving nmsEntity, Location location) {
        super(type, nmsEntity, location);
    }

    @Override
    public EntityLiving getNmsEntity() {
        // This cast cannot fail: the constructor accepts only an EntityLiving, and the base class
        // keeps it in a final field.
        return (EntityLiving) super.getNmsEntity();
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
