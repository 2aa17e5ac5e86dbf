/*
 * Shows the registered mode presets as a paginated list of items, and on a left click imports an
 * installed preset as a new mode. The list's data function returns ModePresetRegistry.list(). Each
 * entry is drawn one of two ways: installed presets show their description, addon and action hint,
 * and the rest are drawn as locked with the reasons. A click on an installed entry goes through
 * importPreset, which creates the mode, announces it and opens the arena mode editor for it.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.ModePresetFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.ModePresetRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Offers predefined mode presets.
 */
public class EditorImportModesLayout extends EditorFacade.EditorLayout {

    /**
     * The layout this screen was opened from, kept so that the editor of a newly imported mode
     * goes back there and not to the preset list.
     */
    private final EditorFacade.EditorLayout modesLayout;

    public EditorImportModesLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("mode-presets.editor.title"), parent);
        this.modesLayout = parent;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new PresetsList());
    }

    private void importPreset(Player viewer, ModePresetRegistry.Listing listing) {
        try {
            // Builds a new Mode from the listing's preset. Failures thrown here skip both the
            // announcement and the opening of the editor.
            Mode mode = ModePresetFacade.importPreset(listing.getPreset(), null);
            ModePresetFacade.announce(viewer, listing.getPreset(), mode);
            // The new mode's editor gets modesLayout as its parent, not this layout, so going back
            // skips the preset list.
            new EditorArenaModeLayout(mode, modesLayout).open(viewer);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            Translations.send(viewer, exception.getMessage());
        } catch (Exception exception) {
            Translations.error(viewer, exception);
        }
    }

    private class PresetsList extends SimplePaginatedList<ModePresetRegistry.Listing> {

        PresetsList() {
            super(SlotCompound.fromGrid(10, 3, 7), new PagingData(PaginationSettings.ItemsAlign.LEFT,
                    InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)),
                    view -> ModePresetRegistry.list());
            setOnItemRender((context, index, display, listing) -> {
                // The name is coloured first and then stripped of colour codes, so only plain text
                // is placed into the translated title, which carries its own formatting.
                String prettyName = ChatColor.stripColor(ModePresetFacade.color(listing.getDisplayName()));
                display.withMaterial(ModePresetFacade.material(listing.getIcon()))
                        .withFlag(Constants.ITEM_FLAGS);
                if (listing.isInstalled()) {
                    List<String> lore = new ArrayList<>();
                    for (String line : listing.getPreset().getDescription()) lore.add(ModePresetFacade.color(line));
                    // Translations.t returns an array of lines, and only its first element is used
                    // as the item name.
                    display.withDisplayName(Translations.t("mode-presets.editor.entry.title", "%name%", prettyName)[0])
                            .withLore(LoreBuilder.builder(EditorImportModesLayout.this)
                                    .description(lore)
                                    .attribute(Translatable.key("mode-presets.editor.entry.addon"), listing.getAddonName())
                                    .actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("mode-presets.editor.entry.action")))
                                    .build());
                } else {
                    display.withDisplayName(Translations.t("mode-presets.editor.locked.title", "%name%", prettyName)[0])
                            .withLore(LoreBuilder.builder(EditorImportModesLayout.this)
                                    .description(Translatable.key("mode-presets.editor.locked.description"))
                                    .error(() -> true, Translatable.key("mode-presets.editor.locked.requires-addon", "%addon%", listing.getAddonName()))
                                    .error(() -> !Duels.isPremium(), Translatable.key("mode-presets.editor.locked.requires-premium"))
                                    .build());
                }
            });
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, ModePresetRegistry.Listing listing) {
            // Locked entries are still drawn, but any click on them, or a non-left click on any
            // entry, does nothing.
            if (context.isLeftClick() && listing.isInstalled()) importPreset(context.getViewer(), listing);
        }
    }
}
