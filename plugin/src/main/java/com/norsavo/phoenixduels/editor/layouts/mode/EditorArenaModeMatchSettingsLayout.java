/*
 * Edits the numeric match settings of an arena mode: rounds to win, pre-fight delay, match
 * duration and cooldown. Each EditableNumber is seeded from the mode and shows its value
 * pluralised with a unit label. It runs a modifier on new input, then stores the value on the Mode
 * and calls save. Saving registers the mode if it is not registered yet and otherwise saves it
 * through ModesManager.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.entity.Player;

public class EditorArenaModeMatchSettingsLayout extends EditorFacade.EditorLayout {

    /**
     * Mode edited here; the same instance the parent layout holds.
     */
    private final Mode mode;

    public EditorArenaModeMatchSettingsLayout(Mode mode, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.modes.match-settings", "%mode%", mode.getIdentifier()), parent);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The description is filled with the configured rounds format applied to the current
        // rounds-to-win value. This is computed once when the component is built, so it shows the
        // value as of prepare time.
        addComponent(view, new EditableNumber<>(SlotCompound.from(3, 2), createData(XMaterial.FIRE_CHARGE, Translatable.key("editor.modes.match-settings.default-rounds-to-win.title"), Translatable.key("editor.modes.match-settings.default-rounds-to-win.description", "%rounds_format%", Duels.getConfiguration().getMatchRoundsFormat().describe(mode.getRoundsToWin()))),
                mode.getRoundsToWin()
        ).setFormatter(value -> Translations.plural(label("round"), value)).addModifier(ObjectModifiers.GREATHER_THEN_ONE).setOnValueChange(value -> {
            mode.setRoundsToWin(value);
            save(view);
        }));

        // The three second-based settings share one pattern: a pluralised "second" label and the
        // POSITIVE_NUMBER modifier, while rounds to win uses GREATHER_THEN_ONE.
        addComponent(view, new EditableNumber<>(SlotCompound.from(4, 2), createData(XMaterial.SUGAR, Translatable.key("editor.modes.match-settings.pre-fight-delay.title"), Translatable.key("editor.modes.match-settings.pre-fight-delay.description")),
                mode.getPreFightDelaySeconds()
        ).setFormatter(value -> Translations.plural(label("second"), value)).addModifier(ObjectModifiers.POSITIVE_NUMBER).setOnValueChange(value -> {
            mode.setPreFightDelaySeconds(value);
            save(view);
        }));

        addComponent(view, new EditableNumber<>(SlotCompound.from(6, 2), createData(XMaterial.GUNPOWDER, Translatable.key("editor.modes.match-settings.duration-seconds.title"), Translatable.key("editor.modes.match-settings.duration-seconds.description")),
                mode.getDurationSeconds()
        ).setFormatter(value -> Translations.plural(label("second"), value)).addModifier(ObjectModifiers.POSITIVE_NUMBER).setOnValueChange(value -> {
            mode.setDurationSeconds(value);
            save(view);
        }));

        addComponent(view, new EditableNumber<>(SlotCompound.from(7, 2), createData(XMaterial.CLOCK, Translatable.key("editor.modes.match-settings.cooldown-seconds.title"), Translatable.key("editor.modes.match-settings.cooldown-seconds.description")),
                mode.getCooldownSeconds()
        ).setFormatter(value -> Translations.plural(label("second"), value)).addModifier(ObjectModifiers.POSITIVE_NUMBER).setOnValueChange(value -> {
            mode.setCooldownSeconds(value);
            save(view);
        }));
    }

    /**
     * Same persistence rule as the commands layout: an unregistered mode is registered with the
     * flag true, and a registered one is saved. Because the setter runs before save, a failing
     * save still leaves the new value on the in-memory Mode; the exception is only reported to the
     * viewing player.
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
            Player player = view.getViewer();

            Translations.error(player, ex);
        }
    }
}
