/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketPlayOutTitle (title, subtitle, times,
   clear, reset), with the real fields a action, b text, c-e fade in, stay, fade out in ticks. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutTitle implements Packet<PacketListenerPlayOut> {

    public enum EnumTitleAction {
        TITLE, SUBTITLE, TIMES, CLEAR, RESET
    }

    private EnumTitleAction a;
    private IChatBaseComponent b;
    private int c;
    private int d;
    private int e;

    public PacketPlayOutTitle() {
    }

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) {
        this(action, text, -1, -1, -1);
    }

    public PacketPlayOutTitle(int fadeIn, int stay, int fadeOut) {
        this(EnumTitleAction.TIMES, null, fadeIn, stay, fadeOut);
    }

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) {
        this.a = action;
        this.b = text;
        this.c = fadeIn;
        this.d = stay;
        this.e = fadeOut;
    }

    /**
     * These getters exist only in this stub; the real packet has none.
     */
    public EnumTitleAction getAction() { return a; }
    public IChatBaseComponent getText() { return b; }
    public int getFadeIn() { return c; }
    public int getStay() { return d; }
    public int getFadeOut() { return e; }

    @Override
    public void a(PacketListenerPlayOut listener) {
        listener.a(this);
    }
}
