/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketListener (the receiving side of packets). */
package net.minecraft.server.v1_8_R3;

public interface PacketListener {
}
