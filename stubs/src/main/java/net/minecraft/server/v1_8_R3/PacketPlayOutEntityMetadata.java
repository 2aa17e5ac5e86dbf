/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutEntityMetadata: a entity id,
   b watched values (all of them, or only the changed ones). */
package net.minecraft.server.v1_8_R3;

import java.util.List;

public class PacketPlayOutEntityMetadata implements Packet<PacketListenerPlayOut> {

    private int a;
    private List<DataWatcher.WatchableObject> b;

    public PacketPlayOutEntityMetadata() {
    }

    public PacketPlayOutEntityMetadata(int id, DataWatcher watcher, boolean all) {
        this.a = id;
        this.b = all ? watcher.c() : watcher.b();
    }

    public int getId() { return a; }
    public List<DataWatcher.WatchableObject> getValues() { return b; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
