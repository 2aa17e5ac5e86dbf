package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.MiniMessageCheck;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.RichTextConverter;
import com.norsavo.phoenixduels.sdk.utilities.Cache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Holds the items and click handlers for one render of a container view. Item slots match the
 * container size; handler slots have 36 more.
 */
@Getter
@AllArgsConstructor
public class RenderViewContext {

    private final AbstractContainer container;
    private final ContainerView containerView;
    private final ItemStack[] slots;
    private final Consumer<ClickViewContext>[] consumers;
    private boolean cancelled;

    /**
     * Create an inventory context for a container.
     *
     * @param container the target container.
     * @param containerView the target view.
     */
    public RenderViewContext(AbstractContainer container, ContainerView containerView) {
        this.container = container;
        this.containerView = containerView;
        int size = containerView.getContainerType().getSize();
        this.slots = new ItemStack[size];
        // Handler array is 36 longer than the item array (size 27 gives 63 entries). setSlot and
        // fillSlots never go past slots.length, so they leave the extra entries null.
        this.consumers = new Consumer[size + 36];
    }

    /**
     * Get the container type.
     *
     * @return the {@link ContainerType}
     */
    public ContainerType getContainerType() {
        return containerView.getContainerType();
    }

    /**
     * Retrieve the inventory title.
     *
     * @return inventory title.
     */
    public String getContainerTitle() {
        return containerView.getContainerTitle();
    }

    /**
     * Builds a new Inventory associated with the specified inventory view.
     *
     * @param view to associate with the new inventory.
     * @return a new inventory.
     */
    public Inventory prepareInventory(ContainerView view) throws InterruptedException, ExecutionException, TimeoutException {
        // The title goes through the hook registry on the calling thread, before any hop to the
        // main thread.
        String containerTitle = container.getPlugin().getHookRegistry().processText(containerView.getContainerTitle());
        int size = slots.length;

        // On the main thread the inventory is built directly. Blocking here on a task queued to
        // this same thread would never finish.
        if (Bukkit.isPrimaryThread())
            return createInventory(view, size, containerTitle);

        CompletableFuture<Inventory> future = new CompletableFuture<>();
        container.getPlugin().getScheduler().runSync(() -> {
            try {
                Inventory inv = createInventory(view, size, containerTitle);
                future.complete(inv);
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        });

        // Blocks the caller for up to 2 seconds. A slow main thread gives TimeoutException, and an
        // exception from createInventory comes back wrapped in ExecutionException.
        return future.get(2, TimeUnit.SECONDS);
    }

    private static Inventory createInventory(InventoryHolder holder, int size, String title) {
      // The component overload is only looked up when the title uses MiniMessage syntax. Plain
      // titles always take the legacy String overload.
      Method componentFactory = MiniMessageCheck.isSyntaxCompatible(title) ? findComponentInventoryFactory() : null;
      if (componentFactory == null)
         return Bukkit.createInventory(holder, size, RichTextConverter.toLegacyText(title));

      try {
         // The factory is a static method, so the receiver is null.
         return (Inventory) componentFactory.invoke(null, holder, size, RichTextConverter.deserialize(title));
      } catch (InvocationTargetException e) {
         // Runtime exceptions are rethrown unwrapped so callers see the original type. Checked
         // causes are wrapped in IllegalStateException along with the title.
         if (e.getCause() instanceof RuntimeException)
            throw (RuntimeException) e.getCause();

         throw new IllegalStateException("Could not create inventory titled \"" + title + "\"", e.getCause());
      } catch (IllegalAccessException e) {
         throw new IllegalStateException("Could not create inventory titled \"" + title + "\"", e);
      }
   }

   /**
    * Returns null when Adventure is unsupported or Bukkit has no createInventory taking a
    * Component. Either case makes createInventory fall back to legacy text. The lookup goes
    * through Cache.fetch under one fixed key.
    */
   private static Method findComponentInventoryFactory() {
      if (!RichTextConverter.isAdventureSupported())
         return null;

      return Cache.fetch("paper-inventory-component-title-factory", () -> {
         try {
            return Bukkit.class.getMethod("createInventory", InventoryHolder.class, int.class, Class.forName("net.kyori.adventure.text.Component"));
         } catch (NoSuchMethodException | ClassNotFoundException e) {
            return null;
         }
      });
   }

    /**
     * Sets an ItemStack at the specified slot.
     *
     * @param x the x position
     * @param y the y position
     * @param itemBuilder the item stack to show.
     * @param consumer the consumer to execute when the item is clicked.
     */
    public void setSlot(int x, int y, ItemBuilder itemBuilder, Consumer<ClickViewContext> consumer) {
        setSlot(InventoryUtil.getPositionRaw(x, y), itemBuilder.build(), consumer);
    }

    /**
     * Sets an ItemStack at the specified slot.
     *
     * @param x the x position
     * @param y the y position
     * @param itemStack the item stack to show.
     * @param consumer the consumer to execute when the item is clicked.
     */
    public void setSlot(int x, int y, ItemStack itemStack, Consumer<ClickViewContext> consumer) {
        setSlot(InventoryUtil.getPositionRaw(x, y), itemStack, consumer);
    }

    /**
     * Sets an ItemStack at the specified slot.
     *
     * @param x the x position
     * @param y the y position
     * @param itemBuilder the item stack to show.
     */
    public void setSlot(int x, int y, ItemBuilder itemBuilder) {
        setSlot(InventoryUtil.getPositionRaw(x, y), itemBuilder.build(), null);
    }

    /**
     * Sets an ItemStack at the specified slot.
     *
     * @param x the x position
     * @param y the y position
     * @param itemStack the item stack to show.
     */
    public void setSlot(int x, int y, ItemStack itemStack) {
        setSlot(InventoryUtil.getPositionRaw(x, y), itemStack, null);
    }

    /**
     * Sets an ItemStack at the specified slot.
     *
     * @param slot the position.
     * @param itemBuilder the item stack to show.
     * @param consumer the consumer to execute when the item is clicked.
     */
    public void setSlot(int slot, ItemBuilder itemBuilder, Consumer<ClickViewContext> consumer) {
        setSlot(slot, itemBuilder.build(), consumer);
    }

    /**
     * Sets an ItemStack at the specified slot.
     *
     * @param slot the position.
     * @param itemStack the item stack to show.
     */
    public void setSlot(int slot, ItemStack itemStack) {
        setSlot(slot, itemStack, null);
    }

    /**
     * Sets an ItemStack at the specified slot.
     *
     * @param slot the position.
     * @param itemBuilder the item stack to show.
     */
    public void setSlot(int slot, ItemBuilder itemBuilder) {
        setSlot(slot, itemBuilder, null);
    }

    /**
     * Sets an ItemStack at the specified slot.
     *
     * @param slot the position.
     * @param itemStack the item stack to show.
     * @param consumer the consumer to execute when the item is clicked.
     */
    public void setSlot(int slot, ItemStack itemStack, Consumer<ClickViewContext> consumer) {
        // Slots outside the container are ignored silently, with no exception.
        if (slot < 0 || slot >= consumers.length || slot >= slots.length)
            return;
        // A null or AIR item does nothing. It neither clears the slot nor replaces its handler.
        if (itemStack == null || itemStack.getType().equals(Material.AIR))
            return;

        this.consumers[slot] = consumer;
        // Stores the item returned by BedrockClicks.relabel for this viewer, not the argument
        // itself.
        this.slots[slot] = BedrockClicks.relabel(containerView.getViewer(), containerView, slot, itemStack);
    }

    /**
     * Sets the empty slots with the specified item stack. This method only works if exists free space in the inventory.
     *
     * @param itemBuilder the item stack to show.
     */
    public void fillSlots(ItemBuilder itemBuilder) {
        fillSlots(itemBuilder.build(), null);
    }

    /**
     * Sets the empty slots with the specified item stack. This method only works if exists free space in the inventory.
     *
     * @param itemBuilder the item stack to show.
     * @param consumer the consumer to execute when the item is clicked.
     */
    public void fillSlots(ItemBuilder itemBuilder, Consumer<ClickViewContext> consumer) {
        fillSlots(itemBuilder.build(), consumer);
    }

    /**
     * Sets the empty slots with the specified item stack. This method only works if exists free space in the inventory.
     *
     * @param itemStack the item stack to show.
     */
    public void fillSlots(ItemStack itemStack) {
        fillSlots(itemStack, null);
    }

    /**
     * Sets the empty slots with the specified item stack. This method only works if exists free space in the inventory.
     *
     * @param itemStack the item stack to show.
     * @param consumer the consumer to execute when the item is clicked.
     */
    public void fillSlots(ItemStack itemStack, Consumer<ClickViewContext> consumer) {
        // Only slots still null are filled, so call this after the setSlot calls or it will take
        // their places. Items are stored as given, without relabel.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null)
                continue;

            consumers[i] = consumer;
            slots[i] = itemStack;
        }
    }

    /**
     * @return the player that open the inventory.
     */
    public Player getViewer() {
        return containerView.getViewer();
    }

    /**
     * @return the plugin associated with the inventory.
     */
    public ServerPlugin getPlugin() {
        return containerView.getPlugin();
    }
}
