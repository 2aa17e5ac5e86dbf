/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.Entity: id, position, rotation, vehicle and
   the watched values (0 flags, 1 air, 2 custom name, 3 custom name visible, 4 silent). */
package net.minecraft.server.v1_8_R3;

public abstract class Entity {

    private static int entityCount;

    private final int id;
    public World world;
    public Entity vehicle;
    public double locX;
    public double locY;
    public double locZ;
    public double motX;
    public double motY;
    public double motZ;
    public float yaw;
    public float pitch;
    public boolean onGround;
    protected DataWatcher datawatcher;

    public Entity(World world) {
        synchronized (Entity.class) {
            this.id = entityCount++;
        }
        this.world = world;
        this.datawatcher = new DataWatcher(this);
        this.datawatcher.a(0, (byte) 0);
        this.datawatcher.a(1, (short) 300);
        this.datawatcher.a(2, "");
        this.datawatcher.a(3, (byte) 0);
        this.datawatcher.a(4, (byte) 0);
        this.h();
    }

    /** Registers the subclass's watched values. */
    protected abstract void h();

    public int getId() {
        return this.id;
    }

    public DataWatcher getDataWatcher() {
        return this.datawatcher;
    }

    public void setPosition(double x, double y, double z) {
        // Only the coordinates change; the server's setPosition also moves the bounding box.
        this.locX = x;
        this.locY = y;
        this.locZ = z;
    }

    public void setLocation(double x, double y, double z, float yaw, float pitch) {
        this.setPosition(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void setInvisible(boolean invisible) {
        byte flags = this.datawatcher.getByte(0);
        this.datawatcher.watch(0, (byte) (invisible ? flags | 1 << 5 : flags & ~(1 << 5)));
    }

    public void setCustomName(String name) {
        this.datawatcher.watch(2, name.length() > 256 ? name.substring(0, 256) : name);
    }

    public void setCustomNameVisible(boolean visible) {
        this.datawatcher.watch(3, (byte) (visible ? 1 : 0));
    }
}
