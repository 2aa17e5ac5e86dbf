/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutEntityVelocity: a entity id, b-d
   motion in 1/8000 blocks per tick. The stand-in client does not simulate motion. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityVelocity implements Packet<PacketListenerPlayOut> {

    private int a;
    private int b;
    private int c;
    private int d;

    public PacketPlayOutEntityVelocity() {
    }

    public PacketPlayOutEntityVelocity(Entity entity) {
        this.a = entity.getId();
        this.b = (int) (Math.max(-3.9D, Math.min(3.9D, entity.motX)) * 8000.0D);
        this.c = (int) (Math.max(-3.9D, Math.min(3.9D, entity.motY)) * 8000.0D);
        this.d = (int) (Math.max(-3.9D, Math.min(3.9D, entity.motZ)) * 8000.0D);
    }

    @Override
    public void a(PacketListenerPlayOut listener) {
        // No motion on the stand-in client.
    }
}
