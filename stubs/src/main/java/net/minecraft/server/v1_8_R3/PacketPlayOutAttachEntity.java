/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutAttachEntity: a 0 ride / 1 leash,
   b entity id, c vehicle id (-1: none). The stand-in client does not show riding. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutAttachEntity implements Packet<PacketListenerPlayOut> {

    private int a;
    private int b;
    private int c;

    public PacketPlayOutAttachEntity() {
    }

    public PacketPlayOutAttachEntity(int leash, Entity entity, Entity vehicle) {
        this.a = leash;
        this.b = entity.getId();
        this.c = vehicle != null ? vehicle.getId() : -1;
    }

    @Override
    public void a(PacketListenerPlayOut listener) {
        // No riding on the stand-in client.
    }
}
