/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardObjective, with the real
   fields, which FastBoard sets by type and order: a name, b display name, c render type, d mode
   (0 create, 1 remove, 2 update). */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutScoreboardObjective implements Packet<PacketListenerPlayOut> {

    private String a = "";
    private String b = "";
    private IScoreboardCriteria.EnumScoreboardHealthDisplay c;
    private int d;

    public PacketPlayOutScoreboardObjective() {
    }

    public String getName() { return a; }
    public String getDisplayName() { return b; }
    public int getMode() { return d; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
