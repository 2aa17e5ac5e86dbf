/*
 * Builds the ranked settings page for the rule that players must play unranked games before ranked
 * ones. It has a toggle, the required game count and a bypass permission string. Each component
 * reads its value from the configuration when the page is prepared, and its callback writes the
 * value back and then queues a save.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.universal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

/**
 * Child page opened from the universal settings page, which passes itself in as the parent.
 */
public class EditorSettingsUniversalRankedLayout extends EditorFacade.EditorLayout {
	public EditorSettingsUniversalRankedLayout(EditorFacade.EditorLayout parent) {
		super(Translatable.key("editor.titles.settings.universal.ranked"), parent);
	}

	@Override
	public void onPrepare(ContainerView view) {
		// The dye colour reflects the toggle's state at prepare time: lime when enabled, gray
		// otherwise. setFixedPosition(true) is set only on this component.
		addComponent(view, new EditableBoolean(SlotCompound.from(3, 4),
				createData(
						Duels.getConfiguration().isRankedUnrankedGamesRequirementEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE,
						Translatable.key("editor.settings.universal.ranked.unranked.status.title"), 
						Translatable.key("editor.settings.universal.ranked.unranked.status.description")
				), label("enabled"), Duels.getConfiguration().isRankedUnrankedGamesRequirementEnabled())
				.setOnValueChange(value -> {
					// Only the flag changes here; the required count and bypass permission keep
					// their stored values.
					Duels.getConfiguration().setRankedUnrankedGamesRequirementEnabled(value);
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
				.setFixedPosition(true)
		);
		// Displays the count with a singular or plural word, for example 3 becomes "3 Games".
		// Edits pass through GREATHER_THEN_ONE before being stored.
		addComponent(view, new EditableNumber<>(SlotCompound.from(4, 2),
				createData(
						XMaterial.IRON_SWORD, 
						Translatable.key("editor.settings.universal.ranked.unranked.wins.title"),
						Translatable.key("editor.settings.universal.ranked.unranked.wins.description")
				),
				Duels.getConfiguration().getRankedUnrankedGamesRequirementAmount()
		).setFormatter(value -> Translatable.literal("%d %s".formatted(value, value == 1 ? "Game" : "Games")))
				.addModifier(ObjectModifiers.GREATHER_THEN_ONE)
				.setOnValueChange(value -> {
					// The setter runs before the save is queued, so the save includes the new
					// count.
					Duels.getConfiguration().setRankedUnrankedGamesRequirementAmount(value);
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
		);
		// The bypass permission is edited as free text and stored exactly as entered.
		addComponent(view, new EditableString(SlotCompound.from(6, 2),
				createData(
						XMaterial.PAPER,
						Translatable.key("editor.settings.universal.ranked.unranked.permission-bypass.title"),
						Translatable.key("editor.settings.universal.ranked.unranked.permission-bypass.description")
				),
				Duels.getConfiguration().getRankedUnrankedGamesRequirementBypassPermission()
		)
				.setOnValueChange(value -> {
					// Written without checking that the permission node exists.
					Duels.getConfiguration().setRankedUnrankedGamesRequirementBypassPermission(value);
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
		);
	}
}
