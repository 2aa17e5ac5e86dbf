/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntityLiving (spawn of a
   mob with its watched values): a id, c-e position in 1/32 blocks, m the watched values. */
package net.minecraft.server.v1_8_R3;

import java.util.List;

public class PacketPlayOutSpawnEntityLiving implements Packet<PacketListenerPlayOut> {

    private int a;
    private int c;
    private int d;
    private int e;
    private List<DataWatcher.WatchableObject> m;

    public PacketPlayOutSpawnEntityLiving() {
    }

    public PacketPlayOutSpawnEntityLiving(EntityLiving entity) {
        this.a = entity.getId();
        this.c = (int) Math.floor(entity.locX * 32.0D);
        this.d = (int) Math.floor(entity.locY * 32.0D);
        this.e = (int) Math.floor(entity.locZ * 32.0D);
        this.m = entity.getDataWatcher().c();
    }

    public int getId() { return a; }
    public double getX() { return c / 32.0D; }
    public double getY() { return d / 32.0D; }
    public double getZ() { return e / 32.0D; }
    public List<DataWatcher.WatchableObject> getValues() { return m; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
