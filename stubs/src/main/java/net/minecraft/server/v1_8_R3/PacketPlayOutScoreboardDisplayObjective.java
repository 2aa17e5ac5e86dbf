/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardDisplayObjective, with
   the real fields a slot (0 list, 1 sidebar, 2 below name) and b objective name. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutScoreboardDisplayObjective implements Packet<PacketListenerPlayOut> {

    private int a;
    private String b = "";

    public PacketPlayOutScoreboardDisplayObjective() {
    }

    public int getSlot() { return a; }
    public String getObjective() { return b; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
