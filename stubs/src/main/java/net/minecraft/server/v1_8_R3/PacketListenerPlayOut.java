/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketListenerPlayOut: the client's handlers
   of the server-to-client packets the stand-ins have. */
package net.minecraft.server.v1_8_R3;

/**
 * Attach, equipment, status and velocity packets have no handler here, and their a() does nothing.
 */
public interface PacketListenerPlayOut extends PacketListener {

    void a(PacketPlayOutTitle packet);

    void a(PacketPlayOutChat packet);

    void a(PacketPlayOutScoreboardObjective packet);

    void a(PacketPlayOutScoreboardDisplayObjective packet);

    void a(PacketPlayOutScoreboardScore packet);

    void a(PacketPlayOutScoreboardTeam packet);

    void a(PacketPlayOutSpawnEntity packet);

    void a(PacketPlayOutSpawnEntityLiving packet);

    void a(PacketPlayOutEntityMetadata packet);

    void a(PacketPlayOutEntityTeleport packet);

    void a(PacketPlayOutEntityDestroy packet);

    void a(PacketPlayOutCustomPayload packet);
}
