/* Stand-in for CraftBukkit's CraftHumanEntity: name, player inventory, item on the cursor, the open inventory view
   (InventoryOpenEvent / InventoryCloseEvent), game mode and permissions (PermissibleBase, by op state). */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.Set;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public abstract class CraftHumanEntity extends CraftLivingEntity implements HumanEntity {
    private final String name;
    private final CraftInventoryPlayer inventory;
    private final PermissibleBase perm = new PermissibleBase(this);
    private InventoryView openView, craftingView;
    private GameMode mode = GameMode.SURVIVAL;
    private boolean op;

    protected CraftHumanEntity(CraftServer server, UUID uniqueId, String name, Location location) {
        super(server, uniqueId, location);
        this.name = name;
        this.inventory = new CraftInventoryPlayer(this);
    }

    @Override public String getName() { return name; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public ItemStack getItemInHand() { return inventory.getItemInHand(); }
    @Override public void setItemInHand(ItemStack item) { inventory.setItemInHand(item); }
    @Override public ItemStack getItemOnCursor() { return inventory.getCarried(); }
    @Override public void setItemOnCursor(ItemStack item) { inventory.setCarried(item); }
    @Override public double getWidth() { return 0.6; }
    @Override public double getHeight() { return 1.8; }
    @Override public double getEyeHeight() { return 1.62; }

    /** The open view; with none open, the player's own inventory and crafting grid, as a client shows them. */
    @Override
    public InventoryView getOpenInventory() {
        if (openView != null) return openView;
        if (craftingView == null) craftingView = new CraftInventoryView(this, new CraftInventory(this, InventoryType.CRAFTING, 5, "Crafting"), inventory);
        return craftingView;
    }

    /** Closes the open view first, then fires InventoryOpenEvent; a cancelled open leaves nothing open and returns null. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (inventory == null) throw new IllegalArgumentException("Inventory cannot be null");
        closeInventory();
        InventoryView view = new CraftInventoryView(this, inventory, this.inventory);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        return view;
    }

    /** Fires InventoryCloseEvent for the open view; the item on the cursor is then dropped, as a 1.8 server does. */
    @Override
    public void closeInventory() {
        if (openView == null) return;
        callEvent(new InventoryCloseEvent(openView));
        openView = null;
        ItemStack carried = inventory.getCarried();
        if (carried != null && carried.getType() != Material.AIR) {
            inventory.setCarried(null);
            dropFromInventory(carried);
        }
    }

    /** A stack leaving the inventory: it lands in the world in front of this human. */
    protected void dropFromInventory(ItemStack stack) { spawnDrop(stack); }

    protected CraftItem spawnDrop(ItemStack stack) {
        // Fires no PlayerDropItemEvent and throws the item straight along the look direction,
        // without the random spread the game gives a dropped item.
        CraftItem item = (CraftItem) getWorld().dropItem(getEyeLocation().subtract(0, 0.3, 0), stack);
        item.setPickupDelay(40);
        item.setVelocity(getLocation().getDirection().multiply(0.3));
        return item;
    }

    @Override public GameMode getGameMode() { return mode; }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) throw new IllegalArgumentException("Mode cannot be null");
        this.mode = mode;
    }

    @Override
    protected boolean holdsTotem(boolean use) {
        ItemStack hand = getItemInHand();
        // Only the main hand is searched; the game also checks the off hand for a totem.
        if (hand == null || hand.getType() != Material.TOTEM_OF_UNDYING) return false;
        if (use) {
            hand.setAmount(hand.getAmount() - 1);
            setItemInHand(hand.getAmount() > 0 ? hand : null);
        }
        return true;
    }

    @Override
    protected boolean wearsElytra() {
        ItemStack chest = inventory.getChestplate();
        return chest != null && chest.getType() == Material.ELYTRA;
    }

    /** Creative and spectator players take damage only from the void. */
    @Override
    protected boolean canBeHurtBy(DamageCause cause) {
        return (mode != GameMode.CREATIVE && mode != GameMode.SPECTATOR) || cause == DamageCause.VOID;
    }

    @Override public boolean isOp() { return op; }

    @Override
    public void setOp(boolean value) {
        op = value;
        perm.recalculatePermissions();
    }

    @Override public boolean isPermissionSet(String name) { return perm.isPermissionSet(name); }
    @Override public boolean isPermissionSet(Permission perm) { return this.perm.isPermissionSet(perm); }
    @Override public boolean hasPermission(String name) { return perm.hasPermission(name); }
    @Override public boolean hasPermission(Permission perm) { return this.perm.hasPermission(perm); }
    @Override public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) { return perm.addAttachment(plugin, name, value); }
    @Override public PermissionAttachment addAttachment(Plugin plugin) { return perm.addAttachment(plugin); }
    @Override public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) { return perm.addAttachment(plugin, name, value, ticks); }
    @Override public PermissionAttachment addAttachment(Plugin plugin, int ticks) { return perm.addAttachment(plugin, ticks); }
    @Override public void removeAttachment(PermissionAttachment attachment) { perm.removeAttachment(attachment); }
    @Override public void recalculatePermissions() { perm.recalculatePermissions(); }
    @Override public Set<PermissionAttachmentInfo> getEffectivePermissions() { return perm.getEffectivePermissions(); }
}
