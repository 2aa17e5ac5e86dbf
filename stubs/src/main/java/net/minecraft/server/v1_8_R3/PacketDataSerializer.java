/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.PacketDataSerializer. The real class extends
   ByteBuf and delegates to the buffer it wraps; the stand-in only keeps that buffer. */
package net.minecraft.server.v1_8_R3;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {

    private final ByteBuf a;

    public PacketDataSerializer(ByteBuf buffer) {
        this.a = buffer;
    }
}
