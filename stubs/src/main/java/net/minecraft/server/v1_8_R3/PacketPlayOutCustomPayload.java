/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutCustomPayload: a channel (such as
   "MC|BOpen", which opens the book held in hand), b data. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutCustomPayload implements Packet<PacketListenerPlayOut> {

    private String a;
    private PacketDataSerializer b;

    public PacketPlayOutCustomPayload() {
    }

    public PacketPlayOutCustomPayload(String channel, PacketDataSerializer data) {
        this.a = channel;
        this.b = data;
    }

    public String getChannel() { return a; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
