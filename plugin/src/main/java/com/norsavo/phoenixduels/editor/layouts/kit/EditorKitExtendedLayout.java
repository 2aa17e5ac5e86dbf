/*
 * Builds the extended-kit settings screen for one kit. A link to a category editor is added only
 * when ExtendedKits returns a provider, while the max-items number and the enabled toggle are
 * always shown. Each edit writes into the shared Kit object and then calls KitFacade.saveKit with
 * the current view, the same write-then-save pattern the other kit layouts use.
 */
package com.norsavo.phoenixduels.editor.layouts.kit;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.KitFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.kits.ExtendedKitProvider;
import com.norsavo.phoenixduels.managers.kits.ExtendedKits;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorKitExtendedLayout extends EditorFacade.EditorLayout {

    private final Kit kit;

    public EditorKitExtendedLayout(Kit kit, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.kit-editor.extended", "%kit%", kit.getIdentifier()), parent);
        this.kit = kit;
    }

    @Override
    public void onPrepare(ContainerView view) {
        ExtendedKitProvider provider = ExtendedKits.getProvider();
        // With no provider, slot (3, 2) stays empty. With a provider, it builds the category
        // editor layout right away, at prepare time, and passes this layout as its parent.
        if (provider != null) {
            this.addComponent(view, new NavigableComponent(SlotCompound.from(3, 2), this.createData(
                    Material.BOOKSHELF,
                    Translatable.key("editor.kits.extended-categories.title"),
                    Translatable.key("editor.kits.extended-categories.description")
            ), provider.createCategoriesEditor(this.kit, this)));
        }

        // The formatter picks the singular key only for exactly 1: a value of 1 uses value-one,
        // and 5 uses value with %amount% set to 5. The CLAMP(1, 41) modifier is applied to the
        // input before the change callback runs.
        this.addComponent(view, new EditableNumber<>(SlotCompound.from(7, 2), this.createData(
                Material.HOPPER,
                Translatable.key("editor.kits.extended-max-items.title"),
                Translatable.key("editor.kits.extended-max-items.description")
        ), this.kit.getExtendedMaxItems())
                .setFormatter(value -> Translatable.key(
                        value.intValue() == 1 ? "editor.kits.extended-max-items.value-one" : "editor.kits.extended-max-items.value",
                        "%amount%",
                        value.intValue()
                ))
                .addModifier(ObjectModifiers.CLAMP(1, 41))
                .setOnValueChange(value -> {
                    // The component hands back a Number, and intValue drops any fractional part
                    // before it is stored.
                    this.kit.setExtendedMaxItems(value.intValue());
                    KitFacade.saveKit(this.kit, view);
                }));

        // Seeded from isExtended, with the shared "enabled" label.
        EditableBoolean componentBoolean = new EditableBoolean(SlotCompound.from(2, 4), this.createData(
                Material.LIME_DYE,
                Translatable.key("editor.kits.extended-enabled.title"),
                Translatable.key("editor.kits.extended-enabled.description")
        ), this.label("enabled"), this.kit.isExtended());
        componentBoolean.setOnValueChange(value -> {
            this.kit.setExtended(value);
            KitFacade.saveKit(this.kit, view);
        });
        // The condition is a lambda over the kit, so isAllowedCustomKitLayouts is read whenever
        // the component evaluates it, not once here. The error appears while the kit does not
        // allow custom kit layouts, a flag set on the main kit screen.
        componentBoolean
                .addError(() -> !this.kit.isAllowedCustomKitLayouts(), Translatable.key("editor.kits.extended-enabled.needs-custom-layouts"));

        componentBoolean.setFixedPosition(true);
        this.addComponent(view, componentBoolean);
    }
}
