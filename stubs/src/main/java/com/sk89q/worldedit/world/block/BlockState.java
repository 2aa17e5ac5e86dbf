// Stand-in for WorldEdit 7's com.sk89q.worldedit.world.block.BlockState: a block type with its properties, kept as
// the block data string ("minecraft:oak_stairs[facing=north]").
package com.sk89q.worldedit.world.block;

public final class BlockState {
    private final String data;

    public BlockState(String data) {
        this.data = data;
    }

    public String getAsString() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState state && state.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return data;
    }
}
