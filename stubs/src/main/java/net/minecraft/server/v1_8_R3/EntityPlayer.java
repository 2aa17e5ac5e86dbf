/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.EntityPlayer: the handle of a CraftPlayer, with
   its connection and ping. What the packets sent to it show is kept by its stand-in client. */
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {

    private final ClientView client;
    public PlayerConnection playerConnection;
    public int ping;

    public EntityPlayer(CraftPlayer bukkitEntity) {
        super(null);
        this.client = new ClientView(bukkitEntity);
        this.playerConnection = new PlayerConnection(this);
    }

    /** Stand-in only: what this player's client shows. */
    public ClientView getClient() {
        return this.client;
    }
}
