package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A list shown a page at a time in its slots. Each entry gets a VirtualItem already placed in its
 * slot, filled by onRenderItem, whose click goes to onItemClick; unused slots show the fallback
 * item; the page controls of the PagingData appear when there is a page before or after. The
 * page is kept in the view, under "components.page.&lt;id&gt;".
 */
public abstract class PaginatedList<T> extends ClickableComponent<T> {

    private final PagingData paging;
    private Function<RenderViewContext, VirtualItem> fallbackItem;

    protected PaginatedList(SlotCompound slots, PagingData paging) {
        super(slots, new ComponentData());
        this.paging = paging == null ? new PagingData() : paging;
    }

    /** The entries from startIndex (included) to endIndex (excluded), or fewer at the end. */
    public abstract List<T> onPrepareItems(RenderViewContext context, int startIndex, int endIndex);

    /** How many entries the list has in all. */
    public abstract int countMaxItems();

    public abstract void onRenderItem(RenderViewContext context, int index, VirtualItem item, T value);

    public void onItemClick(ClickViewContext context, int index, T value) {
    }

    /** Entries drawn after the list's own ones (an "add" item, for example); counted by countMaxItems. */
    protected int countExtraItems(RenderViewContext context) {
        return 0;
    }

    /** Draws the extra entry with that number (from 0) into the slot. */
    protected void onRenderExtraItem(RenderViewContext context, int extraIndex, int slot) {
    }

    public void setFallbackItem(VirtualItem item) {
        this.fallbackItem = context -> item;
    }

    public void setFallbackItem(Function<RenderViewContext, VirtualItem> fallbackItem) {
        this.fallbackItem = fallbackItem;
    }

    private String pageKey() {
        return "components.page." + (id != null ? id : getClass().getName() + "@" + getSlot());
    }

    /** The page the view shows, from 0. */
    public int getPage(ContainerView view) {
        Integer page = view.getMetadataOrNull(pageKey(), Integer.class);
        return page == null ? 0 : page;
    }

    public void setPage(ContainerView view, int page) {
        view.setMetadata(pageKey(), Math.max(0, page), true);
    }

    @Override
    public void onRender(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        List<Integer> slots = getSlot().getSlots();
        int perPage = slots.size();
        if (perPage == 0) return;
        int page = getPage(view);
        List<T> items = onPrepareItems(context, page * perPage, (page + 1) * perPage);
        int extras = countExtraItems(context);
        int pages = Math.max(1, (countMaxItems() + perPage - 1) / perPage);
        if (page >= pages) {
            page = pages - 1;
            setPage(view, page);
            items = onPrepareItems(context, page * perPage, (page + 1) * perPage);
        }
        int start = page * perPage;
        int total = countMaxItems();
        int onPage = Math.max(items.size(), Math.min(perPage, total - start));
        List<Integer> positions = align(slots, onPage);
        for (int slot : slots) {
            if (fallbackItem == null || positions.contains(slot)) continue;
            VirtualItem fallback = fallbackItem.apply(context);
            if (fallback != null) fallback.withSlot(slot).render(context);
        }
        for (int i = 0; i < items.size(); i++) {
            int index = start + i;
            T value = items.get(i);
            VirtualItem item = new VirtualItem().withSlot(positions.get(i)).whenClick(click -> onItemClick(click, index, value));
            onRenderItem(context, index, item, value);
            item.render(context);
        }
        int firstExtra = total - extras;
        for (int i = items.size(); i < onPage; i++) {
            int extra = start + i - firstExtra;
            if (extra >= 0 && extra < extras) onRenderExtraItem(context, extra, positions.get(i));
        }
        renderControl(context, paging.getPrevious(), page > 0, page - 1);
        renderControl(context, paging.getNext(), page < pages - 1, page + 1);
    }

    private void renderControl(RenderViewContext context, PagingData.PaginationController controller, boolean shown, int target) {
        if (controller == null || !shown || controller.getSlot() == null) return;
        String number = String.valueOf(target + 1);
        List<String> lore = new ArrayList<>();
        if (controller.getLore() != null) for (String line : controller.getLore()) lore.add(line.replace("%page%", number));
        VirtualItem.from(controller.getMaterial())
                .withCustomModelData(controller.getCustomModelData())
                .withDisplayName(controller.getDisplayName() == null ? null : controller.getDisplayName().replace("%page%", number))
                .withLore(lore)
                .withSlots(controller.getSlot())
                .whenClick(click -> {
                    setPage(click.getContainerView(), target);
                    click.getContainerView().updateView();
                })
                .render(context);
    }

    /**
     * The slots of the first count entries: in order (LEFT), or with the entries of a row that is
     * not full moved to its middle (CENTER) or its end (RIGHT).
     */
    private List<Integer> align(List<Integer> slots, int count) {
        List<Integer> positions = new ArrayList<>();
        if (paging.getAlign() == PaginationSettings.ItemsAlign.LEFT) {
            for (int i = 0; i < count && i < slots.size(); i++) positions.add(slots.get(i));
            return positions;
        }
        Map<Integer, List<Integer>> rows = new LinkedHashMap<>();
        for (int slot : slots) rows.computeIfAbsent(slot / 9, row -> new ArrayList<>()).add(slot);
        int left = count;
        for (List<Integer> row : rows.values()) {
            int used = Math.min(left, row.size());
            int offset = used == row.size() ? 0 : paging.getAlign() == PaginationSettings.ItemsAlign.CENTER ? (row.size() - used) / 2 : row.size() - used;
            for (int i = 0; i < used; i++) positions.add(row.get(offset + i));
            left -= used;
        }
        return positions;
    }
}
