/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutChat: fields a text, b position
   (0 chat, 1 system message, 2 action bar). */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat implements Packet<PacketListenerPlayOut> {

    private IChatBaseComponent a;
    private byte b;

    public PacketPlayOutChat() {
    }

    public PacketPlayOutChat(IChatBaseComponent text) {
        this(text, (byte) 1);
    }

    public PacketPlayOutChat(IChatBaseComponent text, byte position) {
        this.a = text;
        this.b = position;
    }

    public IChatBaseComponent getText() { return a; }
    public byte getPosition() { return b; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
