package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;

/**
 * The runtime side of the limited mode: while enabled, the editor and the menus that lead to a
 * duel, a queue or a party fight do not open. Stats, lost items and the party menus keep working.
 * The locked commands are refused by the commands registry, which tells the sender through here.
 */
public class SafeModeGuard implements Listener {

    /**
     * Matched on the simple class name, as the commands registry does for commands.
     */
    private static final Set<String> LOCKED_MENUS = new HashSet<>(Arrays.asList(
            "QueueLayoutMenu", "RankedSelectPlayerModeMenu", "UnrankedSelectPlayerModeMenu",
            "RankedSelectModeMenu", "UnrankedSelectModeMenu", "DuelPlayerLayoutMenu", "SelectModeMenu",
            "SelectMapMenu", "CreateMatchLayoutMenu", "OngoingMatchesMenu", "ItemsBettingMenu",
            "PartyFfaLayoutMenu", "PartyTeamFightLayoutMenu", "PartyMultiTeamLayoutMenu"));
    private static final long MESSAGE_INTERVAL_MILLIS = 1000L;

    private final PhoenixDuels plugin;
    private final Map<Object, Long> lastTold = new ConcurrentHashMap<>();
    private boolean enabled;

    public SafeModeGuard(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public synchronized void enable() {
        if (enabled) return;
        enabled = true;
        plugin.getEventBus().registerListener(this);
    }

    public synchronized void disable() {
        if (!enabled) return;
        enabled = false;
        plugin.getEventBus().unregisterListener(this);
        lastTold.clear();
    }

    /**
     * Sends the message unless the sender got one in the last second (a click or a command
     * repeated quickly gets one answer).
     */
    public void tellLocked(CommandSender sender, String translationKey) {
        Object id = sender instanceof Player ? ((Player) sender).getUniqueId() : sender.getName();
        long now = System.currentTimeMillis();
        Long last = lastTold.put(id, now);
        if (last != null && now - last < MESSAGE_INTERVAL_MILLIS) return;
        Translations.send(sender, Translations.t(translationKey));
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onOpen(InventoryOpenEvent event) {
        if (!(event.getInventory().getHolder() instanceof ContainerView) || !(event.getPlayer() instanceof Player)) return;
        ContainerView view = (ContainerView) event.getInventory().getHolder();
        AbstractContainer container = view.getContainer();
        if (view instanceof EditorFacade.EditorLayoutView || container instanceof EditorFacade.EditorLayout
                || container != null && LOCKED_MENUS.contains(container.getClass().getSimpleName())) {
            event.setCancelled(true);
            tellLocked((Player) event.getPlayer(), "safe-mode.locked");
        }
    }
}
