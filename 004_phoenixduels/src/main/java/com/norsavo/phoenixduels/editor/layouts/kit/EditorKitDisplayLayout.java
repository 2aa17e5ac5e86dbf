/*
 * Builds the display sub-screen of the kit editor, with an editable icon at (3, 2) and an editable
 * name at (5, 2). Each slot starts from the kit's current value. When either component reports a
 * new value, its handler writes it into the Kit instance this layout holds. It then saves the kit
 * through KitFacade with the current view, so every change is stored as soon as it is made.
 */
package com.norsavo.phoenixduels.editor.layouts.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.KitFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

/**
 * Holds the same Kit object as the kit editor that opens it, so edits made here are the ones that
 * editor later reads.
 */
public class EditorKitDisplayLayout extends EditorFacade.EditorLayout {
    private final Kit kit;

    /**
     * The parent is handed to the base class, which exposes it through getParent() for returning
     * to the previous screen.
     */
    public EditorKitDisplayLayout(Kit kit, EditorFacade.EditorLayout parent) {
        super("Editor > Kits > Kit > Display", parent);
        this.kit = kit;
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view,
                new EditableIcon(SlotCompound.from(3, 2), createData(ItemBuilder.of(XMaterial.DIAMOND_SWORD).addItemFlags(Constants.ITEM_FLAGS).build(),
                        "§aDisplay Item", "§7This item will serve as the display", "§7representing this kit."), kit.getDisplayIcon())
                        .setOnValueChange(value -> {
                            // Stores a clone rather than the ItemStack passed to the callback, so
                            // the kit does not share that instance with the component.
                            kit.setDisplayIcon(value.clone());
                            KitFacade.saveKit(kit, view);
                        })
        );

        this.addComponent(view,
                new EditableString(SlotCompound.from(5, 2), createData(XMaterial.PAPER,
                            Translatable.literal("§aDisplay Name"), Translatable.literal(Lists.newArrayList("§7The display name for this kit."))),
                        kit.getDisplayName())
                        .setOnValueChange(value -> {
                            // The name is stored exactly as entered; no modifier checks or
                            // normalizes it, unlike the identifier field of the kit editor.
                            kit.setDisplayName(value);
                            KitFacade.saveKit(kit, view);
                        })
        );
    }
}
