/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.IChatBaseComponent: chat text. The stand-in
   keeps legacy-coloured text as it is instead of a tree of styled parts. */
package net.minecraft.server.v1_8_R3;

public interface IChatBaseComponent {

    /** The text, with its legacy colour codes. */
    String getText();
}
