package com.norsavo.phoenixduels.internal.blockdiff;

/**
 * Packs two ints (chunk coordinates or bucket offsets, negative ones included) into one long key:
 * x in the high 32 bits, z in the low 32 bits.
 */
public final class ChunkOffsetKey {

    private ChunkOffsetKey() {
    }

    public static long of(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public static int x(long key) {
        return (int) (key >> 32);
    }

    public static int z(long key) {
        return (int) key;
    }
}
