/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment: a entity id,
   b slot (0 hand, 1-4 boots to helmet), c item. The stand-in client does not show equipment. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityEquipment implements Packet<PacketListenerPlayOut> {

    private int a;
    private int b;
    private ItemStack c;

    public PacketPlayOutEntityEquipment() {
    }

    public PacketPlayOutEntityEquipment(int id, int slot, ItemStack item) {
        this.a = id;
        this.b = slot;
        this.c = item;
    }

    @Override
    public void a(PacketListenerPlayOut listener) {
        // No equipment on the stand-in client.
    }
}
