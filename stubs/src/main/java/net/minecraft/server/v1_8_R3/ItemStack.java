/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.ItemStack: only named by the equipment packet. */
package net.minecraft.server.v1_8_R3;

public final class ItemStack {
}
