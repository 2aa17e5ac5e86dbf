/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.EntityHuman (the player entity's base). */
package net.minecraft.server.v1_8_R3;

public abstract class EntityHuman extends EntityLiving {

    public EntityHuman(World world) {
        super(world);
    }
}
