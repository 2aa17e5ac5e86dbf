/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.ChatComponentText (a literal text component). */
package net.minecraft.server.v1_8_R3;

public class ChatComponentText implements IChatBaseComponent {

    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return this.text;
    }

    /**
     * Only the text; the server's toString also lists siblings and style.
     */
    @Override
    public String toString() {
        return this.text;
    }
}
