/*
 * Wraps a WorldEdit Clipboard behind the plugin's WEClipboard interface, converting origin and
 * dimension vectors between WorldEdit and Bukkit types; unwrap hands the raw clipboard back to the
 * API implementation for saving and pasting.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.legacy;

import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;

import java.util.Objects;

import org.bukkit.util.Vector;

public class WEClipboardImpl implements WEClipboard {

	private Clipboard clipboard;

	public WEClipboardImpl(Clipboard clipboard) {
		// A null clipboard is rejected here, so the other methods need no null check.
		this.clipboard = Objects.requireNonNull(clipboard);
	}

	@Override
	public void setOrigin(Vector vec) {
		clipboard.setOrigin(new com.sk89q.worldedit.Vector(vec.getX(), vec.getY(), vec.getZ()));
	}

	@Override
	public Vector getDimensions() {
		com.sk89q.worldedit.Vector vec = clipboard.getDimensions();
		return new Vector(vec.getX(), vec.getY(), vec.getZ());
	}

	@Override
	public Vector getOrigin() {
		com.sk89q.worldedit.Vector vec = clipboard.getOrigin();
		return new Vector(vec.getX(), vec.getY(), vec.getZ());
	}

	public Clipboard unwrap() {
		return clipboard;
	}
}
