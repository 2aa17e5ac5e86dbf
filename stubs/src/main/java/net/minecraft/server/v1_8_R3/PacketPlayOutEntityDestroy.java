/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy: a the ids removed. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityDestroy implements Packet<PacketListenerPlayOut> {

    private int[] a;

    public PacketPlayOutEntityDestroy() {
    }

    public PacketPlayOutEntityDestroy(int... ids) {
        this.a = ids;
    }

    /**
     * Stub-only getter; the real packet exposes none.
     */
    public int[] getIds() { return a.clone(); }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
