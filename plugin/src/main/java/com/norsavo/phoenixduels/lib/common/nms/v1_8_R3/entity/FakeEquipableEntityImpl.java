package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;

import net.minecraft.server.v1_8_R3.EntityLiving;

import org.bukkit.Location;

/**
 * A fake living entity that can be shown holding and wearing items (equipment packets).
 */
public abstract class FakeEquipableEntityImpl extends FakeLivingEntityImpl {

    protected FakeEquipableEntityImpl(FakeEntityType type, EntityLiving nmsEntity, Location location) {
        super(type, nmsEntity, location);
    }
}
