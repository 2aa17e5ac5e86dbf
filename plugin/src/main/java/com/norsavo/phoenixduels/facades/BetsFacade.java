package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.configurations.menus.ItemsBettingMenuConfiguration;
import com.norsavo.phoenixduels.handler.BettingHandler;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.duels.ItemsBettingMenu;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;

/**
 * The item bet played before an accepted challenge: both sides put items in, and the match starts
 * on the arena the bet holds once everyone is ready.
 */
public class BetsFacade {

	/**
	 * Starts the bet of an accepted challenge on the reserved arena and opens the betting menu for
	 * every online player of it.
	 */
	public static BettingSession startBet(ChallengeMatchProfile profile, PhysicalArena arena) {
		BettingSession session = BettingHandler.startSession(profile, arena);
		ItemsBettingMenu menu = new ItemsBettingMenu((ItemsBettingMenuConfiguration) MenuRegistry.getInstance().getConfiguration("items_betting"), session);
		for (Player player : profile.getOnlineMembers()) {
			menu.open(player);
		}
		return session;
	}

	/**
	 * Ends the bet without a match: the arena is released, the items go back, and the others are
	 * told who cancelled and have their betting menu closed (at once when immediate, e.g. while the
	 * plugin is disabled and cannot schedule).
	 */
	public static void cancelBet(BettingSession session, boolean immediate, Player whoCancelled) {
		ChallengeMatchProfile profile = session.getMatchProfile();
		List<Player> others = profile.getOnlineMembers();
		BettingHandler.cancelSession(session);

		for (Player player : others) {
			if (whoCancelled != null && player.getUniqueId().equals(whoCancelled.getUniqueId())) continue;
			Translations.send(player, Translations.t("betting.cancelled", "%player%", whoCancelled == null ? "?" : whoCancelled.getName()));
			if (immediate) closeBettingMenu(player);
			else Duels.getScheduler().runSync(player, () -> closeBettingMenu(player));
		}
	}

	/**
	 * Closes the bet before its match starts: the bettors are free again and the items stay in the
	 * bet for the match to pay out; the arena stays reserved for the match.
	 */
	public static void finishBet(BettingSession session) {
		BettingHandler.finishSession(session);
	}

	private static void closeBettingMenu(Player player) {
		InventoryHolder holder = player.getOpenInventory().getTopInventory().getHolder();
		if (holder instanceof ContainerView && ((ContainerView) holder).getContainer() instanceof ItemsBettingMenu)
			player.closeInventory();
	}
}
