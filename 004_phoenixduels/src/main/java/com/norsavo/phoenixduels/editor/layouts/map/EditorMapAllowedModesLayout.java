/*
 * Shows the mode ids a map allows as a paginated list, removes an entry on left click, and adds
 * modes through a mode selector menu. The list supplier returns map.getAllowedModeIds() itself, so
 * removals and additions mutate that collection in place before save() persists the map. save()
 * registers the map when it is not yet registered and otherwise saves it. The add slot is decided
 * once per prepare and becomes an AIR item when every known mode is already allowed.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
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
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class EditorMapAllowedModesLayout extends EditorFacade.EditorLayout {
    private final Map map;

    public EditorMapAllowedModesLayout(Map map, EditorFacade.EditorLayout parent) {
        super(String.format("Editor > Edit %s Arena", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view,
                new SimplePaginatedList<>(
                        SlotCompound.fromGrid(10, Math.max(1, (int) Math.ceil((map.getAllowedModeIds().size() + 1) / 7.0)), 7),
                        new PagingData(PaginationSettings.ItemsAlign.LEFT,
                                InventoryUtil.getPositionRaw(1, 2),
                                InventoryUtil.getPositionRaw(9, 2)
                        ),
                        sortingContext -> {
                            return map.getAllowedModeIds();
                        })
                        .setOnItemRender((context, index, display, allowedModeId) -> {
                            // An allowed id with no matching mode is still listed, as a barrier
                            // item, so it can be removed.
                            Mode mode = Duels.getModesManager().getModeOrNull(allowedModeId);
                            if (mode == null) {
                                display
                                        .withItem(XMaterial.BARRIER)
                                        .withDisplayName(String.format("§cUnknown mode §7(Id: %s)", allowedModeId))
                                        .withLore(ClickActionsFacade.applyActions(this,
                                                Lists.newArrayList(t(Translatable.key("editor.maps.allowed-modes.invalid-mode.description"))),
                                                getItemClickActions(allowedModeId)));
                            } else {
                                display
                                        .withItem(mode.getDisplayIcon())
                                        .withDisplayName(String.format("§a%s §7(Id: %s)", Translations.r(mode.getDisplayName()), mode.getIdentifier()))
                                        .withLore(ClickActionsFacade.applyActions(this,
                                                Lists.newArrayList(t(Translatable.key("editor.maps.allowed-modes.valid-mode.description"))),
                                                getItemClickActions(allowedModeId)));
                            }
                        })
                        .setOnItemClick((clickViewContext, index, allowedModeId) -> {
                            // Only left click removes, matching the single action shown in the
                            // lore.
                            if (!clickViewContext.isLeftClick()) return;
                            map.getAllowedModeIds().remove(allowedModeId);
                            // The map is saved before the view is refreshed, so a save error is
                            // reported before the updated list is shown.
                            save(clickViewContext.getContainerView());
                            clickViewContext.getContainerView().updateView();
                        })
                        .setAddItemSlot(prepareAddItem()));
    }

    /**
     * Takes every registered mode id and subtracts the allowed ids; any remainder means a mode can
     * still be added. Example: modes {a, b} with allowed {a} leave {b}, so it returns true.
     * Allowed ids with no registered mode do not affect the result.
     */
    private boolean moreAvailableModes() {
        Set<String> identifiers = new HashSet<>();
        for (Mode mode : Duels.getModesManager().getModes()) {
            identifiers.add(mode.getIdentifier());
        }
        for (String mode : map.getAllowedModeIds()) {
            identifiers.remove(mode);
        }
        return !identifiers.isEmpty();
    }

    /**
     * Valid and unknown modes get the same single Remove action.
     */
    private List<ClickAction> getItemClickActions(String allowedModeId) {
        List<ClickAction> actions = new ArrayList<>();
        actions.add(ClickAction.legacy(ClickAction.ClickType.LEFT, "Remove mode"));
        return actions;
    }

    private VirtualItem prepareAddItem() {
        // Without addable modes the add slot is rendered as AIR.
        if (!moreAvailableModes()) {
            return VirtualItem.from(XMaterial.AIR);
        }

        return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                .withDisplayName(t("editor.maps.allowed-modes.allow-mode.title")[0])
                .withLore(ClickActionsFacade.applyActions(this,
                        Lists.newArrayList(t("editor.maps.allowed-modes.allow-mode.description")[0]),
                        Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Allow arena mode"))))
                .whenClick(clickViewContext -> {
                    Player player = clickViewContext.getViewer();

                    List<SelectOptionMenu.OptionItem<Mode>> options = new ArrayList<>();
                    for(Mode mode : Duels.getModesManager().getModes()){
                        // Modes the map already allows are left out of the selector.
                        if(map.getAllowedModeIds().contains(mode.getIdentifier())) continue;
                        List<String> lore = new ArrayList<>();
                        // Each description line is prefixed with gray and has its '&' color codes
                        // translated.
                        for(String line : mode.getDisplayDescription()) lore.add("§7" + ChatColor.translateAlternateColorCodes('&', line));
                        lore = ClickActionsFacade.applyActions(this,
                                lore,
                                ClickAction.legacy(ClickAction.ClickType.LEFT, "Allow arena mode"));
                        options.add(new SelectOptionMenu.OptionItem<>(
                                mode,
                                mode.getDisplayIcon(),
                                String.format("§a%s §7(Id: %s)", Translations.r(mode.getDisplayName()), mode.getIdentifier()),
                                lore));
                    }


                    // Choosing a mode appends its identifier to the live allowed list and saves
                    // the map; this handler does not refresh the view itself.
                    SelectOptionMenu<Mode> selector = new SelectOptionMenu<>(plugin, "Arena Mode Selector", options, mode -> {
                        map.getAllowedModeIds().add(mode.getIdentifier());
                        save(clickViewContext.getContainerView());
                    });
                    // Going back from the selector reopens this layout for the player.
                    selector.setBackConsumer(needsRefresh -> open(player));
                    selector.open(player);
                });
    }

    /**
     * Persists the map and reports any exception to the viewer instead of propagating it, so
     * callers continue even when saving fails.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            if (!map.isRegistered()) manager.registerMap(map, true);
            else manager.saveMap(map);
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }
}
