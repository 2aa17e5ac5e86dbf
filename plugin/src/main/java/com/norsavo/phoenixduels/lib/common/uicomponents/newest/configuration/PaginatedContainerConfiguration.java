/*
 * Describes a menu whose configuration adds a pagination section to the ordinary container
 * settings: how the paged entries align, which slots they use, the item that fills unused slots,
 * and the previous and next page buttons. Every field is marked as a configuration field and
 * starts with a default, so a new instance already holds a complete pagination section before any
 * file is read.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Collections;

import lombok.Getter;
import lombok.Setter;

/**
 * A menu file with a paged list.
 * <pre>
 * pagination: {align-items, slots, fill-item, previous-item, next-item}
 * </pre>
 */
@Getter
public class PaginatedContainerConfiguration extends ContainerConfiguration {

    /**
     * Created with the instance, so getPagination() returns a filled section on a fresh object
     * rather than null.
     */
    @ConfigField
    protected PaginationConfiguration pagination = new PaginationConfiguration();

    @Override
    public PaginatedContainerConfiguration clone() {
        return new PaginatedContainerConfiguration();
    }

    @Getter @Setter
    public static class PaginationConfiguration {
        @ConfigField
        protected PaginationSettings.ItemsAlign alignItems = PaginationSettings.ItemsAlign.LEFT;
        /**
         * SlotCompound.fromGrid(10, 3, 7) is the default slot set for the paged entries, replaced
         * as a whole when the section sets its own slots.
         */
        @ConfigField
        protected SlotCompound slots = SlotCompound.fromGrid(10, 3, 7);
        /**
         * Unlike the two buttons, the fill item is a NonSlotItemConfiguration and carries no slot;
         * its two lists are fresh ArrayLists, so each instance has its own.
         */
        @ConfigField
        protected ContainerItemsConfiguration.NonSlotItemConfiguration fillItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE), 0, "", false, "&r", new ArrayList<>(), new ArrayList<>());
        /**
         * The two buttons differ only in slot and name: both use ARROW and a one-line lore
         * carrying the %page% placeholder.
         */
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration previousItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(1, 6), new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aPrevious Page",
                Collections.singletonList("&7Page %page%"), new ArrayList<>());
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration nextItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(9, 6), new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aNext Page",
                Collections.singletonList("&7Page %page%"), new ArrayList<>());

        /**
         * Keeps every default declared above.
         */
        public PaginationConfiguration() {
        }

        /**
         * Stores each argument as given, with no null checks, so a null argument replaces the
         * default for that part.
         */
        public PaginationConfiguration(PaginationSettings.ItemsAlign alignItems, SlotCompound slots,
                                       ContainerItemsConfiguration.NonSlotItemConfiguration fillItem,
                                       ContainerItemsConfiguration.ItemConfiguration previousItem,
                                       ContainerItemsConfiguration.ItemConfiguration nextItem) {
            this.alignItems = alignItems;
            this.slots = slots;
            this.fillItem = fillItem;
            this.previousItem = previousItem;
            this.nextItem = nextItem;
        }
    }
}
