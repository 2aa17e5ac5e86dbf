/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutEntityStatus: a entity id, b event
   (hurt, death, ...). The stand-in client shows no animations, so it changes nothing there. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityStatus implements Packet<PacketListenerPlayOut> {

    private int a;
    private byte b;

    public PacketPlayOutEntityStatus() {
    }

    public PacketPlayOutEntityStatus(Entity entity, byte event) {
        this.a = entity.getId();
        this.b = event;
    }

    @Override
    public void a(PacketListenerPlayOut listener) {
        // No animations on the stand-in client.
    }
}
