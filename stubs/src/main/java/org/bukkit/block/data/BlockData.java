/* Stand-in for Bukkit's org.bukkit.block.data.BlockData (1.13+ API): a material with its block states. */
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockState;

public interface BlockData extends Cloneable {
    Material getMaterial();
    String getAsString();
    String getAsString(boolean hideUnspecified);
    boolean matches(BlockData data);
    BlockState createBlockState();
    BlockData clone();
}
