/*
 * Feeds PaginatedList from a supplier function: onPreRender copies the supplier's entries for the
 * view into cachedItems, and onPrepareItems and countMaxItems then read only that copy, so paging
 * for one render works on one fixed snapshot. When an add item is set, it counts as one extra
 * entry after the last one, and PaginatedList places it in the next free position, on a new page
 * if the last page is full. Rendering and clicks of entries go to the optional callbacks set
 * through the chained setters.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * A paged list over the entries a function gives for the view, fetched again on every render,
 * with an optional "add" item in the slot after the last entry.
 */
public class SimplePaginatedList<T> extends PaginatedList<T> {

    private final Function<ContainerView, List<T>> itemsSupplier;
    /**
     * Starts empty, so before the first onPreRender the list has no entries of its own.
     */
    private List<T> cachedItems = new ArrayList<>();
    private ItemRenderer<T> onItemRender;
    private ItemClickHandler<T> onItemClick;
    private Function<RenderViewContext, VirtualItem> addItem;

    public SimplePaginatedList(SlotCompound slots, PagingData paging, Function<ContainerView, List<T>> itemsSupplier) {
        super(slots, paging);
        this.itemsSupplier = itemsSupplier;
    }

    @FunctionalInterface
    public interface ItemRenderer<T> {
        void render(RenderViewContext context, int index, VirtualItem display, T item);
    }

    @FunctionalInterface
    public interface ItemClickHandler<T> {
        void click(ClickViewContext context, int index, T item);
    }

    /** Fetches the entries for this render. */
    @Override
    public void onPreRender(RenderViewContext context) {
        List<T> items = itemsSupplier.apply(context.getContainerView());
        // A null result counts as no entries, and the copy keeps the indices of this render steady
        // even if the supplier's list changes later.
        cachedItems = items == null ? Collections.emptyList() : new ArrayList<>(items);
    }

    public List<T> getCachedItems() {
        return cachedItems;
    }

    @Override
    public List<T> onPrepareItems(RenderViewContext context, int startIndex, int endIndex) {
        // Both bounds are clamped to the snapshot: with 5 entries and a page asking for 9 to 18,
        // from and to are both 5, which gives an empty list instead of an exception.
        int from = Math.min(Math.max(0, startIndex), cachedItems.size());
        return cachedItems.subList(from, Math.max(from, Math.min(endIndex, cachedItems.size())));
    }

    @Override
    public int countMaxItems() {
        // The add item adds one to the total so that pages are counted with it: 9 entries in 9
        // slots plus the add item make 10 entries and two pages, and the add item takes the first
        // position of page 2.
        return cachedItems.size() + (addItem != null ? 1 : 0);
    }

    @Override
    protected int countExtraItems(RenderViewContext context) {
        // Must match the one counted in countMaxItems, or PaginatedList would place the add item
        // at the wrong index.
        return addItem != null ? 1 : 0;
    }

    @Override
    protected void onRenderExtraItem(RenderViewContext context, int extraIndex, int slot) {
        VirtualItem item = onPrepareAddItem(context);
        // A null result draws nothing there, and the fallback item is not used for this slot
        // either.
        if (item != null) item.withSlot(slot).render(context);
    }

    /** The "add" item to draw, or null; an air item draws nothing. */
    public VirtualItem onPrepareAddItem(RenderViewContext context) {
        return addItem == null ? null : addItem.apply(context);
    }

    @Override
    public void onRenderItem(RenderViewContext context, int index, VirtualItem item, T value) {
        if (onItemRender != null) onItemRender.render(context, index, item, value);
    }

    @Override
    public void onItemClick(ClickViewContext context, int index, T value) {
        if (onItemClick != null) onItemClick.click(context, index, value);
    }

    public SimplePaginatedList<T> setOnItemRender(ItemRenderer<T> onItemRender) {
        this.onItemRender = onItemRender;
        return this;
    }

    public SimplePaginatedList<T> setOnItemClick(ItemClickHandler<T> onItemClick) {
        this.onItemClick = onItemClick;
        return this;
    }

    public SimplePaginatedList<T> setAddItemSlot(VirtualItem item) {
        this.addItem = context -> item;
        return this;
    }

    public SimplePaginatedList<T> setAddItemSlot(Function<RenderViewContext, VirtualItem> item) {
        this.addItem = item;
        return this;
    }
}
