/*
 * Builds a grid of toggles that decide which player types one mode allows. Rows appear only for
 * the profile types enabled in configuration, in the order unranked, ranked, challenge. Each row
 * is a label pane in column 3 followed by one toggle per player type. Each toggle adds its type to
 * or removes it from the mode's allowed collection. It then registers the mode if it is not yet
 * registered, or saves it if it is.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.entity.Player;

public class EditorArenaModePlayerTypesLayout extends EditorFacade.EditorLayout {

    private final Mode mode;

    public EditorArenaModePlayerTypesLayout(Mode mode, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.modes.player-types", "%mode%", mode.getIdentifier()), parent);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The row index moves on only after a row is drawn, so rows stay packed from row 2. For
        // example, with unranked disabled and ranked enabled, ranked is drawn on row 2, and
        // challenge follows on row 3.
        int customMatchsY = 2;

        if(Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED)) {
            addComponent(view, createComponent(SlotCompound.from(3, customMatchsY), createData(
                    XMaterial.ORANGE_STAINED_GLASS_PANE,
                    Translatable.key("editor.modes.player-types.unranked.title"),
                    Translatable.key("editor.modes.player-types.unranked.description"))));

            addComponent(view, prepareEditablePlayerType(view, 4, customMatchsY, PlayerMode.UNRANKED_SOLO));
            addComponent(view, prepareEditablePlayerType(view, 5, customMatchsY, PlayerMode.UNRANKED_DUO));
            addComponent(view, prepareEditablePlayerType(view, 6, customMatchsY, PlayerMode.UNRANKED_TRIO));
            addComponent(view, prepareEditablePlayerType(view, 7, customMatchsY, PlayerMode.UNRANKED_QUAD));

            customMatchsY++;
        }

        if(Duels.getConfiguration().getAllowedTypes().contains(ProfileType.RANKED)) {
            addComponent(view, createComponent(SlotCompound.from(3, customMatchsY), createData(
                    XMaterial.ORANGE_STAINED_GLASS_PANE,
                    Translatable.key("editor.modes.player-types.ranked.title"),
                    Translatable.key("editor.modes.player-types.ranked.description"))));

            addComponent(view, prepareEditablePlayerType(view, 4, customMatchsY, PlayerMode.RANKED_SOLO));
            addComponent(view, prepareEditablePlayerType(view, 5, customMatchsY, PlayerMode.RANKED_DUO));
            addComponent(view, prepareEditablePlayerType(view, 6, customMatchsY, PlayerMode.RANKED_TRIO));
            addComponent(view, prepareEditablePlayerType(view, 7, customMatchsY, PlayerMode.RANKED_QUAD));

            customMatchsY++;
        }

        // The challenge row holds five toggles, in columns 4 to 8. It is the last row, so the
        // index is not advanced after it.
        if(Duels.getConfiguration().getAllowedTypes().contains(ProfileType.CHALLENGE)) {
            addComponent(view, createComponent(SlotCompound.from(3, customMatchsY), createData(
                    XMaterial.ORANGE_STAINED_GLASS_PANE,
                    Translatable.key("editor.modes.player-types.challenge.title"),
                    Translatable.key("editor.modes.player-types.challenge.description"))));

            addComponent(view, prepareEditablePlayerType(view, 4, customMatchsY, PlayerMode.SOLO_CHALLENGE));
            addComponent(view, prepareEditablePlayerType(view, 5, customMatchsY, PlayerMode.PARTY_CHALLENGE));
            addComponent(view, prepareEditablePlayerType(view, 6, customMatchsY, PlayerMode.PARTY_FFA));
            addComponent(view, prepareEditablePlayerType(view, 7, customMatchsY, PlayerMode.PARTY_TEAM_FIGHT));
            addComponent(view, prepareEditablePlayerType(view, 8, customMatchsY, PlayerMode.PARTY_MULTI_TEAM_FIGHT));
        }
    }

    private EditableBoolean prepareEditablePlayerType(ContainerView view, int x, int y, PlayerMode playerType) {
        // The state read here only picks the pane colour: lime if the type is allowed, red if not.
        // The toggle's value is read again from the mode through the supplier, so it follows later
        // changes.
        boolean initialState = mode.getAllowedPlayerType().contains(playerType);
        ComponentData data = prepareData(x, y, playerType, initialState);

        EditableBoolean editable = new EditableBoolean(data, label("enabled"), () -> mode.getAllowedPlayerType().contains(playerType));
        editable.setOnValueChange(value -> {
            // true adds the type and false removes it, directly on the collection returned by the
            // mode. Nothing is copied.
            if(value) {
                mode.getAllowedPlayerType().add(playerType);
            } else {
                mode.getAllowedPlayerType().remove(playerType);
            }

            save(view);
        });

        return editable;
    }

    private ComponentData prepareData(int x, int y, PlayerMode playerType, boolean state) {
        // The button name comes from humanizing the enum constant. The description key gets the
        // type's tag through %tag%.
        String displayName = StringUtil.humanize(playerType);

        return createData(x, y,
                state ? XMaterial.LIME_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE,
                Translatable.literal(displayName),
                Translatable.key("editor.modes.player-types.state-description", "%tag%", playerType.getTag()));
    }

    /**
     * The first toggle on a mode that is not yet registered registers it, passing true. Later
     * toggles find it registered and only save it. Errors are shown to the viewer, and the
     * in-memory change is kept.
     */
    private void save(ContainerView view) {
        try {
            ModesManager manager = Duels.getModesManager();
            if (!this.mode.isRegistered()) {
                manager.registerMode(this.mode, true);
            } else {
                manager.saveMode(this.mode);
            }
        }catch (Exception e) {
            Player player = view.getViewer();
            Translations.error(player, e);
        }
    }
}
