package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.Set;

public class ModeFacade {

	/**
	 * Generates a non-saved mode with the default settings.
	 * If the identifier is null, a random unused identifier is generated.
	 *
	 * @param identifier The identifier to use
	 * @return The generated mode
	 */
	public static Mode buildDefault(ModesManager modesManager, String identifier) throws Exception {
		// A caller-supplied identifier is used as given, without checking it against existing
		// modes.
		if(identifier == null) {
			Set<String> identifiers = modesManager.getModesIdentifier();

			// Random "arena_mode_" identifiers with a suffix from MathUtil.random(1000, 9999) are
			// drawn until one is not already taken.
			while(identifier == null || identifiers.contains(identifier)) {
				identifier = String.format("arena_mode_%s", MathUtil.random(1000, 9999));
			}
		}

		// The mode is neither registered nor saved here. It starts with a premade kit loadout.
		Mode mode = new Mode(modesManager);
		mode.setIdentifier(identifier);
		mode.setLoadout(new PremadeKitLoadout());
		return mode;
	}

	/**
	 * Registers the mode if it is not registered yet, otherwise saves it
	 * @param mode The mode to save
	 * @param view The view to update
	 */
	public static void saveMode(Mode mode, ContainerView view) {
		// Any failure is reported to the view's viewer, and the view is refreshed only after a
		// successful register or save.
		try {
			ModesManager manager = Duels.getModesManager();

			if(!mode.isRegistered()) {
				manager.registerMode(mode, true);
			} else {
				manager.saveMode(mode);
			}
			view.updateView();
		} catch(Exception e) {
			Translations.error(view.getViewer(), e);
		}
	}
}
