// Stand-in for CraftBukkit's CraftInventoryView (v1_8_R3): a top inventory over a player's own. Its harness
// methods click(...) and drag(...) play a player's click or drag as the server does: they fire the
// InventoryClickEvent / InventoryDragEvent and, unless a listener cancels it, carry out the move on the state the
// listeners left (pick up, put down, swap, shift-move, drop, collect).
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryView extends InventoryView {

    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;

    public CraftInventoryView(HumanEntity player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        // Returns the top inventory's type as it is, whereas CraftBukkit's view reports CREATIVE
        // instead of CRAFTING when the viewing player is in creative mode.
        return top.getType();
    }

    /** Harness: the player clicks raw slot {@code rawSlot} ({@link #OUTSIDE} for outside the window). */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        InventoryClickEvent event = new InventoryClickEvent(this, getSlotType(rawSlot), rawSlot, click, action(rawSlot, click));
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) apply(rawSlot, click);
        return event;
    }

    /** What the click would do on the current state, as CraftBukkit works it out for the event. */
    private InventoryAction action(int rawSlot, ClickType click) {
        ItemStack cursor = getCursor();
        boolean hasCursor = !empty(cursor);
        if (rawSlot == OUTSIDE) {
            if (click == ClickType.LEFT || click == ClickType.WINDOW_BORDER_LEFT) return hasCursor ? InventoryAction.DROP_ALL_CURSOR : InventoryAction.NOTHING;
            if (click == ClickType.RIGHT || click == ClickType.WINDOW_BORDER_RIGHT) return hasCursor ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.NOTHING;
            return InventoryAction.NOTHING;
        }
        ItemStack clicked = getItem(rawSlot);
        boolean hasClicked = !empty(clicked);
        switch (click) {
            case LEFT:
            case RIGHT:
                boolean left = click == ClickType.LEFT;
                if (!hasClicked) return hasCursor ? left ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE : InventoryAction.NOTHING;
                if (!hasCursor) return left ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
                if (clicked.isSimilar(cursor)) {
                    int toPlace = Math.min(left ? cursor.getAmount() : 1, limit(rawSlot, clicked) - clicked.getAmount());
                    if (toPlace == 1) return InventoryAction.PLACE_ONE;
                    if (toPlace == cursor.getAmount()) return InventoryAction.PLACE_ALL;
                    return toPlace > 0 ? InventoryAction.PLACE_SOME : InventoryAction.NOTHING;
                }
                return cursor.getAmount() <= inventoryOf(rawSlot).getMaxStackSize() ? InventoryAction.SWAP_WITH_CURSOR : InventoryAction.NOTHING;
            case SHIFT_LEFT:
            case SHIFT_RIGHT:
                return hasClicked ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
            case DROP:
                return hasClicked ? InventoryAction.DROP_ONE_SLOT : InventoryAction.NOTHING;
            case CONTROL_DROP:
                return hasClicked ? InventoryAction.DROP_ALL_SLOT : InventoryAction.NOTHING;
            case DOUBLE_CLICK:
                return hasCursor ? InventoryAction.COLLECT_TO_CURSOR : InventoryAction.NOTHING;
            // NUMBER_KEY and the other click types not handled above land here as UNKNOWN, and
            // apply() then moves nothing; on a server, a number-key click becomes HOTBAR_SWAP or
            // HOTBAR_MOVE_AND_READD and swaps with the hotbar.
            default:
                return InventoryAction.UNKNOWN;
        }
    }

    private void apply(int rawSlot, ClickType click) {
        InventoryAction action = action(rawSlot, click);
        ItemStack cursor = getCursor();
        ItemStack clicked = rawSlot == OUTSIDE ? null : getItem(rawSlot);
        switch (action) {
            case PICKUP_ALL:
                setCursor(clicked);
                setItem(rawSlot, null);
                break;
            case PICKUP_HALF:
                ItemStack half = clicked.clone();
                half.setAmount((clicked.getAmount() + 1) / 2);
                setCursor(half);
                setItem(rawSlot, withAmount(clicked, clicked.getAmount() - half.getAmount()));
                break;
            case PLACE_ALL:
            case PLACE_SOME:
            case PLACE_ONE:
                int have = empty(clicked) ? 0 : clicked.getAmount();
                int n = Math.min(action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount(), limit(rawSlot, cursor) - have);
                setItem(rawSlot, withAmount(cursor, have + n));
                setCursor(withAmount(cursor, cursor.getAmount() - n));
                break;
            case SWAP_WITH_CURSOR:
                ItemStack held = cursor.clone();
                setCursor(clicked);
                setItem(rawSlot, held);
                break;
            case DROP_ALL_CURSOR:
                drop(cursor.clone());
                setCursor(null);
                break;
            case DROP_ONE_CURSOR:
                drop(withAmount(cursor, 1));
                setCursor(withAmount(cursor, cursor.getAmount() - 1));
                break;
            case DROP_ALL_SLOT:
                drop(clicked.clone());
                setItem(rawSlot, null);
                break;
            case DROP_ONE_SLOT:
                drop(withAmount(clicked, 1));
                setItem(rawSlot, withAmount(clicked, clicked.getAmount() - 1));
                break;
            case MOVE_TO_OTHER_INVENTORY:
                moveToOther(rawSlot, clicked);
                break;
            case COLLECT_TO_CURSOR:
                collect(cursor.clone());
                break;
            default:
                break;
        }
    }

    /** Shift-click: top to the player's inventory, the player's inventory to the top, or (in the player's own
     *  view) between hotbar and storage. What does not fit stays in the slot. */
    private void moveToOther(int rawSlot, ItemStack clicked) {
        ItemStack moving = clicked.clone();
        int left;
        if (rawSlot < top.getSize()) {
            left = merge(bottom, moving, 0, bottom.getSize());
        } else if (getType() == InventoryType.CRAFTING || getType() == InventoryType.CREATIVE) {
            int slot = convertSlot(rawSlot);
            if (slot >= 36) return;
            left = slot < 9 ? merge(bottom, moving, 9, 36) : merge(bottom, moving, 0, 9);
        } else {
            left = merge(top, moving, 0, top.getSize());
        }
        setItem(rawSlot, withAmount(clicked, left));
    }

    /** Puts the stack into slots [from, to) of the inventory, onto similar stacks first; returns what is left. */
    private static int merge(Inventory inventory, ItemStack stack, int from, int to) {
        int left = stack.getAmount();
        int limit = Math.min(stack.getMaxStackSize(), inventory.getMaxStackSize());
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = from; i < to && left > 0; i++) {
                ItemStack slot = inventory.getItem(i);
                if (pass == 0 ? empty(slot) || !slot.isSimilar(stack) : !empty(slot)) continue;
                int have = pass == 0 ? slot.getAmount() : 0;
                int n = Math.min(left, limit - have);
                if (n <= 0) continue;
                inventory.setItem(i, withAmount(stack, have + n));
                left -= n;
            }
        }
        return left;
    }

    /** Double click: gathers similar stacks from the view onto the cursor, up to a full stack. */
    private void collect(ItemStack cursor) {
        int raws = top.getSize() + (bottom instanceof PlayerInventory ? 36 : bottom.getSize())
                + (getType() == InventoryType.CRAFTING ? 4 : 0);
        for (int raw = 0; raw < raws && cursor.getAmount() < cursor.getMaxStackSize(); raw++) {
            ItemStack slot = getItem(raw);
            if (empty(slot) || !slot.isSimilar(cursor) || getSlotType(raw) == SlotType.ARMOR) continue;
            int n = Math.min(slot.getAmount(), cursor.getMaxStackSize() - cursor.getAmount());
            cursor.setAmount(cursor.getAmount() + n);
            setItem(raw, withAmount(slot, slot.getAmount() - n));
        }
        setCursor(cursor);
    }

    private void drop(ItemStack item) {
        if (!empty(item)) player.getWorld().dropItemNaturally(player.getLocation(), item);
    }

    private Inventory inventoryOf(int rawSlot) {
        return rawSlot < top.getSize() ? top : bottom;
    }

    private int limit(int rawSlot, ItemStack item) {
        return Math.min(item.getMaxStackSize(), inventoryOf(rawSlot).getMaxStackSize());
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        if (amount <= 0) return null;
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    private static List<Integer> toList(int[] values) {
        List<Integer> list = new ArrayList<>();
        for (int value : values) list.add(value);
        return list;
    }
}
