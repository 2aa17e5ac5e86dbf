package com.norsavo.phoenixduels.lib.common.utils.configuration.objects;

import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;

/**
 * An ordered set of raw inventory slots (row by row, 0 is the top left). A slot below 0 stands for
 * "nowhere": new SlotCompound(-1) disables an item. In files it is a number, a list, or text such
 * as "10-16, 19-25".
 */
@EqualsAndHashCode
public class SlotCompound implements Iterable<Integer> {

    private final Set<Integer> slots = new LinkedHashSet<>();

    public SlotCompound() {
    }

    public SlotCompound(int slot) {
        slots.add(slot);
    }

    /**
     * Every slot from one to the other, both included.
     */
    public SlotCompound(int from, int to) {
        for (int slot = Math.min(from, to); slot <= Math.max(from, to); slot++) slots.add(slot);
    }

    public SlotCompound(List<Integer> slots) {
        this.slots.addAll(slots);
    }

    /**
     * The slot at column x (1-9) of row y (from 1).
     */
    public static SlotCompound from(int x, int y) {
        return new SlotCompound(InventoryUtil.getPositionRaw(x, y));
    }

    /**
     * A block of rows x columns slots whose top left is firstSlot: fromGrid(10, 3, 7) gives 10-16,
     * 19-25 and 28-34.
     */
    public static SlotCompound fromGrid(int firstSlot, int rows, int columns) {
        SlotCompound compound = new SlotCompound();
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < columns; column++) compound.slots.add(firstSlot + row * 9 + column);
        return compound;
    }

    /**
     * The rectangle between the two corners (column, row), both included.
     */
    public static SlotCompound fromRange(int x1, int y1, int x2, int y2) {
        return fromGrid(InventoryUtil.getPositionRaw(Math.min(x1, x2), Math.min(y1, y2)),
                Math.abs(y2 - y1) + 1, Math.abs(x2 - x1) + 1);
    }

    /**
     * Reads the text form: numbers and "from-to" ranges separated by commas.
     */
    public static SlotCompound parse(String text) {
        SlotCompound compound = new SlotCompound();
        for (String part : text.split(",")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) continue;
            int dash = trimmed.indexOf('-', 1);
            if (dash == -1) compound.slots.add(Integer.parseInt(trimmed));
            else compound.slots.addAll(new SlotCompound(Integer.parseInt(trimmed.substring(0, dash).trim()),
                    Integer.parseInt(trimmed.substring(dash + 1).trim())).slots);
        }
        return compound;
    }

    /**
     * A new compound holding these slots and then the other's.
     */
    public SlotCompound with(SlotCompound other) {
        SlotCompound compound = new SlotCompound(getSlots());
        compound.slots.addAll(other.slots);
        return compound;
    }

    /**
     * The first slot, or -1 when there is none.
     */
    public int getFirst() {
        return slots.isEmpty() ? -1 : slots.iterator().next();
    }

    public int length() {
        return slots.size();
    }

    public boolean contains(int slot) {
        return slots.contains(slot);
    }

    public List<Integer> getSlots() {
        return new ArrayList<>(slots);
    }

    @Override
    public Iterator<Integer> iterator() {
        return Collections.unmodifiableSet(slots).iterator();
    }

    /**
     * The text form that parse reads, with runs written as ranges: "10-16, 19-25".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        List<Integer> list = getSlots();
        for (int i = 0; i < list.size(); i++) {
            int start = list.get(i);
            while (i + 1 < list.size() && list.get(i + 1) == list.get(i) + 1) i++;
            if (builder.length() > 0) builder.append(", ");
            builder.append(start == list.get(i) ? String.valueOf(start) : start + "-" + list.get(i));
        }
        return builder.toString();
    }
}
