package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeTextDisplayEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets.WrappedSpawnEntityPacket;

import java.awt.Color;

import net.minecraft.server.v1_8_R3.EntityArmorStand;

import org.bukkit.Location;

/**
 * 1.8 has no text displays: the text is the name tag of an invisible armor stand without
 * gravity. A 1.8 name tag always faces the viewer, shows through blocks, has a shadow and a fixed
 * dark background at full opacity, so billboard, scale, opacity, see-through, shadow and
 * background colour cannot be shown and are ignored.
 */
public class FakeTextDisplayEntityImpl extends FakeEquipableEntityImpl implements FakeTextDisplayEntity {

    public FakeTextDisplayEntityImpl(Location location) {
        super(FakeEntityType.TEXT_DISPLAY, new EntityArmorStand(null), location);
        EntityArmorStand stand = getNmsEntity();
        stand.setInvisible(true);
        stand.setGravity(false);
    }

    @Override
    public EntityArmorStand getNmsEntity() {
        return (EntityArmorStand) super.getNmsEntity();
    }

    /** Armor stands are spawned as objects on 1.8 (object 78), then named by the metadata packet. */
    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public void setText(String text) {
        getNmsEntity().setCustomName(text);
        getNmsEntity().setCustomNameVisible(!text.isEmpty());
    }

    @Override
    public void setBillboard(Billboard billboard) {
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void setTextOpacity(byte opacity) {
    }

    @Override
    public void setSeeThrough(boolean seeThrough) {
    }

    @Override
    public void setShadowed(boolean shadowed) {
    }

    @Override
    public void setBackgroundColor(Color color) {
    }
}
