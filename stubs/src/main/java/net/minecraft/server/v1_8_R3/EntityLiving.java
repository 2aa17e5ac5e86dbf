/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.EntityLiving: adds the living watched values
   (6 health, 7 potion colour, 8 potion ambient, 9 arrows in body). */
package net.minecraft.server.v1_8_R3;

public abstract class EntityLiving extends Entity {

    public EntityLiving(World world) {
        super(world);
    }

    @Override
    protected void h() {
        this.datawatcher.a(6, 1.0F);
        this.datawatcher.a(7, 0);
        this.datawatcher.a(8, (byte) 0);
        this.datawatcher.a(9, (byte) 0);
    }
}
