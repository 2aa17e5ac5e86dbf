package com.norsavo.phoenixduels.registry.menus.generic.duel;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.menus.play.custom.CustomSelectArenaModeMenuConfiguration;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.itemstack.ItemStackLore;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeSelectionEntry;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.kit.KitPreviewMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Paged list of the enabled modes the viewer may play in one player mode. Modes grouped in a
 * category sit behind the category's icon, which opens and closes in place. A left-click picks the
 * mode, a right-click previews its kit.
 * <p>
 * As a picker it hands the mode to onSelect (null from the back button); the ranked and unranked
 * menus extend it to queue the viewer instead, reading the player mode from the view data
 * "playerMode".
 */
public class SelectModeMenu extends GenericConfigurableLayout<CustomSelectArenaModeMenuConfiguration> {

    /**
     * Per view, so the open category survives re-renders but not a new opening.
     */
    private static final String CATEGORY_KEY = "select-mode.category";

    private final PlayerMode playerMode;
    private final ProfileType queueType;
    private final Consumer<Mode> onSelect;

    /**
     * The picker of a one-against-one challenge.
     */
    public SelectModeMenu(SelectModeMenuConfiguration configuration, Consumer<Mode> onSelect) {
        this(configuration, PlayerMode.SOLO_CHALLENGE, onSelect);
    }

    /**
     * A picker limited to the modes allowing playerMode, e.g. a party fight.
     */
    public SelectModeMenu(CustomSelectArenaModeMenuConfiguration configuration, PlayerMode playerMode, Consumer<Mode> onSelect) {
        super(configuration);
        this.playerMode = playerMode;
        this.queueType = null;
        this.onSelect = onSelect;
    }

    /**
     * A queue menu: a click queues the viewer (or their party) for the mode.
     */
    protected SelectModeMenu(CustomSelectArenaModeMenuConfiguration configuration, ProfileType queueType) {
        super(configuration);
        this.playerMode = null;
        this.queueType = queueType;
        this.onSelect = null;
    }

    @Override
    public void onPrepare(ContainerView view) {
        SimplePaginatedList<ModeSelectionEntry> list = createSimplePagination(getConfiguration(), ModeSelectionEntry.class, this::entries)
                .setOnItemRender((context, index, item, entry) -> renderEntry(context.getContainerView(), item, entry))
                .setOnItemClick((context, index, entry) -> onEntryClick(context, entry));
        addComponent(view, "modes", list);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRender(RenderViewContext context) {
        // Fetched first, so the empty item replaces the list in the same render.
        SimplePaginatedList<ModeSelectionEntry> list = (SimplePaginatedList<ModeSelectionEntry>) getComponentOrNull(context.getContainerView(), "modes");
        list.onPreRender(context);
        boolean empty = list.getCachedItems().isEmpty();
        list.setVisible(!empty);
        super.onRender(context);

        ContainerItemsConfiguration.ItemConfiguration emptyItem = getConfiguration().getEmptyItem();
        if (empty) setItem(context, emptyItem, ctx -> runActions(emptyItem, ctx.getViewer()));

        // Only the picker's own configuration has a back button; it leaves the choice unchanged.
        if (onSelect != null && getConfiguration() instanceof SelectModeMenuConfiguration)
            setItem(context, ((SelectModeMenuConfiguration) getConfiguration()).getBackItem(), ctx -> {
                runActions(((SelectModeMenuConfiguration) getConfiguration()).getBackItem(), ctx.getViewer());
                onSelect.accept(null);
            });
    }

    /**
     * The player mode the listed modes must allow. A queue menu opened without one lists the solo
     * modes of its queue.
     */
    protected PlayerMode getPlayerMode(ContainerView view) {
        if (playerMode != null) return playerMode;
        PlayerMode fromData = view.getMetadataOrNull("playerMode", PlayerMode.class);
        return fromData != null ? fromData : PlayerMode.valueOf(queueType.name() + "_SOLO");
    }

    private List<ModeSelectionEntry> entries(ContainerView view) {
        PlayerMode mode = getPlayerMode(view);
        List<Mode> candidates = Duels.getModesManager().getModes().stream()
                .filter(candidate -> MatchFacade.isModeAvailableTo(candidate, mode, view.getViewer()))
                .collect(Collectors.toList());
        String opened = view.getMetadataOrNull(CATEGORY_KEY, String.class);
        List<ModeSelectionEntry> entries = new ArrayList<>();
        for (ModeSelectionEntry entry : Duels.getModesManager().groupModesByCategory(candidates, true)) {
            entries.add(entry);
            // The open category lists its playable modes right after its own icon.
            if (entry.isCategory() && entry.getCategory().getIdentifier().equals(opened))
                entry.getCategory().getMembersIn(candidates).forEach(member -> entries.add(ModeSelectionEntry.of(member)));
        }
        return entries;
    }

    private void renderEntry(ContainerView view, VirtualItem item, ModeSelectionEntry entry) {
        if (entry.isCategory()) {
            boolean open = entry.getCategory().getIdentifier().equals(view.getMetadataOrNull(CATEGORY_KEY, String.class));
            ItemBuilder display = ItemBuilder.of(entry.getCategory().getDisplay());
            List<String> lore = new ArrayList<>(display.getLore());
            lore.add("");
            lore.add(t(open ? "menus.select-mode.close-category" : "menus.select-mode.open-category")[0]);
            item.withItem(display).withLore(lore).withGlow(open).withFlag(Constants.ITEM_FLAGS);
            if (display.getDisplayName() != null) item.withDisplayName(display.getDisplayName());
            return;
        }
        Mode mode = entry.getMode();
        Object[] values = placeholders(view, mode);
        ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = getConfiguration().getModeItem();
        item.withItem(mode.getDisplayIcon().clone())
                .withDisplayName(r(config.getDisplayName(), values))
                .withLore(r(config.getLore(), values))
                .withFlag(Constants.ITEM_FLAGS);
    }

    /**
     * Values for the mode item. The queue counts are 0 outside the queue menus.
     */
    private Object[] placeholders(ContainerView view, Mode mode) {
        PlayerMode type = getPlayerMode(view);
        return new Object[]{
                "%display_name%", mode.getDisplayName(),
                "%description%", mode.getDisplayDescription(),
                "%kit%", describeKit(mode),
                "%arenas%", MatchFacade.countAvailableArenas(mode),
                "%queued%", queueType == null ? 0 : MatchFacade.countQueuedPlayers(mode, type, queueType),
                "%playing%", queueType == null ? 0 : MatchFacade.countAvailablePlayers(mode, type, queueType)
        };
    }

    /**
     * The premade kit's items, one per line, or a note that players keep their own inventory.
     */
    private List<String> describeKit(Mode mode) {
        if (!(mode.getLoadout() instanceof PremadeKitLoadout))
            return Lists.newArrayList(t("menus.select-mode.own-inventory")[0]);
        ItemStack[] items = ((PremadeKitLoadout) mode.getLoadout()).getItems().stream()
                .map(PremadeKitLoadout.KitItem::getItem).toArray(ItemStack[]::new);
        return ItemStackLore.generateLore(" ", items, true);
    }

    private void onEntryClick(ClickViewContext context, ModeSelectionEntry entry) {
        ContainerView view = context.getContainerView();
        if (entry.isCategory()) {
            String id = entry.getCategory().getIdentifier();
            view.setMetadata(CATEGORY_KEY, id.equals(view.getMetadataOrNull(CATEGORY_KEY, String.class)) ? null : id, false);
            view.updateView();
            return;
        }
        if (context.isRightClick()) {
            previewKit(context.getViewer(), view, entry.getMode());
            return;
        }
        onModeClick(context.getViewer(), view, entry.getMode());
    }

    /**
     * The picker hands the mode over (its caller reopens its own menu); a queue menu queues the
     * viewer, or their party, and closes once queued. Refusals are told by the facade.
     */
    protected void onModeClick(Player viewer, ContainerView view, Mode mode) {
        if (queueType == null) {
            onSelect.accept(mode);
            return;
        }
        if (MatchFacade.startMatchmaking(MatchFacade.generateMatchmakingProfile(viewer, queueType, getPlayerMode(view), mode)))
            viewer.closeInventory();
    }

    /**
     * The preview's back button returns to this same view, so the player mode and open category
     * are kept.
     */
    private void previewKit(Player viewer, ContainerView view, Mode mode) {
        if (!(mode.getLoadout() instanceof PremadeKitLoadout)) {
            Translations.send(viewer, t("menus.select-mode.no-kit-preview"));
            return;
        }
        new KitPreviewMenu((KitPreviewMenu.KitPreviewMenuConfiguration) MenuRegistry.getInstance().getConfiguration("kit_preview"),
                this, (PremadeKitLoadout) mode.getLoadout(), player -> open(view)).open(viewer);
    }

    private void runActions(ContainerItemsConfiguration.ItemConfiguration item, Player viewer) {
        ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), item.getActions(), viewer);
    }

    /**
     * The challenge picker's layout: the arena-mode layout with a back button in place of the
     * cancel panes.
     */
    public static class SelectModeMenuConfiguration extends CustomSelectArenaModeMenuConfiguration {

        @ConfigField(path = "back")
        @Getter
        protected ContainerItemsConfiguration.ItemConfiguration backItem;

        public SelectModeMenuConfiguration() {
            settings.setType("SELECT_MODE");
            settings.setTitle("Select mode");
            items.remove("selected-section");
            backItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 4), new ComplexMaterial(XMaterial.ARROW), 1, 0, false,
                    "&cGo back",
                    Lists.newArrayList("&7Return without changing the mode.", "", "&6Left-Click: &eGo back."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        @Override
        public SelectModeMenuConfiguration clone() {
            return new SelectModeMenuConfiguration();
        }
    }
}
