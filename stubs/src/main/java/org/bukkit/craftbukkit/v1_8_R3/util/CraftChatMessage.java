/* Stand-in for CraftBukkit 1.8.8 org.bukkit.craftbukkit.v1_8_R3.util.CraftChatMessage: legacy text to
   chat components (FastBoard's adventure board reaches it). The stand-in component keeps the legacy
   text whole, one component per line. */
package org.bukkit.craftbukkit.v1_8_R3.util;

import net.minecraft.server.v1_8_R3.ChatComponentText;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;

public final class CraftChatMessage {

    private CraftChatMessage() {
    }

    public static IChatBaseComponent[] fromString(String message) {
        String[] lines = message.split("\n", -1);
        IChatBaseComponent[] components = new IChatBaseComponent[lines.length];
        for (int i = 0; i < lines.length; i++) components[i] = new ChatComponentText(lines[i]);
        return components;
    }
}
