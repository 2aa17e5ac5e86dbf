/*
 * Implements WorldEditHook with the WorldEdit API. init caches the WorldEdit plugin and whether
 * the FAST_ASYNC_WORLDEDIT plugin is loaded; the other lifecycle methods do nothing. Reads build a
 * BlockArrayClipboard from a world cuboid or a schematic file and wrap it in
 * WorldEditClipboardImpl; writing and pasting unwrap it again, so they accept only clipboards made
 * here. Edits run through an EditSession closed by try-with-resources.
 */
package com.norsavo.phoenixduels.sdk.hooks.worldedit;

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
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.session.ClipboardHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

final class WorldEditHookImpl extends WorldEditHook {
    private WorldEditPlugin worldEditPlugin;
    private boolean asyncAllowed;

    @Override
    public void init() {
        // init must run before getPlayerSelectionOrNull, which uses this field.
        worldEditPlugin = JavaPlugin.getPlugin(WorldEditPlugin.class);
        // Checked once here; a plugin loaded later is not seen until init runs again.
        asyncAllowed = Bukkit.getPluginManager().getPlugin(WorldEditHookProvider.FAST_ASYNC_WORLDEDIT) != null;
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
    }

    @Override
    public boolean isAsyncAllowed() {
        return asyncAllowed;
    }

    @Override
    public WorldEditClipboard readClipboard(World world, Vector pos1, Vector pos2, Location center) {
        // The center, floored to a block, becomes the clipboard origin that a later paste aligns
        // with its target.
        return copy(world, pos1, pos2, BlockVector3.at(center.getX(), center.getY(), center.getZ()));
    }

    @Override
    public WorldEditClipboard readClipboard(World world, Vector pos1, Vector pos2) {
        // Without an origin the clipboard keeps the one BlockArrayClipboard sets from its region,
        // the minimum point.
        return copy(world, pos1, pos2, null);
    }

    private WorldEditClipboard copy(World world, Vector pos1, Vector pos2, BlockVector3 origin) {
        CuboidRegion region = cuboid(pos1, pos2);

        BlockArrayClipboard clipboard = new BlockArrayClipboard(region);
        if (origin != null) {
            clipboard.setOrigin(origin);
        }

        // The destination offset is the region minimum, so blocks keep their world coordinates
        // inside the clipboard.
        ForwardExtentCopy copyOperation = new ForwardExtentCopy(
                new BukkitWorld(world),
                region,
                clipboard,
                region.getMinimumPoint()
        );
        copyOperation.setCopyingEntities(true);
        copyOperation.setCopyingBiomes(true);

        try {
            Operations.complete(copyOperation);
        } catch (WorldEditException e) {
            e.printStackTrace();
            return null;
        }

        return new WorldEditClipboardImpl(clipboard);
    }

    @Override
    public WorldEditClipboard readClipboard(File file) throws Exception {
        // The format is detected from the file, so schematics not written by writeClipboard can
        // also be read.
        ClipboardFormat format = ClipboardFormats.findByFile(file);

        Clipboard clipboard;
        try (FileInputStream in = new FileInputStream(file); ClipboardReader reader = format.getReader(in)) {
            clipboard = reader.read();
        }

        return new WorldEditClipboardImpl(clipboard);
    }

    @Override
    public void writeClipboard(File file, WorldEditClipboard clipboard) throws Exception {
        // Always writes the Sponge schematic format; a clipboard not made by this class fails the
        // cast with ClassCastException.
        try (ClipboardWriter writer = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getWriter(new FileOutputStream(file))) {
            writer.write(((WorldEditClipboardImpl) clipboard).unwrap());
        }
    }

    @Override
    public void pasteClipboard(WorldEditClipboard clipboard, Location center) {
        Clipboard unwrapped = ((WorldEditClipboardImpl) clipboard).unwrap();
        // Fails fast with the message world when the location has none.
        World world = Objects.requireNonNull(center.getWorld(), "world");
        // Closing the session flushes its queued block changes to the world.
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(new BukkitWorld(world))) {
            // The clipboard origin lands on the target block: origin (10, 64, 10), minimum (5, 60,
            // 5) and target (100, 70, 100) put the minimum at (95, 66, 95).
            Operation operation = new ClipboardHolder(unwrapped)
                    .createPaste(editSession)
                    .to(BlockVector3.at(center.getX(), center.getY(), center.getZ()))
                    .copyEntities(true)
                    .copyBiomes(true)
                    .build();
            Operations.complete(operation);
        } catch (WorldEditException e) {
            // The checked WorldEdit failure is rethrown unchecked with the cause kept.
            throw new IllegalStateException("Failed to paste clipboard", e);
        }
    }

    @Override
    public BoundingBox getPlayerSelectionOrNull(Player player) {
        try {
            // Uses the selection the player's session holds for their current world.
            Region region = WorldEdit.getInstance().getSessionManager()
            .get(worldEditPlugin.wrapPlayer(player))
            .getSelection(new BukkitWorld(player.getWorld()));

            BlockVector3 pos1 = region.getMinimumPoint();
            BlockVector3 pos2 = region.getMaximumPoint();
            // Built from block coordinates without adding one, so a selection from (0, 0, 0) to
            // (2, 2, 2) gives a box 2 wide, not 3.
            return new BoundingBox(pos1.getX(), pos1.getY(), pos1.getZ(), pos2.getX(), pos2.getY(), pos2.getZ());
        } catch (IncompleteRegionException e) {
            // An unfinished selection yields null rather than an exception.
            return null;
        }
    }

    @Override
    public void fillRegion(World world, Vector pos1, Vector pos2, Material material) {
        try (EditSession session = WorldEdit.getInstance().newEditSession(new BukkitWorld(world))) {
            session.setBlocks(cuboid(pos1, pos2), BukkitAdapter.adapt(material.createBlockData()));
        } catch (Exception e) {
            // Any failure, checked or not, is wrapped in IllegalStateException.
            throw new IllegalStateException("Failed to fill region", e);
        }
    }

    private static CuboidRegion cuboid(Vector pos1, Vector pos2) {
        // Corners may be in any order; each is floored to a block.
        return new CuboidRegion(
                BlockVector3.at(pos1.getX(), pos1.getY(), pos1.getZ()),
                BlockVector3.at(pos2.getX(), pos2.getY(), pos2.getZ())
        );
    }
}
