package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationsProvider;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A menu described by a ContainerConfiguration read from a file: the settings give title, rows,
 * refresh and the actions run on opening; each item is drawn in its slots (through onRenderSlot,
 * where subclasses fill in placeholders) and runs its actions when clicked. Components a subclass
 * adds are drawn over the items.
 */
public abstract class ConfigurableLayout extends ContainerLayout {

    protected ContainerConfiguration configuration;
    protected ActionsFactory actionsFactory;
    private Task refreshTask;

    protected ConfigurableLayout(ServerPlugin plugin, TranslationsProvider provider, ContainerConfiguration configuration, ActionsFactory actionsFactory) {
        super(plugin, provider, Translatable.literal(configuration.getSettings().getTitle()), null);
        this.configuration = configuration;
        this.actionsFactory = actionsFactory;
    }

    public ContainerConfiguration getConfiguration() {
        return configuration;
    }

    public ActionsFactory getActionsFactory() {
        return actionsFactory;
    }

    /**
     * Starts the refresh of open views when the settings ask for it (again after a reload of the
     * file).
     */
    public void load() throws Exception {
        unload();
        this.title = Translatable.literal(configuration.getSettings().getTitle());
        ContainerConfiguration.Settings settings = configuration.getSettings();
        if (settings.isRefreshEnabled() && settings.getRefreshRate() > 0)
            refreshTask = getPlugin().getScheduler().scheduleSync(this::updateViews, settings.getRefreshRate(), settings.getRefreshRate());
    }

    public void unload() {
        if (refreshTask != null) refreshTask.cancel();
        refreshTask = null;
    }

    @Override
    public void onOpen(OpenViewContext context) {
        ContainerConfiguration.Settings settings = configuration.getSettings();
        context.setContainerTitle(ChatColor.translateAlternateColorCodes('&', settings.getTitle()));
        context.setContainerType(ContainerType.fromRows(settings.getRows()));
        if (!settings.getOnOpenActions().isEmpty())
            ActionsFacade.executeSerializedActions(actionsFactory, getPlugin(), settings.getOnOpenActions(), context.getViewer());
    }

    @Override
    public void onRender(RenderViewContext context) {
        for (ContainerItemsConfiguration.ItemConfiguration item : configuration.getItems().values()) {
            if (!isShown(item)) continue;
            ItemStack stack = item.getMaterial().parseItem();
            stack.setAmount(Math.max(1, item.getAmount()));
            List<String> actions = item.getActions();
            VirtualItem virtual = VirtualItem.from(stack)
                    .withSlots(item.getSlot())
                    .withCustomModelData(item.getCustomModelData())
                    .withDisplayName(item.getDisplayName().isEmpty() ? "§r" : item.getDisplayName())
                    .withLore(item.getLore())
                    .withFlag(ItemStackUtil.DEFAULT_HIDE_FLAGS)
                    .withGlow(item.isGlow())
                    .withHideTooltip(item.getHideTooltip())
                    .whenClick(click -> ActionsFacade.executeSerializedActions(actionsFactory, getPlugin(), actions, click.getViewer()));
            onRenderSlot(context, virtual);
            virtual.render(context);
        }
        super.onRender(context);
    }

    /**
     * Called for every configured item just before it is drawn.
     */
    public void onRenderSlot(RenderViewContext context, VirtualItem item) {
    }

    /**
     * Whether an item is drawn: it has a slot, not below 0, and a material other than air.
     */
    protected boolean isShown(ContainerItemsConfiguration.ItemConfiguration item) {
        return item.getSlot().length() > 0 && item.getSlot().getFirst() >= 0 && item.getMaterial() != null
                && item.getMaterial().getMaterial() != XMaterial.AIR;
    }

    /**
     * The title of the form that replaces this menu for a Bedrock player.
     */
    protected String formTitle(Player viewer) {
        return ChatColor.translateAlternateColorCodes('&', configuration.getSettings().getTitle());
    }

    /**
     * Adds a form button (through its add(String, Runnable)) for every shown item that has
     * actions; pressing it runs them for the viewer.
     */
    protected void addFormItems(Object buttons, Player viewer) {
        Method add;
        try {
            add = buttons.getClass().getMethod("add", String.class, Runnable.class);
            add.setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException(buttons.getClass().getName() + " has no add(String, Runnable)", e);
        }
        for (ContainerItemsConfiguration.ItemConfiguration item : configuration.getItems().values()) {
            if (!isShown(item) || item.getActions().isEmpty()) continue;
            String label = ChatColor.translateAlternateColorCodes('&', item.getDisplayName());
            Runnable press = () -> ActionsFacade.executeSerializedActions(actionsFactory, getPlugin(), item.getActions(), viewer);
            try {
                add.invoke(buttons, label, press);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not add the form button " + label, e);
            }
        }
    }
}
