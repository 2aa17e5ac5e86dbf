/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntity (spawn of an object,
   such as an armor stand, 78): a id, b-d position in 1/32 blocks, h pitch, i yaw, j object type. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutSpawnEntity implements Packet<PacketListenerPlayOut> {

    private int a;
    private int b;
    private int c;
    private int d;
    private int h;
    private int i;
    private int j;

    public PacketPlayOutSpawnEntity() {
    }

    public PacketPlayOutSpawnEntity(Entity entity, int type) {
        this.a = entity.getId();
        this.b = (int) Math.floor(entity.locX * 32.0D);
        this.c = (int) Math.floor(entity.locY * 32.0D);
        this.d = (int) Math.floor(entity.locZ * 32.0D);
        this.h = (int) Math.floor(entity.pitch * 256.0F / 360.0F);
        this.i = (int) Math.floor(entity.yaw * 256.0F / 360.0F);
        this.j = type;
    }

    public int getId() { return a; }
    public double getX() { return b / 32.0D; }
    public double getY() { return c / 32.0D; }
    public double getZ() { return d / 32.0D; }
    public int getType() { return j; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
