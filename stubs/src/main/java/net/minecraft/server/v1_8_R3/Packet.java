/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.Packet: a packet is handed to the listener of
   the side that receives it (here the stand-in client, ClientView). No byte serialization. */
package net.minecraft.server.v1_8_R3;

public interface Packet<T extends PacketListener> {

    void a(T listener);
}
