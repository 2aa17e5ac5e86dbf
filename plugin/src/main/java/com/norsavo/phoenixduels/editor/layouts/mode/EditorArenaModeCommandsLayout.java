/*
 * Edits the four command lists of an arena mode, labelled by their keys as start, end, winner and
 * loser commands. Each list component passes the whole edited list to the matching setter on the
 * Mode and then calls save. Saving goes through ModesManager directly rather than through the
 * facade that the main mode layout uses.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

public class EditorArenaModeCommandsLayout extends EditorFacade.EditorLayout {

    /**
     * Same Mode instance the parent layout edits.
     */
    private final Mode mode;

    public EditorArenaModeCommandsLayout(Mode mode, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.modes.commands", "%mode%", mode.getIdentifier()), parent);
        this.mode = mode;
    }

    /**
     * Each editable list is seeded with the mode's current list; on change, the new list replaces
     * it before saving.
     */
    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view, new EditableStringList(SlotCompound.from(3, 2), createData(XMaterial.SNOWBALL, Translatable.key("editor.modes.commands.start.title"), Translatable.key("editor.modes.commands.start.description")),
                label("command"),
                mode.getStartCommands()
        ).setOnValueChange(value -> {
            mode.setStartCommands(value);
            save(view);
        }));

        this.addComponent(view, new EditableStringList(SlotCompound.from(4, 2), createData(XMaterial.FIREWORK_STAR, Translatable.key("editor.modes.commands.end.title"), Translatable.key("editor.modes.commands.end.description")),
                label("command"),
                mode.getEndCommands()
        ).setOnValueChange(value -> {
            mode.setEndCommands(value);
            save(view);
        }));

        addComponent(view, new EditableStringList(SlotCompound.from(6, 2), createData(XMaterial.MAGMA_CREAM, Translatable.key("editor.modes.commands.winner.title"), Translatable.key("editor.modes.commands.winner.description")),
                label("command"),
                mode.getWinCommands()
        ).setOnValueChange(value -> {
            mode.setWinCommands(value);
            save(view);
        }));

        addComponent(view, new EditableStringList(SlotCompound.from(7, 2), createData(XMaterial.SLIME_BALL, Translatable.key("editor.modes.commands.loser.title"), Translatable.key("editor.modes.commands.loser.description")),
                label("command"),
                mode.getLoseCommands()
        ).setOnValueChange(value -> {
            mode.setLoseCommands(value);
            save(view);
        }));
    }

    /**
     * Persists the mode. A mode that is not yet registered is registered with the flag true, so
     * the first command edit on a new mode registers it; a registered mode is saved instead.
     * Exceptions are caught and reported to the viewer instead of propagating into the component
     * callback.
     */
    private void save(ContainerView view) {
        try {
            ModesManager manager = Duels.getModesManager();
            if (!mode.isRegistered()) {
                manager.registerMode(mode, true);
            } else {
                manager.saveMode(mode);
            }
        } catch (Exception ex) {
            Translations.error(view.getViewer(), ex);
        }
    }
}
