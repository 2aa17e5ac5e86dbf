/*
 * Builds the universal settings page of the editor from components on row 2. Each editable
 * component starts from a value read from Duels.getConfiguration() when the page is prepared. Its
 * change callback writes the new value back and then queues a save through the configuration
 * worker. Two slots edit no value: they open the party and ranked child layouts, each built with
 * this layout as its parent.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.universal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListMultiOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Editor page for settings that apply across every duel profile type. It also links to the party
 * and ranked sub-pages.
 */
public class EditorSettingsUniversalCategoryLayout extends EditorFacade.EditorLayout {
	/**
	 * The translated title key and the parent layout go to EditorLayout. The parent is what the
	 * page goes back to.
	 */
	public EditorSettingsUniversalCategoryLayout(EditorFacade.EditorLayout parent) {
		super(Translatable.key("editor.titles.settings.universal.title"), parent);
	}

	@Override
	public void onPrepare(ContainerView view) {
		// Offers every ProfileType constant as an option, preselected with the configured allowed
		// types. Each option's label is the constant passed through StringUtil.humanize.
		addComponent(view, new EditableListMultiOption<ProfileType>(SlotCompound.from(2, 2),
				createData(
						XMaterial.CLAY_BALL,
						Translatable.key("editor.settings.universal.allowed-games.title"),
						Translatable.key("editor.settings.universal.allowed-games.description")
						),
				Arrays.asList(ProfileType.values()),
				Duels.getConfiguration().getAllowedTypes()
		)
				.setItemFormatter(mode -> Translatable.literal(StringUtil.humanize(mode)))
				.setOnOptionChange(value -> {
					// The selection is copied into a fresh ArrayList, so the configuration does
					// not hold the component's own collection.
					Duels.getConfiguration().setAllowedTypes(new ArrayList<>(value));
					// The setter runs before queueSave, so the queued save sees the new allowed
					// types. The same order is used by every callback below.
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
		);

		// Betting
		addComponent(view, new EditableBoolean(SlotCompound.from(3, 2),
				createData(
						XMaterial.GOLD_INGOT,
						Translatable.key("editor.settings.universal.money-betting.title"),
						Translatable.key("editor.settings.universal.money-betting.description")
				), label("enabled"), Duels.getConfiguration().isMoneyBettingEnabled())
				.setOnValueChange(value -> {
					// Money betting flag; the configuration field changes as soon as the toggle
					// flips.
					Duels.getConfiguration().setMoneyBettingEnabled(value);
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
		);
		addComponent(view, new EditableBoolean(SlotCompound.from(4, 2),
				createData(
						XMaterial.LEATHER,
						Translatable.key("editor.settings.universal.item-betting.title"),
						Translatable.key("editor.settings.universal.item-betting.description")
				), label("enabled"), Duels.getConfiguration().isItemsBettingEnabled())
				.setOnValueChange(value -> {
					// Item betting is a separate flag from money betting, so either can be on
					// without the other.
					Duels.getConfiguration().setItemsBettingEnabled(value);
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
		);
		// Per-player item limit for item bets. The count is shown through Translations.plural with
		// the "item" label, and edits pass through the GREATHER_THEN_ONE modifier.
		addComponent(view, new EditableNumber<>(SlotCompound.from(5, 2),
				createData(
						XMaterial.PIG_SPAWN_EGG,
						Translatable.key("editor.settings.universal.max-bet-items.title"),
						Translatable.key("editor.settings.universal.max-bet-items.description")
				), Duels.getConfiguration().getItemsBettingMaxItemsPerPlayer())
				.setFormatter(value -> Translations.plural(label("item"), value))
				.addModifier(ObjectModifiers.GREATHER_THEN_ONE)
				.setOnValueChange(value -> {
					// Stores the value as it reaches the callback.
					Duels.getConfiguration().setItemsBettingMaxItemsPerPlayer(value);
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
		);

		// Party
		addComponent(view, new NavigableComponent<>(SlotCompound.from(6, 2),
				createData(
						XMaterial.SKELETON_SKULL, 
						Translatable.key("editor.settings.universal.party.title"),
						Translatable.key("editor.settings.universal.party.description")),
				 new EditorSettingsUniversalPartyLayout(this)
		));

		// Invitations
		addComponent(view, new EditableNumber<>(SlotCompound.from(7, 2), 
				createData(
						XMaterial.EGG,
						Translatable.key("editor.settings.universal.invitation-expiration-time.title"), 
						Translatable.key("editor.settings.universal.invitation-expiration-time.description")
				), Duels.getConfiguration().getInvitationExpirationTime())
				.setFormatter(value -> Translations.plural(label("second"), value))
				.addModifier(ObjectModifiers.POSITIVE_NUMBER)
				.setOnValueChange(value -> {
					// Expiration time is displayed with the pluralized "second" label, and edits
					// pass through the POSITIVE_NUMBER modifier.
					Duels.getConfiguration().setInvitationExpirationTime(value);
					// Queued after the setter, like the other callbacks.
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
		);
		
		// Ranked
		addComponent(view, new NavigableComponent<>(
				SlotCompound.from(8, 2),
				createData(
						XMaterial.DIAMOND_SWORD,
						Translatable.key("editor.settings.universal.ranked.title"),
						Translatable.key("editor.settings.universal.ranked.description")
				),
				new EditorSettingsUniversalRankedLayout(this)
		));

	}

}
