/*
 * Groups the item entry shapes that menu files use, as static nested classes of a class that
 * cannot be instantiated. Each kind builds on name and lore; most add material and look, then
 * slots, amounts or a single slot, and each kind with actions declares its own list.
 * ItemStateConfiguration instead holds two looks and turns into an ItemConfiguration through as().
 * Most kinds clone through a protected copy constructor, while ItemStateConfiguration goes through
 * its full constructor. Either way the lore and actions lists pass through copy() and become new
 * lists, while material and slot objects stay shared with the source.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The item entries of menu files. Each kind adds fields to the one it extends; clone() copies
 * the lists, so a clone can be changed for one render.
 */
public final class ContainerItemsConfiguration {

    /**
     * Private, so the class only serves as a namespace for the nested kinds.
     */
    private ContainerItemsConfiguration() {
    }

    /**
     * Null becomes an empty list and anything else a new ArrayList with the same elements, so a
     * clone can add or remove lines without touching the source list. The strings themselves are
     * shared.
     */
    private static <T> List<T> copy(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Name and lore. */
    @Getter @Setter
    public static class NonDisplayBasicItemConfiguration {
        /**
         * Empty by default. ConfigurableLayout draws an empty name as a fixed formatting string,
         * and addFormItems uses the name, with color codes translated, as the button label.
         */
        @ConfigField
        protected String displayName = "";
        @ConfigField
        protected List<String> lore = new ArrayList<>();

        public NonDisplayBasicItemConfiguration() {
        }

        /**
         * Stores the name as given and a copy of the lore, so later changes to the caller's list
         * do not reach this entry.
         */
        public NonDisplayBasicItemConfiguration(String displayName, List<String> lore) {
            this.displayName = displayName;
            this.lore = copy(lore);
        }

        /**
         * Goes through the public constructor so the lore is copied there too.
         */
        protected NonDisplayBasicItemConfiguration(NonDisplayBasicItemConfiguration other) {
            this(other.displayName, other.lore);
        }

        @Override
        public NonDisplayBasicItemConfiguration clone() {
            return new NonDisplayBasicItemConfiguration(this);
        }
    }

    /** An item without a place: material, model, glow and tooltip. */
    @Getter @Setter
    public static class NonSlotBasicItemConfiguration extends NonDisplayBasicItemConfiguration {
        @ConfigField
        protected ComplexMaterial material = new ComplexMaterial(XMaterial.STONE);
        @ConfigField
        protected int customModelData;
        @ConfigField
        protected String itemModel = "";
        @ConfigField
        protected boolean glow;
        /**
         * Boxed, so it can be null. Of the constructors, only the copy constructors and the
         * ten-argument ItemConfiguration one set it; the rest leave it null.
         */
        @ConfigField
        protected Boolean hideTooltip;

        public NonSlotBasicItemConfiguration() {
        }

        /**
         * Leaves hideTooltip at null, and keeps the material object rather than copying it.
         */
        public NonSlotBasicItemConfiguration(ComplexMaterial material, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore) {
            super(displayName, lore);
            this.material = material;
            this.customModelData = customModelData;
            this.itemModel = itemModel;
            this.glow = glow;
        }

        protected NonSlotBasicItemConfiguration(NonSlotBasicItemConfiguration other) {
            this(other.material, other.customModelData, other.itemModel, other.glow, other.displayName, other.lore);
            // Set after the delegation because the public constructor has no parameter for it;
            // without this line a clone would lose the value.
            this.hideTooltip = other.hideTooltip;
        }

        @Override
        public NonSlotBasicItemConfiguration clone() {
            return new NonSlotBasicItemConfiguration(this);
        }
    }

    /** An item without a place, with the actions a click runs. */
    @Getter @Setter
    public static class NonSlotItemConfiguration extends NonSlotBasicItemConfiguration {
        @ConfigField
        protected List<String> actions = new ArrayList<>();

        public NonSlotItemConfiguration() {
        }

        public NonSlotItemConfiguration(ComplexMaterial material, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore, List<String> actions) {
            super(material, customModelData, itemModel, glow, displayName, lore);
            this.actions = copy(actions);
        }

        /**
         * super(other) copies the name, lore, material, look and hideTooltip; only the actions
         * list is copied here.
         */
        protected NonSlotItemConfiguration(NonSlotItemConfiguration other) {
            super(other);
            this.actions = copy(other.actions);
        }

        @Override
        public NonSlotItemConfiguration clone() {
            return new NonSlotItemConfiguration(this);
        }
    }

    /** An item in a set of slots, without actions. */
    @Getter @Setter
    public static class NonActionsItemConfiguration extends NonSlotBasicItemConfiguration {
        @ConfigField(legacyPaths = "slots")
        protected SlotCompound slot = new SlotCompound();
        /**
         * ConfigurableLayout draws any amount below 1 as 1, so 0 or -5 give a single item.
         */
        @ConfigField
        protected int amount = 1;

        public NonActionsItemConfiguration() {
        }

        public NonActionsItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore) {
            super(material, customModelData, itemModel, glow, displayName, lore);
            this.slot = slot;
            this.amount = amount;
        }

        protected NonActionsItemConfiguration(NonActionsItemConfiguration other) {
            super(other);
            // The clone refers to the same SlotCompound object as its source.
            this.slot = other.slot;
            this.amount = other.amount;
        }

        @Override
        public NonActionsItemConfiguration clone() {
            return new NonActionsItemConfiguration(this);
        }
    }

    /** An item in a set of slots, with the actions a click runs: the entries of a menu's items. */
    @Getter @Setter
    public static class ItemConfiguration extends NonActionsItemConfiguration {
        /**
         * Declared again here because ItemConfiguration extends NonActionsItemConfiguration, not
         * NonSlotItemConfiguration. ConfigurableLayout runs these serialized lines for the viewer
         * on click, and addFormItems skips items whose list is empty.
         */
        @ConfigField
        protected List<String> actions = new ArrayList<>();

        public ItemConfiguration() {
        }

        /**
         * Shorthand for the nine-argument form with an empty item model.
         */
        public ItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this(slot, material, amount, customModelData, "", glow, displayName, lore, actions);
        }

        public ItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore, List<String> actions) {
            super(slot, material, amount, customModelData, itemModel, glow, displayName, lore);
            this.actions = copy(actions);
        }

        /**
         * Sets hideTooltip after delegating, since the nine-argument chain leaves it null.
         */
        public ItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, String itemModel, boolean glow, Boolean hideTooltip, String displayName, List<String> lore, List<String> actions) {
            this(slot, material, amount, customModelData, itemModel, glow, displayName, lore, actions);
            this.hideTooltip = hideTooltip;
        }

        /**
         * super(other) brings the slot, amount and inherited fields, including hideTooltip; the
         * actions list gets its own copy here.
         */
        protected ItemConfiguration(ItemConfiguration other) {
            super(other);
            this.actions = copy(other.actions);
        }

        @Override
        public ItemConfiguration clone() {
            return new ItemConfiguration(this);
        }
    }

    /** An item in one slot (below 0: not shown), without actions. */
    @Getter @Setter
    public static class NonActionsSingleSlotItemConfiguration extends NonSlotBasicItemConfiguration {
        @ConfigField
        protected int slot = -1;

        public NonActionsSingleSlotItemConfiguration() {
        }

        /**
         * Passes an empty item model up. A value set later through setItemModel still survives
         * clone(), because the copy constructor copies it.
         */
        public NonActionsSingleSlotItemConfiguration(int slot, ComplexMaterial material, int customModelData, boolean glow, String displayName, List<String> lore) {
            super(material, customModelData, "", glow, displayName, lore);
            this.slot = slot;
        }

        protected NonActionsSingleSlotItemConfiguration(NonActionsSingleSlotItemConfiguration other) {
            super(other);
            this.slot = other.slot;
        }

        @Override
        public NonActionsSingleSlotItemConfiguration clone() {
            return new NonActionsSingleSlotItemConfiguration(this);
        }
    }

    /** An item in one slot (below 0: not shown), with the actions a click runs. */
    @Getter @Setter
    public static class SingleSlotItemConfiguration extends NonActionsSingleSlotItemConfiguration {
        @ConfigField
        protected List<String> actions = new ArrayList<>();

        public SingleSlotItemConfiguration() {
        }

        public SingleSlotItemConfiguration(int slot, ComplexMaterial material, int customModelData, boolean glow, String displayName, List<String> lore, List<String> actions) {
            super(slot, material, customModelData, glow, displayName, lore);
            this.actions = copy(actions);
        }

        /**
         * Copies the single slot through the parent copy constructor and gives the clone its own
         * actions list.
         */
        protected SingleSlotItemConfiguration(SingleSlotItemConfiguration other) {
            super(other);
            this.actions = copy(other.actions);
        }

        @Override
        public SingleSlotItemConfiguration clone() {
            return new SingleSlotItemConfiguration(this);
        }
    }

    /** An item with an "on" and an "off" look. */
    @Getter @Setter
    public static class ItemStateConfiguration extends NonDisplayBasicItemConfiguration {
        @ConfigField(legacyPaths = "slots")
        protected SlotCompound slot = new SlotCompound();
        /**
         * Both looks share one slot set, name, lore and actions. Only material, model data, item
         * model and glow differ between the states.on and states.off paths.
         */
        @ConfigField(path = "states.on.material")
        protected ComplexMaterial onMaterial = new ComplexMaterial(XMaterial.LIME_DYE);
        @ConfigField(path = "states.on.custom-model-data")
        protected int onCustomModelData;
        @ConfigField(path = "states.on.item-model")
        protected String onItemModel = "";
        @ConfigField(path = "states.on.glow")
        protected boolean onGlow;
        @ConfigField(path = "states.off.material")
        protected ComplexMaterial offMaterial = new ComplexMaterial(XMaterial.GRAY_DYE);
        @ConfigField(path = "states.off.custom-model-data")
        protected int offCustomModelData;
        @ConfigField(path = "states.off.item-model")
        protected String offItemModel = "";
        @ConfigField(path = "states.off.glow")
        protected boolean offGlow;
        @ConfigField
        protected List<String> actions = new ArrayList<>();

        public ItemStateConfiguration() {
        }

        public ItemStateConfiguration(SlotCompound slot, ComplexMaterial onMaterial, int onCustomModelData, String onItemModel, boolean onGlow,
                                      ComplexMaterial offMaterial, int offCustomModelData, String offItemModel, boolean offGlow,
                                      String displayName, List<String> lore, List<String> actions) {
            // The parent constructor copies the lore and the actions are copied below, so the
            // entry owns both lists; the material and slot objects are kept as given.
            super(displayName, lore);
            this.slot = slot;
            this.onMaterial = onMaterial;
            this.onCustomModelData = onCustomModelData;
            this.onItemModel = onItemModel;
            this.onGlow = onGlow;
            this.offMaterial = offMaterial;
            this.offCustomModelData = offCustomModelData;
            this.offItemModel = offItemModel;
            this.offGlow = offGlow;
            this.actions = copy(actions);
        }

        /**
         * The item in its "on" or "off" look.
         */
        public ItemConfiguration as(boolean on) {
            // Builds a fresh ItemConfiguration on each call, with amount fixed at 1 and
            // hideTooltip left null. Its constructor copies lore and actions, so changing the
            // result's lists leaves this entry intact. With the defaults, as(true) wraps LIME_DYE
            // and as(false) wraps GRAY_DYE.
            return on
                    ? new ItemConfiguration(slot, onMaterial, 1, onCustomModelData, onItemModel, onGlow, displayName, lore, actions)
                    : new ItemConfiguration(slot, offMaterial, 1, offCustomModelData, offItemModel, offGlow, displayName, lore, actions);
        }

        @Override
        public ItemStateConfiguration clone() {
            // Uses the full constructor, so lore and actions are copied while the slot and both
            // materials are shared with the source.
            return new ItemStateConfiguration(slot, onMaterial, onCustomModelData, onItemModel, onGlow,
                    offMaterial, offCustomModelData, offItemModel, offGlow, displayName, lore, actions);
        }
    }
}
