/*
 * Bridges the plugin's Region and Bukkit Location types to the newer WorldEdit API built on
 * BlockVector3, block states and closeable edit sessions, to capture, save, load, paste and fill
 * block areas. initialize must run first, because getPlayerSelectionOrNull wraps players through
 * the stored WorldEdit plugin instance. Captures copy blocks, entities and biomes from the world
 * into a BlockArrayClipboard wrapped as WEClipboardImpl. writeClipboard and pasteClipboard cast
 * the given WEClipboard back to WEClipboardImpl, so any other implementation fails with
 * ClassCastException. Files are read in any detected format but always written as Sponge
 * schematics.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.newest;

import com.google.common.base.Preconditions;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WorldEditAPI;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class WorldEditAPIImpl implements WorldEditAPI {
    /**
     * Stays null until initialize runs; getPlayerSelectionOrNull dereferences it.
     */
    private WorldEditPlugin worldeditPlugin;

    @Override
    public void initialize(JavaPlugin plugin) {
        this.worldeditPlugin = JavaPlugin.getPlugin(WorldEditPlugin.class);
        // Validate.isTrue throws IllegalArgumentException with this message when no instance is
        // found.
        Validate.isTrue(this.worldeditPlugin != null, "Can't find WorldEdit plugin instance");
    }

    @Override
    public WEClipboard readClipboard(Region region, Location origin) {
        region.normalize();

        // BlockVector3.at floors each double, so an origin x of -0.5 becomes block -1 and 10.9
        // becomes 10.
        BlockVector3 originPos = BlockVector3.at(origin.getX(), origin.getY(), origin.getZ());
        BlockVector3 blockMinPos = BlockVector3.at(region.getMinimumPosition().getX(), region.getMinimumPosition().getY(), region.getMinimumPosition().getZ());
        BlockVector3 blockMaxPos = BlockVector3.at(region.getMaximumPosition().getX(), region.getMaximumPosition().getY(), region.getMaximumPosition().getZ());

        // Both corners are inclusive, so corners (0,60,0) and (2,61,1) cover 12 blocks.
        CuboidRegion cuboid = new CuboidRegion(blockMinPos, blockMaxPos);
        BlockArrayClipboard clipboard = new BlockArrayClipboard(cuboid);
        clipboard.setOrigin(originPos);

        World world = new BukkitWorld(region.getWorld());

        // Copies straight from the world, with the target at the cuboid's minimum so blocks keep
        // their coordinates; entities and biomes come along too.
        ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(world, cuboid, clipboard, cuboid.getMinimumPoint());
        forwardExtentCopy.setCopyingEntities(true);
        forwardExtentCopy.setCopyingBiomes(true);

        try {
            // On WorldEditException the trace is printed and the method returns null, so callers
            // must check the result.
            Operations.complete(forwardExtentCopy);
            return new WEClipboardImpl(clipboard);
        } catch (WorldEditException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    public WEClipboard readClipboard(Region region) {
        region.normalize();

        BlockVector3 blockMinPos = BlockVector3.at(region.getMinimumPosition().getX(), region.getMinimumPosition().getY(), region.getMinimumPosition().getZ());
        BlockVector3 blockMaxPos = BlockVector3.at(region.getMaximumPosition().getX(), region.getMaximumPosition().getY(), region.getMaximumPosition().getZ());

        CuboidRegion cuboid = new CuboidRegion(blockMinPos, blockMaxPos);
        // Without setOrigin the clipboard keeps the origin BlockArrayClipboard gives it, the
        // region's minimum point.
        BlockArrayClipboard clipboard = new BlockArrayClipboard(cuboid);

        World world = new BukkitWorld(region.getWorld());

        ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(world, cuboid, clipboard, cuboid.getMinimumPoint());
        forwardExtentCopy.setCopyingEntities(true);
        forwardExtentCopy.setCopyingBiomes(true);

        try {
            Operations.complete(forwardExtentCopy);
            return new WEClipboardImpl(clipboard);
        } catch (WorldEditException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    public WEClipboard readClipboard(File file) throws Exception {
        // An unrecognised file gives a null format, and the getReader call below then throws
        // NullPointerException.
        ClipboardFormat format = ClipboardFormats.findByFile(file);
        Clipboard clipboard;
        // Both stream and reader are closed after reading, the reader first, before the clipboard
        // is wrapped.
        try (FileInputStream in = new FileInputStream(file); ClipboardReader reader = format.getReader(in)) {
            clipboard = reader.read();
        }
        return new WEClipboardImpl(clipboard);
    }

    @Override
    public void writeClipboard(File file, WEClipboard writeableClipboard) throws Exception {
        WEClipboardImpl clipboardImpl = ((WEClipboardImpl) writeableClipboard);
        // Every file is written as a Sponge schematic, whatever its extension.
        try (ClipboardWriter writer = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getWriter(new FileOutputStream(file))) {
            writer.write(clipboardImpl.unwrap());
        }
    }

    @Override
    public void pasteClipboard(WEClipboard clipboard, Location to) {
        WEClipboardImpl clipboardImpl = (WEClipboardImpl) clipboard;

        // Closing the session at the end of the try block flushes the pasted blocks into the
        // target world.
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(adapt(to.getWorld()))) {
            // The paste places the clipboard's origin on the target block, with the Location
            // overload of asBlockVector flooring its coordinates; entities and biomes are pasted
            // too.
            Operation operation = new ClipboardHolder(clipboardImpl.unwrap())
                    .createPaste(editSession)
                    .to(asBlockVector(to))
                    .copyEntities(true)
                    .copyBiomes(true)
                    .build();

            Operations.complete(operation);
        } catch (WorldEditException e) {
            // Failures are passed on to the caller as an unchecked exception.
            throw new IllegalStateException("Failed to paste clipboard", e);
        }
    }

    @Override
    public Region getPlayerSelectionOrNull(Player player) {
        try {
            // An unfinished selection throws IncompleteRegionException, turned into a null result
            // below.
            com.sk89q.worldedit.regions.Region region = WorldEdit.getInstance().getSessionManager().get(worldeditPlugin.wrapPlayer(player))
                    .getSelection((World) new BukkitWorld(player.getWorld()));
            // Both corner Locations use the player's world and the selection's minimum and maximum
            // points.
            return new Region(new Location(player.getWorld(), region.getMinimumPoint().getX(), region.getMinimumPoint().getY(), region.getMinimumPoint().getZ()),
                    new Location(player.getWorld(), region.getMaximumPoint().getX(), region.getMaximumPoint().getY(), region.getMaximumPoint().getZ()));
        } catch (IncompleteRegionException exception) {
            return null;
        }
    }

    @Override
    public void fillRegion(Region region, Material material) {
        // Wraps the Bukkit world as a BukkitWorld for the new edit session.
        final World world = adapt(region.getWorld());
        final BlockVector3 minVec = BlockVector3.at(region.getMinimumPosition().getX(), region.getMinimumPosition().getY(), region.getMinimumPosition().getZ());
        final BlockVector3 maxVec = BlockVector3.at(region.getMaximumPosition().getX(), region.getMaximumPosition().getY(), region.getMaximumPosition().getZ());

        try (EditSession session = WorldEdit.getInstance().newEditSession(world)) {
            // The material becomes a block state through its Bukkit block data. The whole
            // inclusive cuboid is set, and errors are passed on to the caller.
            session.setBlocks(new CuboidRegion(minVec, maxVec), BukkitAdapter.adapt(material.createBlockData()));
        } catch (Exception e) {
            // Any failure during the fill, including building the block state, reaches the caller
            // as IllegalStateException.
            throw new IllegalStateException("Failed to fill region", e);
        }
    }

    /**
     * A BukkitWorld is unwrapped directly; any other WorldEdit world is matched by name, and an
     * unknown name throws IllegalArgumentException.
     */
    private org.bukkit.World adapt(World world) {
        Preconditions.checkNotNull(world);
        if (world instanceof BukkitWorld) {
            return ((BukkitWorld) world).getWorld();
        } else {
            org.bukkit.World match = Bukkit.getServer().getWorld(world.getName());
            if (match != null) {
                return match;
            } else {
                throw new IllegalArgumentException("Can't find a Bukkit world for " + world.getName());
            }
        }
    }

    private World adapt(org.bukkit.World world) {
        Preconditions.checkNotNull(world);
        return new BukkitWorld(world);
    }

    /**
     * Keeps the exact double position plus yaw and pitch; the world goes through the
     * Bukkit-to-WorldEdit overload.
     */
    private com.sk89q.worldedit.util.Location adapt(Location location) {
        Preconditions.checkNotNull(location);
        Vector3 position = Vector3.at(location.getX(), location.getY(), location.getZ());
        return new com.sk89q.worldedit.util.Location(
                adapt(location.getWorld()),
                position,
                location.getYaw(),
                location.getPitch());
    }

    /**
     * Floors each coordinate through BlockVector3.at, as in the capture methods.
     */
    private BlockVector3 asBlockVector(Vector vector) {
        Preconditions.checkNotNull(vector);
        return BlockVector3.at(vector.getX(), vector.getY(), vector.getZ());
    }

    /**
     * Public and static, so other code can floor a Location to a block position the way
     * pasteClipboard does.
     */
    public static BlockVector3 asBlockVector(Location location) {
        Preconditions.checkNotNull(location);
        return BlockVector3.at(location.getX(), location.getY(), location.getZ());
    }
}
