/*
 * Lists a map's arenas so the viewer can teleport to one with a left click or delete one with a
 * shift-left click. Deletion is offered for every arena except the first. An add slot creates a
 * new arena at a location the viewer picks. Each rendered entry asks the map's pool for the
 * instance's state, but an arena whose world cannot be resolved shows invalid-world instead.
 * Deletion goes through a confirmation menu unless the arena is reserved. Both deletion and
 * creation run through the maps manager with a completion callback that reports the elapsed
 * seconds. In the LITE edition, adding is capped at 2 arenas and an upgrade teaser is shown
 * instead.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.MapsFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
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
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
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
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorMapArenasLayout extends EditorFacade.EditorLayout {

    private final Map map;

    public EditorMapArenasLayout(final Map map, final EditorFacade.EditorLayout parent) {
        // The title is a translation key with %map% replaced by the map identifier.
        super(Translatable.key("editor.titles.maps.arena", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(final ContainerView view) {
        // A fixed grid of 3 rows by 7 columns starts at slot 10, with page controls on row 3 at
        // columns 1 and 9.
        this.addComponent(
            view,
            new SimplePaginatedList<>(
                SlotCompound.fromGrid(10, 3, 7),
                new PagingData(PaginationSettings.ItemsAlign.LEFT, InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)),
                view1 -> this.map.getArenas()
            )
            .setOnItemRender((viewContext, i, contextItem, instance) -> {
                // The state is fetched for every entry, but it is shown only when the arena's
                // world resolves.
                MapArenasPool.InstanceState state = Duels.getMapsManager()
                    .getMapPool(this.map)
                    .getInstanceState(instance);

                String displayedState = "";
                // A null world means the referenced world cannot be resolved, and this label takes
                // priority over any pool state.
                if (instance.getReference().getWorld() == null) {
                    displayedState = t("labels.invalid-world")[0];
                } else {
                    switch (state) {
                        case AVAILABLE -> displayedState = t("labels.available")[0];
                        case RESERVED -> displayedState = t("labels.reserved")[0];
                        case BUSY -> displayedState = t("labels.busy")[0];
                        // Any state other than the three with translated labels is shown in dark
                        // gray as its humanized name.
                        default -> displayedState = "§8" + StringUtil.humanize(state);
                    }
                }

                // The display number is i + 1, so the first arena appears as #1.
                contextItem.withItem(Material.HOPPER_MINECART)
                    .withDisplayName(String.format("§aArena #%d", i + 1))
                    .withLore(
                        ClickActionsFacade.applyActions(
                            this, 
                            Lists.newArrayList(
                                "§7This instance represents a",
                                "§7physical place of an arena.",
                                "",
                                "§fStatus: §a" + displayedState
                            ),
                            this.getItemClickActions(i, instance)
                        )
                    );
            })
                .setOnItemClick((context, i, instance) -> {
                    // Right clicks and other non-left clicks do nothing.
                    if(!context.isLeftClick()) return;

                    if(context.isShiftClick()){
                        // Index 0 is never deleted: a shift-left click on it just returns, which
                        // matches getItemClickActions offering delete only after the first entry.
                        if (i > 0){
                            Player player = context.getViewer();
                            // This runnable holds the deletion itself and runs only if the
                            // confirmation menu accepts it.
                            Runnable runnable = () -> {
                                try {
                                    context.getViewer().sendMessage(Translations.t("editor.map-messages.deleting-arena"));
                                    // With the WorldEdit engine but no FastAsyncWorldEdit plugin
                                    // loaded, the player is warned with a hint before deleting.
                                    if (map.getRegenEngine() == RegenEngine.WORLDEDIT
                                            && Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null){
                                        context.getViewer().sendMessage(Translations.t("editor.map-messages.fawe-hint"));
                                    }
                                    long start = System.currentTimeMillis();
                                    Duels.getMapsManager().deleteArena(this.map, instance, true, () -> {
                                        long end = System.currentTimeMillis();
                                        long delta = end - start;
                                        // Elapsed time is clamped to at least 1 ms before
                                        // conversion. For example, 2345 ms is passed to
                                        // DECIMAL_FORMAT as 2.345 seconds.
                                        if (delta == 0) delta = 1;
                                        context.getViewer().sendMessage(
                                                Translations.t("editor.map-messages.deleted-arena", "%seconds%", Constants.DECIMAL_FORMAT.get().format(delta / 1000D))
                                        );
                                    });
                                    // The view is refreshed right after deleteArena returns, not
                                    // inside its completion callback.
                                    this.updateView(context.getContainerView());
                                } catch (Exception ex) {
                                    // Any exception raised while starting the deletion is reported
                                    // to the player who clicked.
                                    Translations.error(player, ex);
                                }
                            };

                            // The state is read again at click time, because it may have changed
                            // since the entry was rendered.
                            MapArenasPool.InstanceState instanceState = Duels.getMapsManager().getMapPool(map).getInstanceState(instance);

                            // Reserved arenas cannot be deleted, and the player only gets a
                            // message.
                            if (instanceState == MapArenasPool.InstanceState.RESERVED){
                                view.getViewer().sendMessage(Translations.t("editor.map-messages.arena-reserved"));
                            } else {
                                // A busy arena's confirmation warns that its running match will be
                                // cancelled. Any other state gets the "cannot be undone" line.
                                List<String> lore = instanceState == MapArenasPool.InstanceState.BUSY
                                        ? Lists.newArrayList("§7This instance have a match in progress", "§7so erasing it, will cancel the match.")
                                        : Lists.newArrayList("§7This action cannot be undone.");

                                // Cancelling the confirmation reopens this layout on the original
                                // view.
                                final ConfirmationMenu confirmation = new ConfirmationMenu(
                                        (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance()
                                                .getConfiguration("confirmation_menu"),
                                        "Confirmation - Arena Deletion",
                                        lore,
                                        runnable,
                                        () -> this.open(view)
                                );
                                confirmation.open(player);
                            }
                        }
                        return;
                    }

                    // Teleporting needs a resolvable world, so an unknown world is reported by
                    // name and the click stops here.
                    if (instance.getReference().getWorld() == null)
                    {
                        context.getViewer().sendMessage(
                                Translations.t("editor.map-messages.unknown-world", "%world%", instance.getReference().getWorldName())
                        );
                        return;
                    }

                    // The instance is wrapped in a PhysicalArena to get its position reference.
                    // The layout is reopened after the teleport is scheduled.
                    PhysicalArena arena = new PhysicalArena(this.map, instance);
                    Duels.getScheduler().teleport(context.getViewer(), arena.getPositionReference());
                    this.open(context.getContainerView());
                })
                .setAddItemSlot(ctx -> this.prepareAddItem())
        );
    }

    /**
     * The first arena offers only teleport, and every later one also offers shift-left delete,
     * which mirrors the check in the click handler.
     */
    private List<ClickAction> getItemClickActions(int index, VirtualArena instance) {
        if (index == 0)
            return Lists.newArrayList(
                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Teleport to this arena")
            );
        else
            return Lists.newArrayList(
                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Teleport to this arena"),
                    ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Delete arena")
            );
    }

    private VirtualItem prepareAddItem(){
        // lite and arenaCount are captured when the slot is built and drive its glow, title and
        // lore.
        final boolean lite = Duels.getEdition() == Edition.LITE;
        final int arenaCount = this.map.getArenas().size();
        // Under LITE below the limit the title shows the usage, for example "(1/2)". At 2 or more
        // it glows and shows the locked title.
        return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                .withGlow(lite && arenaCount >= 2)
                .withDisplayName(lite && arenaCount >= 2
                        ? PremiumTeasers.lockedTitle("§aAdd Arena")
                        : "§aAdd Arena" + (lite ? " §8(" + arenaCount + "/" + 2 + ")" : ""))
                .withLore(
                        LoreBuilder.builder(this)
                                .description("§7By clicking here you will be able", "§7to add a new arena.")
                                .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Add Arena"))
                                .error(() -> this.map.getRegenEngine() == RegenEngine.WORLDEDIT
                                                && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled(),
                                        Translatable.key("editor.map-messages.new-arenas-need-worldedit"))
                                .warning(() -> lite && arenaCount < 2,
                                        Translatable.key("plans.limit.arenas",
                                                "%limit%", 2))
                                .error(() -> lite && arenaCount >= 2,
                                        PremiumTeasers.upgradeLine())
                                .error(() -> lite && arenaCount >= 2,
                                        PremiumTeasers.lore())
                                .build()
                )
                .whenClick(context -> {
                    // The live arena count is checked again at click time and opens the premium
                    // teaser instead of adding when the limit is reached.
                    if (lite && this.map.getArenas().size() >= 2) {
                        PremiumTeasers.open(context.getViewer(), "unlimited-arenas");
                        return;
                    }
                    Player player = context.getViewer();
                    player.sendMessage(t("actions.duplicate-arena"));
                    // A temporary EditableLocation with an empty slot compound is used only to
                    // capture a location. It is linked to the view under a fixed id, and its
                    // onClick call at the end starts the input.
                    EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                    temp.linkView(context.getContainerView(), "temp-spawn-location-component");
                    // The chosen location is where the new arena is created.
                    temp.setOnValueChange(value -> {
                        try {
                            // The inventory is closed first, so the player sees the chat progress
                            // messages during cloning.
                            context.getViewer().closeInventory();
                            context.getViewer()
                                    .sendMessage(Translations.t("editor.map-messages.cloning-arena"));
                            if (map.getRegenEngine() == RegenEngine.WORLDEDIT
                                    && Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null){
                                context.getViewer().sendMessage(Translations.t("editor.map-messages.fawe-hint"));
                            }
                            long start = System.currentTimeMillis();
                            // The completion callback reports the elapsed time with the same 1 ms
                            // clamp as deletion. It offers undo and reopens this layout.
                            Duels.getMapsManager().createArena(this.map, value, true, player, () -> {
                                long end = System.currentTimeMillis();
                                long delta = end - start;
                                if (delta == 0) delta = 1;
                                context.getViewer().sendMessage(
                                    Translations.t("editor.map-messages.cloned-arena", "%seconds%", Constants.DECIMAL_FORMAT.get().format(delta / 1000D))
                                );
                                // The clickable undo line is sent only when the maps manager holds
                                // a pending arena undo for this player.
                                if (Duels.getMapsManager().hasPendingArenaUndo(player.getUniqueId())) {
                                    player.spigot().sendMessage(createUndoClickableMessage());
                                }
                                // Reopened on the next tick: createArena lists the new arena only after it
                                // returns, which may be after this callback.
                                Duels.getScheduler().runSync(() -> this.open(context.getViewer()));
                            });
                        } catch (Exception e) {
                            Translations.error(player, e);
                        }
                    });
                    temp.onClick(context);
                });
    }

    /**
     * Builds a chat component from the translated undo message. Hovering shows the hover text and
     * clicking runs "/phoenixduels undoarena" as the player.
     */
    private TextComponent createUndoClickableMessage() {

        TextComponent component = new TextComponent(TextComponent.fromLegacyText(t("actions.undo-arena.message")[0]));
        component.setHoverEvent(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(t("actions.undo-arena.when-hover")[0]).create()));
        component.setClickEvent(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixduels undoarena"));

        return component;
    }


    private void save(final ContainerView view) {
        // Persists the map through MapsFacade together with the given view.
        MapsFacade.saveMap(this.map, view);
    }
}
