/*
 * Shared base for configurable menus: it binds a layout to the plugin, the translation provider
 * and an actions factory, and exposes the configuration as its concrete type T. Before each slot
 * is drawn, display names and lore have the viewer's placeholders filled in. Subclasses turn item
 * entries from the configuration into VirtualItems through prepareItem and place them with
 * setItem. They also build paginated lists whose page buttons and filler come from a
 * PaginatedContainerConfiguration, and small helpers format translated text and yes/no labels.
 */
package com.norsavo.phoenixduels.limbo.menus;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable.ConfigurableLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class GenericConfigurableLayout<T extends ContainerConfiguration> extends ConfigurableLayout {

    /**
     * Uses the global factory from Actions; the second constructor accepts any other actions
     * factory.
     */
    public GenericConfigurableLayout(T configuration) {
        this(configuration, Actions.getFactory());
    }

    public GenericConfigurableLayout(T configuration, ActionsFactory actionsFactory) {
        super(PhoenixDuels.getLegacyInstance(), Translations.getProvider(), configuration, actionsFactory);
    }

    /**
     * Runs for each rendered item: the display name, and the lore when present, have placeholders
     * resolved for the viewing player, so the same config text can differ per viewer. A null lore
     * is left untouched.
     */
    @Override
    public void onRenderSlot(RenderViewContext context, VirtualItem item) {
        item.withDisplayName(Placeholders.setPlaceholders(item.getDisplayName(), context.getViewer()));
        if (item.getLore() != null)
            item.withLore(item.getLore().stream().map(text -> Placeholders.setPlaceholders(text, context.getViewer())).collect(Collectors.toList()));
    }

    @Override
    public PhoenixDuels getPlugin() {
        return (PhoenixDuels) super.getPlugin();
    }

    /**
     * The unchecked cast holds because both constructors pass the T they receive up to the
     * superclass.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T getConfiguration() {
        return (T) super.getConfiguration();
    }

    /**
     * Each setItem builds the item with the matching prepareItem overload and renders it into the
     * context at once.
     */
    protected void setItem(RenderViewContext context, ContainerItemsConfiguration.ItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    protected void setItem(RenderViewContext context, ContainerItemsConfiguration.NonActionsItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    protected void setItem(RenderViewContext context, ContainerItemsConfiguration.NonActionsSingleSlotItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    protected VirtualItem prepareItem(ContainerItemsConfiguration.ItemConfiguration item, Consumer<ClickViewContext> consumer) {
        // An entry with an empty slot list or a negative first slot yields a fresh VirtualItem, so
        // none of the configured material, name, lore or click handler is applied; a first slot of
        // -1 takes this path.
        if (item.getSlot().length() == 0 || item.getSlot().getFirst() < 0)
            return new VirtualItem(); // no usable slot configured
        // An empty configured name is replaced by the §r formatting code so the name is never
        // blank; every prepareItem overload does the same.
        String displayName = item.getDisplayName().isEmpty() ? "\u00A7r" : item.getDisplayName();
        return VirtualItem.from(item.getMaterial())
                .withSlots(item.getSlot())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .withHideTooltip(item.getHideTooltip())
                .whenClick(consumer);
    }

    /**
     * Builds the same item with no slot set and no slot guard, leaving placement to whoever uses
     * the returned item.
     */
    protected VirtualItem prepareItem(ContainerItemsConfiguration.NonSlotBasicItemConfiguration item, Consumer<ClickViewContext> consumer) {
        String displayName = item.getDisplayName().isEmpty() ? "\u00A7r" : item.getDisplayName();
        return VirtualItem.from(item.getMaterial())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .withHideTooltip(item.getHideTooltip())
                .whenClick(consumer);
    }

    /**
     * Unlike the ItemConfiguration overload, no slot check is made here: the slot list is applied
     * exactly as configured.
     */
    protected VirtualItem prepareItem(ContainerItemsConfiguration.NonActionsItemConfiguration item, Consumer<ClickViewContext> consumer) {
        String displayName = item.getDisplayName().isEmpty() ? "\u00A7r" : item.getDisplayName();
        return VirtualItem.from(item.getMaterial())
                .withSlots(item.getSlot())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .withHideTooltip(item.getHideTooltip())
                .whenClick(consumer);
    }

    /**
     * Single-slot variant: one slot value goes through withSlot rather than a slot list.
     */
    protected VirtualItem prepareItem(ContainerItemsConfiguration.NonActionsSingleSlotItemConfiguration item, Consumer<ClickViewContext> consumer) {
        String displayName = item.getDisplayName().isEmpty() ? "\u00A7r" : item.getDisplayName();
        return VirtualItem.from(item.getMaterial())
                .withSlot(item.getSlot())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .withHideTooltip(item.getHideTooltip())
                .whenClick(consumer);
    }

    /**
     * Builds a paginated list over the configured slots, asking itemsSupplier for the entries of
     * each container view. The previous and next buttons are built from the pagination section's
     * item entries, and alignment comes from its align-items value.
     */
    public <X> SimplePaginatedList<X> createSimplePagination(PaginatedContainerConfiguration configuration, Class<X> clazz, Function<ContainerView, List<X>> itemsSupplier) {
        PaginatedContainerConfiguration.PaginationConfiguration paging = configuration.getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = paging.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = paging.getNextItem();

        SimplePaginatedList<X> pagination = new SimplePaginatedList<>(paging.getSlots(),
                new PagingData(paging.getAlignItems(), new PagingData.PaginationController(previousItem.getSlot(), previousItem.getMaterial(),
                        previousItem.getCustomModelData(), previousItem.getItemModel(), previousItem.getDisplayName(), previousItem.getLore()),
                        new PagingData.PaginationController(nextItem.getSlot(), nextItem.getMaterial(),
                        nextItem.getCustomModelData(), nextItem.getItemModel(), nextItem.getDisplayName(), nextItem.getLore())),
                itemsSupplier);

        // Slots left without an entry show the fill item. Its configuration is read again each
        // time the fallback is built, and a click runs the fill item's serialized actions for the
        // viewer of the render context.
        pagination.setFallbackItem(context ->
                VirtualItem.from(paging.getFillItem().getMaterial())
                        .withDisplayName(paging.getFillItem().getDisplayName())
                        .withLore(paging.getFillItem().getLore())
                        .withCustomModelData(paging.getFillItem().getCustomModelData())
                        .whenClick(c -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), paging.getFillItem().getActions(), context.getViewer()))
        );

        return pagination;
    }

    protected ContainerItemsConfiguration.ItemConfiguration r(ContainerItemsConfiguration.ItemConfiguration item, Object... values) {
        // Works on a clone so the passed entry's lore is not replaced; only the clone gets the
        // values substituted by Translations.r.
        ContainerItemsConfiguration.ItemConfiguration clone = item.clone();
        clone.setLore(Translations.r(item.getLore(), values));
        return clone;
    }

    protected String f(boolean state) {
        // Returns the first line of the yes or no translation, prefixed with &a for true and &c
        // for false; t must return at least one line for the key.
        return state ? String.format("&a%s", t("labels.yes-word")[0]) : String.format("&c%s", t("labels.no-word")[0]);
    }

    protected String r(String rawMessage, Object... values) {
        return Translations.r(rawMessage, values);
    }

    protected List<String> r(List<String> rawMessage, Object... values) {
        return Translations.r(rawMessage, values);
    }

}
