/*
 * Builds the editor screen for a kit's display icon and display name. onPrepare places two
 * editable components, each seeded from the kit's current value. When the player changes either
 * one, its callback writes the new value into the shared Kit object and then persists the kit
 * through KitFacade.saveKit with the current view.
 */
package com.norsavo.phoenixduels.editor.layouts.kit;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.KitFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorKitDisplayLayout extends EditorFacade.EditorLayout {

    /**
     * The same Kit instance the parent layout passes in, so edits made here mutate that object in
     * place.
     */
    private final Kit kit;

    public EditorKitDisplayLayout(Kit kit, EditorFacade.EditorLayout parent) {
        // The identifier is read once at construction, so the title keeps the old identifier if it
        // changes while this layout exists.
        super(Translatable.key("editor.titles.kit-editor.display", "%kit%", kit.getIdentifier()), parent);
        this.kit = kit;
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view, new EditableIcon(SlotCompound.from(3, 2), this.createData(
                ItemBuilder.of(Material.DIAMOND_SWORD).addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.kits.display-item.title"),
                Translatable.key("editor.kits.display-item.description")
        ), kit.getDisplayIcon())
                .setOnValueChange(value -> {
                    // Stores a copy of the chosen ItemStack, so later changes to the component's
                    // own stack do not alter the kit's icon.
                    this.kit.setDisplayIcon(value.clone());
                    // Each single change is saved at once; there is no separate save step for this
                    // screen.
                    KitFacade.saveKit(this.kit, view);
                }));

        this.addComponent(view, new EditableString(SlotCompound.from(5, 2), this.createData(
                Material.PAPER,
                Translatable.key("editor.kits.display-name.title"),
                Translatable.key("editor.kits.display-name.description")
        ), kit.getDisplayName())
                .setOnValueChange(value -> {
                    this.kit.setDisplayName(value);
                    KitFacade.saveKit(this.kit, view);
                }));
    }
}
