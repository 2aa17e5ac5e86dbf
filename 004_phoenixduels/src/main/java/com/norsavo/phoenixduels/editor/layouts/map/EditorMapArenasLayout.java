/*
 * Builds an editor menu that lists a map's arena instances as a paginated list of items, each
 * labelled with its current pool state. Left-clicking an item teleports the viewer to that arena.
 * Shift-left-clicking any arena except the first asks for confirmation, then deletes the arena
 * through the maps manager. An extra add slot asks the viewer to pick a location, clones a new
 * arena there, reports how long it took and offers a clickable undo message. In the lite edition,
 * adding is limited to two arenas per map.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;

public class EditorMapArenasLayout extends EditorFacade.EditorLayout {

    /**
     * Map whose arenas are listed; the list supplier and the add-slot click both call getArenas()
     * on it each time they run, rather than holding a snapshot.
     */
    private final Map map;

    public EditorMapArenasLayout(final Map map, final EditorFacade.EditorLayout parent) {
        // The title comes from a translation key, with the %map% placeholder replaced by the map's
        // identifier.
        super(Translatable.key("editor.titles.maps.arena", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(final ContainerView view) {
        // The list fills a slot grid built from 10, 3 and 7, items align left, and the paging
        // controls sit at the two raw positions computed by InventoryUtil.
        this.addComponent(view, new SimplePaginatedList(
                SlotCompound.fromGrid(10, 3, 7),
                new PagingData(
                        PaginationSettings.ItemsAlign.LEFT,
                        InventoryUtil.getPositionRaw(1, 3),
                        InventoryUtil.getPositionRaw(9, 3)
                ),
                v -> this.map.getArenas()
        ).setOnItemRender((context, index, display, instance) -> {
            // The state is fetched from the map's pool on every render, so the status line
            // reflects current usage rather than the state when the menu was opened.
            final var state = Duels.getMapsManager().getMapPool(this.map).getInstanceState(instance);
            String displayedState = "";
            // A missing world overrides the pool state. Each label takes only the first line of
            // its translated text.
            if (instance.getReference().getWorld() == null) displayedState = this.t("labels.invalid-world")[0];
            else
                switch (state) {
                    case AVAILABLE: {
                        displayedState = this.t("labels.available")[0];
                        break;
                    }
                    case RESERVED: {
                        displayedState = this.t("labels.reserved")[0];
                        break;
                    }
                    case BUSY: {
                        displayedState = this.t("labels.busy")[0];
                        break;
                    }
                    default: {
                        // Any state without its own label falls back to its humanized name in dark
                        // gray.
                        displayedState = "§8" + StringUtil.humanize(state);
                        break;
                    }
                }
            // Item names are one-based, so index 0 shows "Arena #1". applyActions adds the click
            // hints from getItemClickActions to the lore.
            display.withItem(XMaterial.HOPPER_MINECART)
                    .withDisplayName(String.format("§aArena #%d", index + 1))
                    .withLore(ClickActionsFacade.applyActions(this, Lists.newArrayList(
                            "§7This instance represents a",
                            "§7physical place of an arena.",
                            "",
                            "§fStatus: §a" + displayedState
                    ), this.getItemClickActions(index, instance)));
        }).setOnItemClick((context, index, instance) -> {
            // Right clicks do nothing; only left and shift-left are handled.
            if (!context.isLeftClick()) return;
            if (context.isShiftClick()) {
                // The first arena is the original and cannot be deleted
                if (index > 0) {
                    final var player = context.getViewer();
                    // Deletion is wrapped in a Runnable so that it runs only if the viewer
                    // confirms in the confirmation menu.
                    final Runnable runnable = () -> {
                        try {
                            context.getViewer().sendMessage("§eDeleting arena. This might take a while.");
                            // The FastAsyncWorldEdit hint is shown only for the WorldEdit regen
                            // engine, and only when that plugin is absent.
                            if (this.map.getRegenEngine() == RegenEngine.WORLDEDIT) {
                                if (Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                                    context.getViewer().sendMessage("§7(Using FastAsyncWorldEdit plugin makes this process faster)");
                                }
                            }
                            final var start = System.currentTimeMillis();
                            // The callback reports wall time from the request to completion.
                            // Elapsed is raised to at least 1 ms; for example, 2345 ms is reported
                            // as 2345 / 1000 = 2.345 seconds before formatting.
                            Duels.getMapsManager().deleteArena(this.map, instance, true, () -> {
                                final var end = System.currentTimeMillis();
                                var elapsed = end - start;
                                if (elapsed == 0) elapsed = 1;
                                context.getViewer().sendMessage("§aDeleted successfully (" + Constants.DECIMAL_FORMAT.format(elapsed / 1_000d) + "s).");
                            });
                            // The view is refreshed right after the delete request, without
                            // waiting for the completion callback.
                            this.updateView(context.getContainerView());
                        } catch (final Exception e) {
                            // Any exception thrown while starting the deletion goes to the viewer
                            // instead of propagating out of the confirmation action.
                            Translations.error(player, e);
                        }
                    };
                    // The state is checked again at click time. RESERVED refuses outright, BUSY
                    // warns that the running match will be cancelled, and every other state gets
                    // the generic irreversible warning.
                    final var instanceState = Duels.getMapsManager().getMapPool(this.map).getInstanceState(instance);
                    if (instanceState == MapArenasPool.InstanceState.RESERVED)
                        view.getViewer().sendMessage("§cNot possible at this moment. Try again later.");
                    else {
                        final List<String> lore = instanceState == MapArenasPool.InstanceState.BUSY
                                ? Lists.newArrayList("§7This instance have a match in progress",
                                "§7so erasing it, will cancel the match.")
                                : Lists.newArrayList("§7This action cannot be undone.");
                        // Cancelling the confirmation reopens this layout on the original view.
                        final var confirmation = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"), "Confirmation - Arena Deletion",
                                lore,
                                runnable, () -> this.open(view));
                        confirmation.open(player);
                    }
                }
                return;
            }
            // Without a loaded world there is nowhere to teleport, so the message names the
            // configured world.
            if (instance.getReference().getWorld() == null) {
                context.getViewer().sendMessage("§cArena world \"" + instance.getReference().getWorldName() + "\" is unknown, are you sure it exists?");
                return;
            }
            // The virtual instance is wrapped in a PhysicalArena to get its reference position;
            // the layout is reopened after teleporting.
            final var arena = new PhysicalArena(this.map, instance);
            context.getViewer().teleport(arena.getPositionReference());
            this.open(context.getContainerView());
        }).setAddItemSlot(ctx -> this.prepareAddItem()));
    }

    /**
     * Index 0 gets only the teleport hint, which matches the index > 0 guard that keeps the first
     * arena from being deleted.
     */
    private List<ClickAction> getItemClickActions(final int index, final VirtualArena instance) {
        if (index == 0) {
            return Lists.newArrayList(
                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Teleport to this arena"));
        }
        return Lists.newArrayList(
                ClickAction.legacy(ClickAction.ClickType.LEFT, "Teleport to this arena"),
                ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Delete arena"));
    }

    /**
     * lite and arenaCount are captured when the item is built, so the lore shows the count at that
     * moment; for example, one arena in lite shows "(1/2)" and the limit error appears only at two
     * or more.
     */
    private VirtualItem prepareAddItem() {
        final boolean lite = Duels.getEdition() == Edition.LITE;
        final var arenaCount = this.map.getArenas().size();
        return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                .withDisplayName("§aAdd Arena" + (lite ? (" §8(" + arenaCount + "/" + 2 + ")") : "")).withLore(LoreBuilder.builder(this)
                        .description("§7By clicking here you will be able",
                                "§7to add a new arena.")
                        .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Add Arena"))
                        .error(() -> this.map.getRegenEngine() == RegenEngine.WORLDEDIT && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled(), Translatable.literal("§cNew Arenas require WorldEdit/FAWE plugin"))
                        .warning(() -> lite, Translatable.literal("Lite version only allows 2 arenas per map."))
                        .error(() -> lite && arenaCount >= 2, Translatable.literal("Maximum limit reached for lite version."))
                        .build())
                .whenClick(context -> {
                    // The click counts the arenas again instead of using the captured arenaCount,
                    // so the lite limit holds even if the list changed after rendering.
                    if (lite && this.map.getArenas().size() >= 2) return;
                    final var player = context.getViewer();
                    context.getViewer().sendMessage(this.t("actions.duplicate-arena"));
                    // A temporary location editor with an empty slot compound is used only for its
                    // input flow. It is linked to the current view under a fixed id so it can take
                    // the viewer's chosen location.
                    final var temp = new EditableLocation(new SlotCompound(), null, null);
                    temp.linkView(context.getContainerView(), "temp-spawn-location-component");
                    temp.setOnValueChange(value -> {
                        try {
                            context.getViewer().closeInventory();
                            context.getViewer().sendMessage("§eCloning arena. This might take a while.");
                            if (this.map.getRegenEngine() == RegenEngine.WORLDEDIT) {
                                if (Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                                    context.getViewer().sendMessage("§7(Using FastAsyncWorldEdit plugin makes this process faster)");
                                }
                            }
                            final var start = System.currentTimeMillis();
                            // The arena is cloned at the chosen location for this player. The
                            // callback reports the time, offers undo when one is pending, and
                            // reopens this layout.
                            Duels.getMapsManager().createArena(this.map, value, true, player, () -> {
                                final var end = System.currentTimeMillis();
                                var elapsed = end - start;
                                if (elapsed == 0) elapsed = 1;
                                context.getViewer().sendMessage("§aCloned successfully (" + Constants.DECIMAL_FORMAT.format(elapsed / 1_000d) + "s).");
                                // The undo link is sent only if the manager records a pending
                                // arena undo for this player's UUID.
                                if (Duels.getMapsManager().hasPendingArenaUndo(player.getUniqueId())) {
                                    player.spigot().sendMessage(this.createUndoClickableMessage());
                                }
                                this.open(context.getViewer());
                            });
                        } catch (final Exception e) {
                            Translations.error(player, e);
                        }
                    });
                    // Starts the location prompt as if the temporary component had been clicked.
                    // It comes after setOnValueChange so the handler is already in place when a
                    // value arrives.
                    temp.onClick(context);
                });
    }

    /**
     * Chat message that runs the undo command when clicked; its text and hover text are the first
     * lines of their translations.
     */
    private TextComponent createUndoClickableMessage() {
        final var component = new TextComponent(TextComponent.fromLegacyText(this.t("actions.undo-arena.message")[0]));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(this.t("actions.undo-arena.when-hover")[0]).create()));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixduels undoarena"));
        return component;
    }

    /**
     * Registers the map if it is not registered yet, otherwise saves it; failures are reported to
     * the viewer.
     */
    private void save(final ContainerView view) {
        final var player = view.getViewer();
        try {
            final MapsManager manager = Duels.getMapsManager();
            if (!this.map.isRegistered())
                manager.registerMap(this.map, true);
            else manager.saveMap(this.map);
        } catch (final Exception e) {
            Translations.error(player, e);
        }
    }

}
