/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PlayerConnection: there is no network, so
   sendPacket hands the packet straight to the player's stand-in client (EntityPlayer.getClient()). */
package net.minecraft.server.v1_8_R3;

public class PlayerConnection {

    public final EntityPlayer player;

    public PlayerConnection(EntityPlayer player) {
        this.player = player;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void sendPacket(final Packet packet) {
        if (packet != null) packet.a(this.player.getClient());
    }
}
