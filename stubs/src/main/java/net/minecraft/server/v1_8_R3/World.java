/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.World: only named by entity constructors
   (packet-only entities belong to no world and get null). */
package net.minecraft.server.v1_8_R3;

public abstract class World {
}
