package com.norsavo.phoenixduels.limbo.components;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PlayerInventoryLoadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.kit.KitItemsEditorMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

/**
 * Switches a mode between a premade kit and the players' own inventory. With the premade kit
 * chosen, a shift click opens the kit's items, where the linked kit can also be changed.
 */
public class LoadoutComponent extends EditableListSingleOption<Loadout> {

    private final Mode mode;

    public LoadoutComponent(Mode mode, SlotCompound slot, ComponentData data) {
        super(slot, data, options(mode), mode.getLoadout());
        this.mode = mode;
        setItemFormatter(loadout -> Translatable.key("editor.modes.loadout.types." + loadout.getKey().toString().toLowerCase().replace('_', '-')));
        setClickAction(new ClickAction(ClickAction.ClickType.SHIFT_LEFT, Translatable.key("editor.modes.loadout.edit-kit")), context -> editKit(context));
    }

    /**
     * The mode's own loadout stays an option, so its settings survive switching back and forth; a
     * new premade kit links the kit named like the mode when there is one.
     */
    private static List<Loadout> options(Mode mode) {
        Loadout current = mode.getLoadout();
        String sameName = Duels.getKitsManager().getKitOrNull(mode.getIdentifier()) == null ? null : mode.getIdentifier();
        return Lists.newArrayList(current instanceof PremadeKitLoadout ? current : new PremadeKitLoadout(sameName),
                current instanceof PlayerInventoryLoadout ? current : new PlayerInventoryLoadout());
    }

    private void editKit(ClickViewContext context) {
        if (!(getCurrentOption() instanceof PremadeKitLoadout)) {
            Translations.send(context.getViewer(), Translations.t("editor.modes.loadout.not-premade"));
            return;
        }
        PremadeKitLoadout loadout = (PremadeKitLoadout) getCurrentOption();
        Kit kit = loadout.getResolvedKit() != null ? loadout.getResolvedKit() : Duels.getKitsManager().getKitOrNull(mode.getIdentifier());
        if (kit == null) {
            Translations.send(context.getViewer(), Translations.t("editor.modes.loadout.no-kit"));
            return;
        }
        // A new link is stored like any other change of the loadout, so the mode is saved.
        new KitItemsEditorMenu((KitItemsEditorMenu.KitItemsEditorMenuConfiguration) MenuRegistry.getInstance().getConfiguration("kit_items_editor"),
                getContainerLayout(), kit, loadout, () -> setValue(getValue().get())).open(context.getViewer());
    }
}
