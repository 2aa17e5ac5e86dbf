/*
 * Edits a mode category's display item: the icon, its name and its lore lines. Each editor
 * rebuilds the item from the category's current display, stores it back with setDisplay, and saves
 * every category. The name and lore editors are locked while the display is AIR, so they only ever
 * change an item that exists. Their starting values are read from the display when the screen is
 * prepared.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorModeCategoryDisplayLayout extends EditorFacade.EditorLayout {

    private final ModeCategory category;

    public EditorModeCategoryDisplayLayout(ModeCategory category, EditorFacade.EditorLayout parent) {
        super("Editor > Modes > Category > Display", parent);
        this.category = category;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new EditableIcon(SlotCompound.from(3,2), createData(
                XMaterial.AIR,
                Translatable.key("editor.modes.category.display-item.title"),
                Translatable.key("editor.modes.category.display-item.description")),
                this.category.getDisplay())
                .setOnValueChange(value -> {
                    // Stores a clone, so later changes to the item handed over by the editor do
                    // not reach the category's display.
                    this.category.setDisplay(value.clone());

                    save(view);
                }));

        // When the display is AIR, the field starts as "Not Set". An empty value is shown with the
        // default label, and any other value is shown with its colour codes translated.
        addComponent(view, new EditableString(SlotCompound.from(5,2), createData(
                XMaterial.PAPER,
                Translatable.key("editor.modes.category.display-name.title"),
                Translatable.key("editor.modes.category.display-name.description")),
                label("display-name"),
                this.category.getDisplay().getType() == Material.AIR ? "Not Set" : ItemBuilder.of(this.category.getDisplay()).getDisplayName())
                .setFormatter(value -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value)))
                .setOnValueChange(value -> {
                    // Starts from the current display, so the icon and lore are kept and only the
                    // name is replaced. Colour codes are translated before the name is stored.
                    this.category.setDisplay(ItemBuilder.of(this.category.getDisplay()).setDisplayName(Utilities.getNMSFactory().translateColorCodes(value)).build());

                    save(view);
                }).setLocked(ctx -> this.category.getDisplay().getType() == Material.AIR));

        addComponent(view, new EditableStringList(SlotCompound.from(7,2), createData(
                ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER)),
                Translatable.key("editor.modes.category.display-lore.title"),
                Translatable.key("editor.modes.category.display-lore.description")),
                label("line"),
                this.category.getDisplay().getType() == Material.AIR ? Lists.newArrayList() : ItemBuilder.of(this.category.getDisplay()).getLore())
                .setOnValueChange(value -> {
                    // Each line has its colour codes translated. The whole lore is then replaced
                    // by the new list, not merged with the old one.
                    List<String> rawLore = value.stream().map(str -> Utilities.getNMSFactory().translateColorCodes(str)).collect(Collectors.toList());

                    this.category.setDisplay(ItemBuilder.of(this.category.getDisplay())
                            .setLore(rawLore).build());

                    save(view);
                }).setLocked(ctx -> this.category.getDisplay().getType() == Material.AIR));
    }

    /**
     * Saves all mode categories, not only this one. A failure is reported to the viewer, and the
     * in-memory edit stays.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            Duels.getModesManager().saveModeCategories();
        }catch (Exception e) {
            Translations.error(player, e);
        }
    }
}
