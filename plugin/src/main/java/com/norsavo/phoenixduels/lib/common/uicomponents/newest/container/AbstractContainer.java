package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

/**
 * A menu. Opening it for a player makes a view (or reuses one), prepares it, lets onOpen set
 * title and size, renders it into a RenderViewContext and shows the inventory, always on the main
 * thread. The views it has open are kept for updateViews.
 */
public abstract class AbstractContainer {

    protected ServerPlugin plugin;
    private final Set<ContainerView> openViews = ConcurrentHashMap.newKeySet();

    protected AbstractContainer(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public ServerPlugin getPlugin() {
        return plugin;
    }

    /**
     * Opens this container for the player in a new view.
     */
    public void open(Player viewer) {
        open(new ContainerView(this, viewer));
    }

    /**
     * Opens this container in the given view, which keeps its persistent metadata (it may come
     * from another container).
     */
    public void open(ContainerView view) {
        if (!Bukkit.isPrimaryThread()) {
            getPlugin().getScheduler().runSync(() -> open(view));
            return;
        }
        if (!view.getViewer().isOnline()) return;
        view.setContainer(this);
        prepare(view);
        OpenViewContext context = new OpenViewContext(view);
        onOpen(context);
        if (context.isCancelled()) return;
        if (BedrockClicks.isBedrock(view.getViewer()) && openForm(view)) return;
        show(view, render(view));
    }

    /**
     * Renders the view again, in place while it is open; a view whose player has no inventory
     * open is shown again, and one whose player went to another inventory is left alone.
     */
    public void updateView(ContainerView view) {
        if (!Bukkit.isPrimaryThread()) {
            getPlugin().getScheduler().runSync(() -> updateView(view));
            return;
        }
        Player viewer = view.getViewer();
        if (!viewer.isOnline()) return;
        Inventory top = viewer.getOpenInventory().getTopInventory();
        boolean open = top != null && top == view.getInventory();
        if (!open && top != null && top.getType() != InventoryType.CRAFTING && top.getType() != InventoryType.CREATIVE) return;
        RenderViewContext context = render(view);
        if (open && top.getSize() == context.getSlots().length) top.setContents(context.getSlots());
        else show(view, context);
    }

    /**
     * Renders the view the player has open, if it belongs to this container.
     */
    public void updateView(Player viewer) {
        ContainerView view = UiComponents.getPlayerView(viewer.getUniqueId());
        if (view != null && view.getContainer() == this) updateView(view);
    }

    /**
     * Renders every view of this container that is open.
     */
    public void updateViews() {
        for (ContainerView view : new ArrayList<>(openViews)) updateView(view);
    }

    /**
     * Called by the framework when the inventory of one of its views closed for good.
     */
    public void forgetView(ContainerView view) {
        openViews.remove(view);
    }

    protected RenderViewContext render(ContainerView view) {
        RenderViewContext context = new RenderViewContext(this, view);
        BedrockClicks.reset(view);
        onRender(context);
        view.setLastRender(context);
        return context;
    }

    private void show(ContainerView view, RenderViewContext context) {
        Inventory inventory;
        try {
            inventory = context.prepareInventory(view);
        } catch (Exception e) {
            throw new IllegalStateException("Could not build the inventory of " + getClass().getSimpleName(), e);
        }
        inventory.setContents(context.getSlots());
        view.setInventory(inventory);
        UiComponents.track(inventory, this);
        if (view.getViewer().openInventory(inventory) == null) {
            UiComponents.untrack(inventory);
            return;
        }
        openViews.add(view);
        UiComponents.setPlayerView(view);
    }

    /**
     * Called first on every open, before onOpen.
     */
    protected void prepare(ContainerView view) {
    }

    public abstract void onOpen(OpenViewContext context);

    public abstract void onRender(RenderViewContext context);

    public void onClick(ClickViewContext context) {
    }

    public void onClose(CloseViewContext context) {
    }

    /**
     * Shows a Bedrock player a form instead of the chest; true when a form was sent.
     */
    protected boolean openForm(ContainerView view) {
        return false;
    }
}
