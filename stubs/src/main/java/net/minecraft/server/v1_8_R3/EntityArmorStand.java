/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.EntityArmorStand: watched value 10 holds its
   flags (1 small, 2 no gravity, 4 arms, 8 no base plate, 16 marker). */
package net.minecraft.server.v1_8_R3;

public class EntityArmorStand extends EntityLiving {

    public EntityArmorStand(World world) {
        super(world);
    }

    @Override
    protected void h() {
        super.h();
        this.datawatcher.a(10, (byte) 0);
    }

    public void setGravity(boolean gravity) {
        byte flags = this.datawatcher.getByte(10);
        this.datawatcher.watch(10, (byte) (gravity ? flags & ~2 : flags | 2));
    }
}
