/*
 * Bridges the plugin's world-edit interfaces to the WorldEdit API, using FastAsyncWorldEdit's task
 * manager for pasting. It copies cuboid regions of a Bukkit world into in-memory clipboards, loads
 * and saves clipboards as schematic files, pastes clipboards back, reads player selections and
 * fills regions with one material. initialize must run first, because the stored WorldEditPlugin
 * is used to wrap players and to own the main-thread paste callback. Clipboards travel between
 * methods wrapped in WEClipboardImpl, and the write and paste methods cast the argument back to
 * that class. Private adapt overloads convert worlds and vectors between Bukkit and WorldEdit
 * types.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.legacy;

import com.fastasyncworldedit.core.util.TaskManager;
import com.google.common.base.Preconditions;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEEditSession;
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
import java.util.function.Consumer;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FastAsyncWorldEditAPIImpl implements WorldEditAPI {

	/**
	 * Set by initialize; read by getPlayerSelectionOrNull and used as the task owner when
	 * pasteClipboard hands its callback back to the server thread.
	 */
	private WorldEditPlugin worldeditPlugin;

	@Override
	public void initialize(JavaPlugin plugin) {
		// The loaded WorldEdit plugin is looked up by class; the plugin argument itself is not
		// read.
		worldeditPlugin = JavaPlugin.getPlugin(WorldEditPlugin.class);
		Validate.isTrue(worldeditPlugin != null, "Can't find WorldEdit plugin instance");
	}

	@Override
	public WEClipboard readClipboard(Region region, Location origin) {
		World world = new BukkitWorld(region.getWorld());
		// A max-blocks value of -1 puts no limit on how many blocks the session may change.
		EditSession editSession = WorldEdit.getInstance().getEditSessionFactory().getEditSession(world, -1);
		CuboidRegion cuboidRegion = new CuboidRegion(adapt(region.getMinimumPosition()), adapt(region.getMaximumPosition()));
		Clipboard clipboard = new BlockArrayClipboard(cuboidRegion);
		// A later paste puts this origin on the target location. For example, with the origin at
		// (10,64,10) and the region minimum at (5,60,5), pasting at (100,70,100) puts that minimum
		// at (95,66,95).
		clipboard.setOrigin(adapt(origin.toVector()));
		// The destination is the clipboard's own minimum point, so blocks keep their world
		// coordinates inside the clipboard.
		ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(editSession, cuboidRegion, clipboard, clipboard.getMinimumPoint());
		try {
			// completeLegacy runs the whole copy on the calling thread; on failure the trace is
			// printed and null is returned, so callers must handle null.
			Operations.completeLegacy(forwardExtentCopy);
			return new WEClipboardImpl(clipboard);
		} catch (WorldEditException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void pasteClipboard(WEClipboard edit, Location location) throws Exception {
	}

	/**
	 * Same copy as the overload above, but the clipboard keeps the default origin that
	 * BlockArrayClipboard gives it.
	 */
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
		} catch (WorldEditException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public WEClipboard readClipboard(File file) throws Exception {
		// The format is chosen from the file; an unrecognized file throws a NullPointerException
		// with this message before any stream is opened.
		ClipboardFormat format =
				Objects.requireNonNull(ClipboardFormat.findByFile(file), "Clipboard Format null");
		try (FileInputStream fis = new FileInputStream(file)) {
			ClipboardReader reader = format.getReader(fis);
			Clipboard clipboard = reader.read(null);
			return new WEClipboardImpl(clipboard);
		}
	}

	@Override
	public void writeClipboard(File location, WEClipboard edit) throws Exception {
		// A WEClipboard not created by this package fails here with a ClassCastException.
		WEClipboardImpl wrapper = (WEClipboardImpl) edit;
		// The Closer closes every registered stream in the finally block, even when writing
		// throws.
		Closer closer = Closer.create();
		try {
			File parent = location.getParentFile();
			// Missing parent folders are created first; a null parent means a bare file name,
			// which needs no folder.
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				throw new RuntimeException("Could not create folder for writing clipboard!");
			}
			FileOutputStream fos = closer.register(new FileOutputStream(location));
			BufferedOutputStream bos = closer.register(new BufferedOutputStream(fos));
			// The file is always written in SCHEMATIC format, whatever its extension.
			ClipboardWriter writer = closer.register(ClipboardFormat.SCHEMATIC.getWriter(bos));
			writer.write(wrapper.unwrap(), null);

		} finally {
			try {
				closer.close();
			} catch (Exception ex) {ex.printStackTrace(); throw ex;}
		}
	}

	/**
	 * The method returns before any block changes. The copy runs on FastAsyncWorldEdit's async
	 * worker, and whenDone later receives a wrapper that can undo the paste. If the copy throws,
	 * the trace is printed and whenDone is never called.
	 */
	public void pasteClipboard(WEClipboard edit, Location location, Consumer<WEEditSession> whenDone) throws Exception {
		WEClipboardImpl wrapper = (WEClipboardImpl) edit;

		World world = new BukkitWorld(location.getWorld());
		EditSession editSession = WorldEdit.getInstance().getEditSessionFactory().getEditSession(world, -1);
		AffineTransform transform = new AffineTransform();

		// The source is the clipboard's whole region, anchored at its origin, so that origin lands
		// on the location's coordinates.
		ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(wrapper.unwrap(), wrapper.unwrap().getRegion(), wrapper.unwrap().getOrigin(), editSession, adapt(location.toVector()));
		if (!transform.isIdentity()) {
			forwardExtentCopy.setTransform(transform);
		}

		TaskManager.taskManager().async(() -> {
			try {
				Operations.completeLegacy(forwardExtentCopy);
				// Queued changes are flushed to the world before the callback, so whenDone sees
				// the pasted blocks.
				editSession.flushQueue();

				// This switches back to the server thread, so whenDone runs there rather than on
				// the async worker.
				Bukkit.getScheduler().runTask(worldeditPlugin, () -> {
					whenDone.accept(new WEEditSessionImpl(editSession));
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	@Override
	public Region getPlayerSelectionOrNull(Player player) {
		try {
			// Gets the player's WorldEdit session and its selection in the player's current world;
			// an incomplete selection throws and leads to a null return.
			com.sk89q.worldedit.regions.Region selection = WorldEdit.getInstance().getSessionManager().get(worldeditPlugin.wrapPlayer(player)).getSelection((LocalWorld) new BukkitWorld(player.getWorld()));
			org.bukkit.World world = adapt(selection.getWorld());

			// The minimum and maximum corners are copied into Bukkit vectors, and the world comes
			// from the selection itself.
			return new Region(world, new Vector(selection.getMinimumPoint().getX(), selection.getMinimumPoint().getY(), selection.getMinimumPoint().getZ()), new Vector(selection.getMaximumPoint().getX(), selection.getMaximumPoint().getY(), selection.getMaximumPoint().getZ()));
		} catch (IncompleteRegionException e) {
			return null;
		}
	}

	@Override
	public void fillRegion(Region region, Material material) {
		World world = new BukkitWorld(region.getWorld());
		com.sk89q.worldedit.Vector minimumPoint = adapt(region.getMinimumPosition());
		com.sk89q.worldedit.Vector maximumPoint = adapt(region.getMaximumPosition());

		try {
			EditSession editSession = WorldEdit.getInstance().getEditSessionFactory().getEditSession(world, -1);

			// The block is built from the material's numeric id with no data value.
			BaseBlock airBlock = new BaseBlock(material.getId());

			CuboidRegion cuboidRegion = new CuboidRegion(minimumPoint, maximumPoint);
			// Every block of the cuboid is overwritten, both corners included.
			editSession.setBlocks(cuboidRegion, airBlock);

			editSession.flushQueue();
		} catch (Exception e) {
			// Any failure is wrapped as an unchecked exception, so callers need no throws clause.
			throw new IllegalStateException("Failed to fill region", e);
		}
	}

	/**
	 * A BukkitWorld is unwrapped directly; any other world is matched by name, and an exception is
	 * thrown when no loaded Bukkit world has that name.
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
	 * The yaw and pitch are carried over along with the coordinates.
	 */
	private com.sk89q.worldedit.util.Location adapt(Location location) {
		Preconditions.checkNotNull(location);
		return new com.sk89q.worldedit.util.Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
	}

	private com.sk89q.worldedit.Vector adapt(Vector vector) {
		Preconditions.checkNotNull(vector);
		return new com.sk89q.worldedit.Vector(vector.getX(), vector.getY(), vector.getZ());
	}
}
