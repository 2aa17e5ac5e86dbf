/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport: a id, b-d position
   in 1/32 blocks, e yaw, f pitch, g on ground. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityTeleport implements Packet<PacketListenerPlayOut> {

    private int a;
    private int b;
    private int c;
    private int d;
    private byte e;
    private byte f;
    private boolean g;

    public PacketPlayOutEntityTeleport() {
    }

    public PacketPlayOutEntityTeleport(Entity entity) {
        this.a = entity.getId();
        this.b = (int) Math.floor(entity.locX * 32.0D);
        this.c = (int) Math.floor(entity.locY * 32.0D);
        this.d = (int) Math.floor(entity.locZ * 32.0D);
        this.e = (byte) (int) (entity.yaw * 256.0F / 360.0F);
        this.f = (byte) (int) (entity.pitch * 256.0F / 360.0F);
        this.g = entity.onGround;
    }

    /**
     * The getters are stub-only and turn the 1/32-block fixed point back into blocks: 48 gives
     * 1.5.
     */
    public int getId() { return a; }
    public double getX() { return b / 32.0D; }
    public double getY() { return c / 32.0D; }
    public double getZ() { return d / 32.0D; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
