/*
 * Server hook listing the region work the plugin needs: saving and loading clipboards as files,
 * copying a cuboid between two corners, pasting at a location, reading a player's selection and
 * filling a cuboid with one material. Callers handle only WorldEditClipboard, so WorldEdit types
 * stay out of their signatures.
 */
package com.norsavo.phoenixduels.sdk.hooks.worldedit;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public abstract class WorldEditHook extends ServerHook {
    public abstract boolean isAsyncAllowed();

    public abstract void writeClipboard(File file, WorldEditClipboard clipboard) throws Exception;
    public abstract WorldEditClipboard readClipboard(File file) throws Exception;

    public abstract WorldEditClipboard readClipboard(World world, Vector pos1, Vector pos2);
    public abstract WorldEditClipboard readClipboard(World world, Vector pos1, Vector pos2, Location center);

    public abstract void pasteClipboard(WorldEditClipboard clipboard, Location center) throws Exception;

    public abstract BoundingBox getPlayerSelectionOrNull(Player player);

    public abstract void fillRegion(World world, Vector pos1, Vector pos2, Material material);
}
