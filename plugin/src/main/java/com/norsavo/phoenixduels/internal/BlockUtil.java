/*
 * Tells whether a block's type is a container by building a block state for its material; the
 * answer is cached per material in a concurrent map.
 */
package com.norsavo.phoenixduels.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;

public class BlockUtil {

    private static final Map<Material, Boolean> CONTAINER_TYPES = new ConcurrentHashMap<>();

    public static boolean isContainerBlock(Block block) {
        return CONTAINER_TYPES.computeIfAbsent(block.getType(), BlockUtil::isContainerType);
    }

    private static boolean isContainerType(Material material) {
        // The isBlock check keeps item-only materials away from createBlockData.
        return material.isBlock() && material.createBlockData().createBlockState() instanceof Container;
    }
}
