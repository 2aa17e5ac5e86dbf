/*
 * Shows the mode ids that a map allows and lets the viewer remove one with a left click or add one
 * through a selector menu. The menu lists only registered modes the map does not yet allow.
 * onPrepare builds a paginated list whose supplier reads the map's allowed-id collection each time
 * it renders. Each id is looked up in the modes manager, and ids with no registered mode are drawn
 * as a barrier. Removing and adding both change that collection directly and then call save, which
 * passes the map and a view to MapsFacade.saveMap. The add slot is built once in onPrepare and is
 * air when every registered mode is already allowed.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.MapsFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorMapAllowedModesLayout extends EditorFacade.EditorLayout {

    private final Map map;

    public EditorMapAllowedModesLayout(Map map, EditorFacade.EditorLayout parent) {
        // The title embeds the map identifier, so each map's screen is labelled with its own id.
        super(String.format("Editor > Edit %s Arena", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The row count is ceil((allowed + 1) / 7), with a minimum of 1, where the extra 1 leaves
        // room for the add slot. For example, 7 allowed ids give ceil(8/7) = 2 rows and 0 ids give
        // 1 row. Page controls sit at positions (1,2) and (9,2).
        addComponent(
            view,
            new SimplePaginatedList<>(
                SlotCompound.fromGrid(10, Math.max(1, (int) Math.ceil((map.getAllowedModeIds().size() + 1) / 7D)), 7),
                new PagingData(
                    PaginationSettings.ItemsAlign.LEFT, 
                    InventoryUtil.getPositionRaw(1, 2), 
                    InventoryUtil.getPositionRaw(9, 2)
                ),
                view1 -> this.map.getAllowedModeIds()
            )
                .setOnItemRender((viewContext, i, contextItem, allowedModeId) -> {
                    // getModeOrNull yields null for an id that no registered mode matches. Such
                    // stale ids are still listed so they can be removed.
                    Mode mode = Duels.getModesManager().getModeOrNull(allowedModeId);
                    // Unknown ids get the invalid-mode description but the same remove action as
                    // valid ones.
                    if (mode == null) {
                        contextItem.withItem(Material.BARRIER)
                            .withDisplayName(String.format("§cUnknown mode §7(Id: %s)", allowedModeId))
                            .withLore(
                                ClickActionsFacade.applyActions(
                                    this,
                                    Lists.newArrayList(
                                        t(Translatable.key("editor.maps.allowed-modes.invalid-mode.description"))
                                    ),
                                    this.getItemClickActions(allowedModeId)
                                )
                            );
                    } else {
                        contextItem.withItem(mode.getDisplayIcon())
                            .withDisplayName(String.format("§a%s §7(Id: %s)", Translations.r(mode.getDisplayName()), mode.getIdentifier()))
                            .withLore(
                                ClickActionsFacade.applyActions(
                                    this, 
                                    Lists.newArrayList(
                                        t(Translatable.key("editor.maps.allowed-modes.valid-mode.description"))
                                    ), 
                                    this.getItemClickActions(allowedModeId)
                                )
                            );
                    }
                })
                .setOnItemClick((context, index, allowedModeId) -> {
                    // Only left clicks act, which matches the single LEFT action advertised in the
                    // lore.
                    if (!context.isLeftClick()) {
                        return;
                    }

                    // This removes from the same live collection the list supplier returns, so
                    // after saving, updateView re-renders without the entry.
                    this.map.getAllowedModeIds().remove(allowedModeId);
                    this.save(context.getContainerView());
                    context.getContainerView().updateView();
                })
                .setAddItemSlot(this.prepareAddItem())
        );
    }

    /**
     * Collects every registered mode id into a set and removes each allowed id from it. The result
     * is true if any id is left. For example, registered {a, b} and allowed {a, x} leave {b}, so
     * the result is true. Allowed ids that no registered mode has do not affect the result.
     */
    private boolean moreAvailableModes() {
        Set<String> identifiers = new HashSet<>();
        for (Mode mode : Duels.getModesManager().getModes()) {
            identifiers.add(mode.getIdentifier());
        }

        for (String mode : this.map.getAllowedModeIds()) {
            identifiers.remove(mode);
        }

        return !identifiers.isEmpty();
    }

    /**
     * Every entry gets the same single left-click remove action, whatever its id.
     */
    private List<ClickAction> getItemClickActions(String allowedModeId) {
        return Lists.newArrayList(
            ClickAction.legacy(ClickAction.ClickType.LEFT, "Remove mode")
        );
    }

    private VirtualItem prepareAddItem() {
        // Air makes the add slot blank when there is nothing left to allow.
        if (!moreAvailableModes()) return VirtualItem.from(Material.AIR);
        return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                .withDisplayName(t("editor.maps.allowed-modes.allow-mode.title")[0])
                .withLore(ClickActionsFacade.applyActions(
                        this,
                        Lists.newArrayList(t("editor.maps.allowed-modes.allow-mode.description")[0]),
                        Lists.newArrayList(
                                ClickAction.legacy(ClickAction.ClickType.LEFT, "Allow arena mode")
                        )
                ))
                .whenClick(context -> {
                    // The viewer is captured here so the selector's back action can reopen this
                    // layout for the same player.
                    final Player viewer = context.getViewer();
                    List<SelectOptionMenu.OptionItem<Mode>> options = new ArrayList<>();
                    for (Mode mode : Duels.getModesManager().getModes()) {
                        // Modes the map already allows are skipped, so the selector offers only
                        // new ones.
                        if (this.map.getAllowedModeIds().contains(mode.getIdentifier())) continue;

                        List<String> lore = new ArrayList<>();
                        for (String line : mode.getDisplayDescription()) {
                            // Each description line has its '&' color codes translated and is
                            // prefixed with gray.
                            lore.add("§7" + ChatColor.translateAlternateColorCodes('&', line));
                        }
                        lore = ClickActionsFacade.applyActions(
                                this,
                                lore,
                                ClickAction.legacy(ClickAction.ClickType.LEFT, "Allow arena mode")
                        );

                        options.add(new SelectOptionMenu.OptionItem<>(
                                mode,
                                mode.getDisplayIcon(),
                                String.format("§a%s §7(Id: %s)", Translations.r(mode.getDisplayName()), mode.getIdentifier()),
                                lore
                        ));
                    }
                    // Choosing a mode appends its id to the map's allowed collection and saves
                    // through the container view of the click that opened the selector.
                    SelectOptionMenu<Mode> selector = new SelectOptionMenu<>(
                            this.plugin,
                            "Arena Mode Selector",
                            options,
                            mode -> {
                                this.map.getAllowedModeIds().add(mode.getIdentifier());
                                this.save(context.getContainerView());
                            }
                    );
                    // Going back from the selector reopens this layout instead of the selector's
                    // default target.
                    selector.setBackConsumer(viewer1 -> this.open(viewer));
                    selector.open(viewer);
                });
    }

    private void save(ContainerView view) {
        MapsFacade.saveMap(this.map, view);
    }
}
