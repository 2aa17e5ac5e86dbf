package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;

public class KitFacade {

	/**
	 * Registers the kit if it is not registered yet, otherwise saves it
	 * @param kit The kit to save
	 * @param view The view to update
	 */
	public static void saveKit(Kit kit, ContainerView view) {
		try {
			KitsManager manager = Duels.getKitsManager();

			if(!kit.isRegistered()) {
				manager.registerKit(kit, true);
			} else {
				manager.saveKit(kit);
			}
			view.updateView();
		} catch(Exception e) {
			Translations.error(view.getViewer(), e);
		}
	}
}
