/*
 * Bundles the alignment of a paged list with its two page controls. The constructors that take
 * slots, as SlotCompound or int, build arrow controls with the default names and lore. The
 * constructor that takes controls directly leaves either one free to be null, and the no-argument
 * one sets no controls at all.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * How a paged list lays out its pages: the alignment of the entries and the previous and next
 * page controls (none when null).
 */
@Getter
public class PagingData {

    private final PaginationSettings.ItemsAlign align;
    private final PaginationController previous;
    private final PaginationController next;

    public PagingData() {
        // The cast picks the controller constructor; two bare nulls would match both the
        // controller and the SlotCompound constructor.
        this(PaginationSettings.ItemsAlign.LEFT, (PaginationController) null, null);
    }

    public PagingData(PaginationSettings.ItemsAlign align, PaginationController previous, PaginationController next) {
        // A null alignment falls back to LEFT, so getAlign never returns null.
        this.align = align == null ? PaginationSettings.ItemsAlign.LEFT : align;
        this.previous = previous;
        this.next = next;
    }

    public PagingData(PaginationSettings.ItemsAlign align, SlotCompound previousSlot, SlotCompound nextSlot) {
        this(align, PaginationController.arrow(previousSlot, "&aPrevious Page"), PaginationController.arrow(nextSlot, "&aNext Page"));
    }

    public PagingData(PaginationSettings.ItemsAlign align, int previousSlot, int nextSlot) {
        // Each int is wrapped in a SlotCompound, then arrows are built as in the constructor
        // above.
        this(align, new SlotCompound(previousSlot), new SlotCompound(nextSlot));
    }

    /**
     * A page control; "%page%" in its name and lore becomes the number of the page it leads to.
     */
    @Getter
    @AllArgsConstructor
    public static class PaginationController {
        private final SlotCompound slot;
        private final ComplexMaterial material;
        private final int customModelData;
        private final String itemModel;
        private final String displayName;
        private final List<String> lore;

        /**
         * Builds an ARROW control with custom model data 0, an empty item model and the one-line
         * "&7Page %page%" lore; only the slot and name vary.
         */
        static PaginationController arrow(SlotCompound slot, String name) {
            return new PaginationController(slot, new ComplexMaterial(XMaterial.ARROW), 0, "", name,
                    Collections.singletonList("&7Page %page%"));
        }
    }
}
