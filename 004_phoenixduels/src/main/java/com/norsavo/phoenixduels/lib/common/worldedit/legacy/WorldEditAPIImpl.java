/*
 * Bridges the plugin's Region and Bukkit Location types to the older WorldEdit API, which uses
 * com.sk89q.worldedit.Vector, numeric block ids and the edit session factory, to capture, save,
 * load, paste and fill block areas. initialize must run first, because getPlayerSelectionOrNull
 * wraps players through the stored WorldEdit plugin instance. Captures go from the world through a
 * ForwardExtentCopy into a BlockArrayClipboard, which is wrapped as WEClipboardImpl.
 * writeClipboard and pasteClipboard cast the given WEClipboard back to WEClipboardImpl and unwrap
 * it, so any other implementation fails with ClassCastException. The private adapt overloads
 * convert worlds, locations and vectors between the two APIs.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.legacy;

import com.google.common.base.Preconditions;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WorldEditAPI;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalWorld;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.util.io.Closer;
import com.sk89q.worldedit.world.World;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Objects;

import lombok.Getter;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

@Getter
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
        World world = new BukkitWorld(region.getWorld());

        // A limit of -1 lets the session change any number of blocks.
        EditSession editSession = WorldEdit.getInstance().getEditSessionFactory().getEditSession(world, -1);

        // Both corners are inclusive, so minimum (0,60,0) and maximum (2,61,1) capture 3*2*2 = 12
        // blocks.
        CuboidRegion cuboidRegion = new CuboidRegion(adapt(region.getMinimumPosition()), adapt(region.getMaximumPosition()));
        Clipboard clipboard = new BlockArrayClipboard(cuboidRegion);
        // The origin becomes the anchor for pasting: with origin (5,64,5) and a paste at
        // (100,70,100), the block at (6,64,5) lands at (101,70,100).
        clipboard.setOrigin(adapt(origin.toVector()));

        // The target position equals the cuboid's minimum point, so each world block keeps its own
        // coordinates inside the clipboard.
        ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(editSession, cuboidRegion, clipboard, clipboard.getMinimumPoint());
        try {
            // On WorldEditException the trace is printed and the method returns null, so callers
            // must check the result.
            Operations.completeLegacy(forwardExtentCopy);
            return new WEClipboardImpl(clipboard);
        } catch (WorldEditException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    public WEClipboard readClipboard(Region region) {
        World world = new BukkitWorld(region.getWorld());

        EditSession editSession = WorldEdit.getInstance().getEditSessionFactory().getEditSession(world, -1);

        CuboidRegion cuboidRegion = new CuboidRegion(adapt(region.getMinimumPosition()), adapt(region.getMaximumPosition()));
        Clipboard clipboard = new BlockArrayClipboard(cuboidRegion);

        ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(editSession, cuboidRegion, clipboard, clipboard.getMinimumPoint());
        try {
            Operations.completeLegacy(forwardExtentCopy);
            return new WEClipboardImpl(clipboard);
        } catch (WorldEditException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    public WEClipboard readClipboard(File file) throws Exception {
        // An unrecognised file yields a null format, turned here into a NullPointerException
        // carrying this message.
        ClipboardFormat format = Objects.requireNonNull(ClipboardFormat.findByFile(file), "Clipboard Format null");
        // The input stream is closed by try-with-resources once the clipboard has been read.
        try (FileInputStream fis = new FileInputStream(file)) {
            ClipboardReader reader = format.getReader(fis);
            Clipboard clipboard = reader.read(null);
            return new WEClipboardImpl(clipboard);
        }
    }

    @Override
    public void writeClipboard(File file, WEClipboard writeableClipboard) throws Exception {
        WEClipboardImpl clipboardImpl = ((WEClipboardImpl) writeableClipboard);

        // The Closer closes every registered stream when closed, so the writer and both output
        // streams are released even if writing throws.
        Closer closer = Closer.create();
        try {
            File parent = file.getParentFile();
            // Missing parent folders are created before any stream is opened; if mkdirs fails
            // nothing is written.
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new RuntimeException("Could not create folder for writing clipboard!");
                }
            }

            FileOutputStream fos = closer.register(new FileOutputStream(file));
            BufferedOutputStream bos = closer.register(new BufferedOutputStream(fos));
            // The file is always written in the SCHEMATIC format, whatever its extension.
            ClipboardWriter writer = closer.register(ClipboardFormat.SCHEMATIC.getWriter(bos));
            writer.write(clipboardImpl.unwrap(), null);
        } finally {
            try {
                // A close failure is printed and rethrown; thrown from finally, it takes the place
                // of any exception from the try block.
                closer.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void pasteClipboard(WEClipboard clipboard, Location to) throws Exception {
        WEClipboardImpl clipboardImpl = (WEClipboardImpl) clipboard;

        World world = new BukkitWorld(to.getWorld());

        EditSession editSession = WorldEdit.getInstance().getEditSessionFactory().getEditSession(world, -1);

        AffineTransform transform = new AffineTransform();

        // The clipboard's origin is the source anchor and the target vector the destination, so
        // every block moves by to minus origin.
        ForwardExtentCopy copy = new ForwardExtentCopy(clipboardImpl.unwrap(), clipboardImpl.unwrap().getRegion(),
                clipboardImpl.unwrap().getOrigin(), editSession, adapt(to.toVector()));
        if (!transform.isIdentity()) copy.setTransform(transform);
        Operations.completeLegacy(copy);
        // Pushes the session's queued block changes into the world before returning.
        editSession.flushQueue();
    }

    @Override
    public Region getPlayerSelectionOrNull(Player player) {
        try {
            // Looks up the player's WorldEdit session and its selection in the player's current
            // world; an unfinished selection throws IncompleteRegionException and the method
            // returns null.
            com.sk89q.worldedit.regions.Region region = WorldEdit.getInstance().getSessionManager().get(worldeditPlugin.wrapPlayer(player)).getSelection((LocalWorld) new BukkitWorld(player.getWorld()));
            // Converts the selection's world back to Bukkit, directly for a BukkitWorld, otherwise
            // by name.
            org.bukkit.World world = adapt(region.getWorld());
            return new Region(world, new Vector(region.getMinimumPoint().getX(), region.getMinimumPoint().getY(), region.getMinimumPoint().getZ()),
                    new Vector(region.getMaximumPoint().getX(), region.getMaximumPoint().getY(), region.getMaximumPoint().getZ()));
        } catch (IncompleteRegionException exception) {
            return null;
        }
    }

    @Override
    public void fillRegion(Region region, Material material) {
        final World world = new BukkitWorld(region.getWorld());
        final com.sk89q.worldedit.Vector minVec = adapt(region.getMinimumPosition());
        final com.sk89q.worldedit.Vector maxVec = adapt(region.getMaximumPosition());

        try {
            // Open an edit session for the world
            final EditSession session = WorldEdit.getInstance().getEditSessionFactory().getEditSession(world, -1);

            // Fill the region between the positions with the material
            final BaseBlock airBlock = new BaseBlock(material.getId());
            final CuboidRegion cuboidRegion = new CuboidRegion(minVec, maxVec);
            // Every block in the inclusive cuboid is set to the material's numeric id.
            session.setBlocks(cuboidRegion, airBlock);
            session.flushQueue();
        } catch (Exception e) {
            // Any failure during the fill reaches the caller wrapped in IllegalStateException.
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
     * Carries the position, yaw and pitch over, with the world converted by the
     * Bukkit-to-WorldEdit overload.
     */
    private com.sk89q.worldedit.util.Location adapt(Location location) {
        Preconditions.checkNotNull(location);
        return new com.sk89q.worldedit.util.Location(
                adapt(location.getWorld()),
                location.getX(),
                location.getY(),
                location.getZ(),
                location.getYaw(),
                location.getPitch());
    }

    /**
     * Keeps the fractional coordinates; no flooring happens here.
     */
    private com.sk89q.worldedit.Vector adapt(Vector vector) {
        Preconditions.checkNotNull(vector);
        return new com.sk89q.worldedit.Vector(vector.getX(), vector.getY(), vector.getZ());
    }
}
