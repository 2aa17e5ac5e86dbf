/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardScore, with the real
   fields a entry, b objective (empty on a removal: every objective), c score, d action. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutScoreboardScore implements Packet<PacketListenerPlayOut> {

    public enum EnumScoreboardAction {
        CHANGE, REMOVE
    }

    private String a = "";
    private String b = "";
    private int c;
    private EnumScoreboardAction d;

    public PacketPlayOutScoreboardScore() {
    }

    public String getEntry() { return a; }
    public String getObjective() { return b; }
    public int getScore() { return c; }
    public EnumScoreboardAction getAction() { return d; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
