/*
 * Holds the edit session of a finished paste so the plugin can revert it later. undo does not run
 * right away: it schedules the reversal as a task on the server thread, then logs success or
 * prints the failure.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.legacy;

import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEEditSession;
import com.sk89q.worldedit.EditSession;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class WEEditSessionImpl implements WEEditSession {

	private EditSession editSession;

	public WEEditSessionImpl(EditSession editSession) {
		this.editSession = editSession;
	}

	@Override
	public void undo(JavaPlugin plugin) {
		Bukkit.getScheduler().runTask(plugin, () -> {
			try {
				editSession.undo(editSession);
				Bukkit.getLogger().info("Undo operation completed.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
}
