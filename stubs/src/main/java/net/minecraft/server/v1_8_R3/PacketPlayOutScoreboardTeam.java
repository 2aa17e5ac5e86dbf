/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardTeam, with the real
   fields, which FastBoard sets by type and order: a name, b display name, c prefix, d suffix,
   e name tag visibility, f colour, g entries, h mode (0 create, 1 remove, 2 update, 3 add entries,
   4 remove entries), i options. */
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.Collection;

public class PacketPlayOutScoreboardTeam implements Packet<PacketListenerPlayOut> {

    private String a = "";
    private String b = "";
    private String c = "";
    private String d = "";
    private String e = "always";
    private int f = -1;
    private Collection<String> g = new ArrayList<>();
    private int h;
    private int i;

    public PacketPlayOutScoreboardTeam() {
    }

    public String getName() { return a; }
    public String getPrefix() { return c; }
    public String getSuffix() { return d; }
    public Collection<String> getEntries() { return g; }
    public int getMode() { return h; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
