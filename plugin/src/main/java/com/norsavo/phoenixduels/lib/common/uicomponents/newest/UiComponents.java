/*
 * Connects menu inventories to the server through static state that is filled by enable and
 * emptied by disable. VIEWS holds each player's open view, OWNERS records which container an
 * inventory shows, and CAPTURES holds each player's pending sneak capture. For a click,
 * MenuListener finds the view through the inventory holder. It then lets BedrockClicks take the
 * tap over, or it dispatches the click to the slot handler from the last render and then to the
 * container's onClick. Closes and quits remove the entries so that stale views are not reused.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

/**
 * The framework's link to the server: the listener that turns clicks, drags and closes of menu
 * inventories into the contexts the containers get, the view each player has open, and the
 * location captures of the editors.
 */
public final class UiComponents {

    /** How long a location capture waits for the player to sneak, in ticks. */
    private static final long CAPTURE_TICKS = 60 * 20L;

    /**
     * Both stay null until enable runs, and they are reset to null by disable.
     */
    private static ServerPlugin plugin;
    private static Listener listener;
    private static final Map<UUID, ContainerView> VIEWS = new ConcurrentHashMap<>();
    /**
     * The keys are weak, so an inventory that is no longer referenced elsewhere drops out without
     * an untrack call. The map is wrapped so that access to it is synchronized.
     */
    private static final Map<Inventory, AbstractContainer> OWNERS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<UUID, Task> CAPTURES = new ConcurrentHashMap<>();

    private UiComponents() {
    }

    public static void enable(ServerPlugin serverPlugin) {
        // Tears down any earlier registration and state first, so calling enable a second time
        // leaves only one listener.
        disable();
        plugin = serverPlugin;
        listener = new MenuListener();
        plugin.getEventBus().registerListener(listener);
    }

    /**
     * Closes every open menu and stops listening.
     */
    public static void disable() {
        // The loop runs over a snapshot of the views. A player is closed only if this view's
        // inventory is still on top, so an unrelated inventory opened since is left alone.
        for (ContainerView view : new ArrayList<>(VIEWS.values())) {
            Player viewer = view.getViewer();
            if (viewer.isOnline() && viewer.getOpenInventory().getTopInventory() == view.getInventory()) viewer.closeInventory();
        }
        CAPTURES.values().forEach(Task::cancel);
        CAPTURES.clear();
        VIEWS.clear();
        OWNERS.clear();
        // The guard lets disable run before any enable, when plugin is still null.
        if (listener != null) plugin.getEventBus().unregisterListener(listener);
        listener = null;
        plugin = null;
    }

    /**
     * The menu view the player has open, or null.
     */
    public static ContainerView getPlayerView(UUID uniqueId) {
        return VIEWS.get(uniqueId);
    }

    public static void setPlayerView(ContainerView view) {
        // A player has at most one entry, so a newer view replaces the older one.
        VIEWS.put(view.getViewer().getUniqueId(), view);
    }

    /** Records which container an inventory shows. */
    public static void track(Inventory inventory, AbstractContainer container) {
        OWNERS.put(inventory, container);
    }

    public static void untrack(Inventory inventory) {
        OWNERS.remove(inventory);
    }

    /**
     * Calls back with the player's location the next time the player sneaks, within a minute
     * (null when the time runs out). A newer capture replaces an older one.
     */
    public static void captureLocation(ServerPlugin serverPlugin, Player player, Consumer<Location> callback) {
        Task old = CAPTURES.remove(player.getUniqueId());
        if (old != null) old.cancel();
        // The arrays let the repeating lambda keep state between runs. Seeding wasSneaking with
        // the current state means a player who is already sneaking must release and press again to
        // trigger the capture.
        boolean[] wasSneaking = {player.isSneaking()};
        long[] waited = {0};
        Task[] task = new Task[1];
        task[0] = serverPlugin.getScheduler().scheduleSync(player, () -> {
            boolean sneaking = player.isSneaking();
            // Each run counts 2, matching the period of 2 passed below. The capture therefore ends
            // with null once 600 ticks (60 * 20) are counted, after 300 runs.
            waited[0] += 2;
            boolean done = sneaking && !wasSneaking[0];
            wasSneaking[0] = sneaking;
            if (!done && waited[0] < CAPTURE_TICKS) return;
            task[0].cancel();
            // The two-argument remove drops the entry only if it is still this task, so a capture
            // that replaced this one is kept.
            CAPTURES.remove(player.getUniqueId(), task[0]);
            callback.accept(done ? player.getLocation().clone() : null);
        }, 2, 2);
        CAPTURES.put(player.getUniqueId(), task[0]);
    }

    /**
     * Runs a click through a view: the handler the last render put on the slot, then the
     * container's onClick. Returns whether the click stays cancelled.
     */
    public static boolean dispatch(AbstractContainer container, ClickViewContext context) {
        RenderViewContext render = context.getContainerView().getLastRender();
        int raw = context.getRawSlot();
        // A raw slot outside the last render's consumer array gets no handler. This covers
        // negative slots such as clicks outside the window, and slots past the array's end.
        Consumer<ClickViewContext> handler = render != null && raw >= 0 && raw < render.getConsumers().length ? render.getConsumers()[raw] : null;
        // The slot handler runs before the container's onClick. If either throws, the click is
        // cancelled and logged, so a failing handler cannot let the item move.
        try {
            if (handler != null) handler.accept(context);
            container.onClick(context);
        } catch (RuntimeException e) {
            context.setCancelled(true);
            container.getPlugin().getLogger().error("Error while handling a click in " + container.getClass().getSimpleName(), e);
        }
        return context.isCancelled();
    }

    private static ContainerView viewOf(Inventory inventory) {
        // A menu inventory is recognised only by its holder being a ContainerView.
        return inventory != null && inventory.getHolder() instanceof ContainerView ? (ContainerView) inventory.getHolder() : null;
    }

    private static final class MenuListener implements Listener {

        @EventHandler(priority = EventPriority.LOW)
        public void onClick(InventoryClickEvent event) {
            Inventory top = event.getView().getTopInventory();
            ContainerView view = viewOf(top);
            if (view == null) return;
            // A container recorded by track for this inventory takes precedence; otherwise the
            // view's own container handles the click.
            AbstractContainer container = OWNERS.getOrDefault(top, view.getContainer());
            // Raw slots from 0 to below the top inventory size belong to the menu. A click in the
            // player's own inventory starts cancelled only when the view asks for that.
            boolean inTop = event.getRawSlot() >= 0 && event.getRawSlot() < top.getSize();
            ClickViewContext context = new ClickViewContext(view, event, inTop || view.isCancelOnOtherInventoryClick());
            // A tap taken over by BedrockClicks is cancelled and skips normal dispatch; the chosen
            // click is replayed later through dispatch.
            if (BedrockClicks.intercept(container, context)) {
                event.setCancelled(true);
                return;
            }
            event.setCancelled(dispatch(container, context));
        }

        @EventHandler(priority = EventPriority.LOW)
        public void onDrag(InventoryDragEvent event) {
            Inventory top = event.getView().getTopInventory();
            ContainerView view = viewOf(top);
            if (view == null) return;
            // Raw slots below the top inventory size lie in the menu. A drag touching any of them
            // is cancelled.
            boolean touchesTop = event.getRawSlots().stream().anyMatch(slot -> slot < top.getSize());
            if (touchesTop || view.isCancelOnOtherInventoryClick()) event.setCancelled(true);
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            Inventory inventory = event.getInventory();
            ContainerView view = viewOf(inventory);
            // The owner entry is removed for every closed inventory, even one that is not a menu.
            AbstractContainer container = OWNERS.remove(inventory);
            if (view == null || container == null) return;
            // The view may already show a newer inventory. In that case the player's VIEWS entry
            // is kept, and the container forgets the view only if it is not the view's current
            // container.
            boolean current = view.getInventory() == inventory;
            // The two-argument remove leaves a newer view of the same player in place.
            if (current) VIEWS.remove(view.getViewer().getUniqueId(), view);
            if (current || container != view.getContainer()) container.forgetView(view);
            try {
                container.onClose(new CloseViewContext(view));
            } catch (RuntimeException e) {
                container.getPlugin().getLogger().error("Error while closing " + container.getClass().getSimpleName(), e);
            }
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            // A quit drops the player's view and cancels any pending capture, so its callback
            // never runs.
            VIEWS.remove(event.getPlayer().getUniqueId());
            Task capture = CAPTURES.remove(event.getPlayer().getUniqueId());
            if (capture != null) capture.cancel();
        }
    }
}
