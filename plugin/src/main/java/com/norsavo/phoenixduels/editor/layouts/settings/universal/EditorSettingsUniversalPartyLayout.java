/*
 * Builds the party settings page: default party slots, a permission-to-create toggle, the party
 * chat format and a paginated list of permission-based slot entries. Every edit writes directly
 * into the configuration, or into an entry object in its party permission slots list, and queues a
 * save. Edits that need typed text close the inventory, collect chat input through TextReader and
 * then reopen the layout. The default-slots editor and the add button depend on the edition. When
 * the edition is not PREMIUM, the number is locked and shows warnings, and the add button carries
 * upgrade text instead of a click handler.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.universal;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

import org.bukkit.entity.Player;

public class EditorSettingsUniversalPartyLayout extends EditorFacade.EditorLayout {
	public EditorSettingsUniversalPartyLayout(EditorFacade.EditorLayout parent) {
		super(Translatable.key("editor.titles.settings.universal.party"), parent);
	}

	@Override
	public void onPrepare(ContainerView view) {
		// The edition is read once, when the page is prepared, and the callback below captures
		// that value.
		boolean lockedForLite = Duels.getEdition() != Edition.PREMIUM;
		EditableNumber<Integer> partySlots = new EditableNumber<>(SlotCompound.from(7, 6),
				Ui.createData(
						XMaterial.SKELETON_SKULL, 
						Translatable.key("editor.settings.universal.party.slots.title"),
						Translatable.key("editor.settings.universal.party.slots.description")
				),
				Duels.getConfiguration().getPartyDefaultSlots());
		// Formats the count with a singular or plural word, for example 1 becomes "1 Slot" and 5
		// becomes "5 Slots".
		partySlots.setFormatter(value -> Translatable.literal("%d %s".formatted(value, value == 1 ? "Slot" : "Slots")));
		// Clamps edits to the range 2 to Integer.MAX_VALUE.
		partySlots.addModifier(ObjectModifiers.CLAMP(2, Integer.MAX_VALUE));
		partySlots.setOnValueChange(value -> {
			// Second guard besides the lock: on a non-premium edition the callback writes nothing
			// even if it is called.
			if (lockedForLite) return;
			Duels.getConfiguration().setPartyDefaultSlots(value);
			PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
		});
		if(lockedForLite) {
			partySlots.addWarning(Translatable.key("plans.unlock-premium"));
			partySlots.addWarning(Translatable.key("plans.upgrade-at"));
			// The lock predicate ignores the value and returns true for every value.
			partySlots.setLocked(value -> true);
		}
		addComponent(view, partySlots);

		// Require permission to create
		addComponent(view, new EditableBoolean(SlotCompound.from(2, 6),
				createData(
						Duels.getConfiguration().isPartyRequirePermissionToCreate() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE,
						Translatable.key("editor.settings.universal.party.permission.title"), 
						Translatable.key("editor.settings.universal.party.permission.description")
				), label("enabled"), Duels.getConfiguration().isPartyRequirePermissionToCreate())
				.setOnValueChange(value -> {
					// The dye icon was picked from the value at prepare time. This callback only
					// updates the configuration and queues a save.
					Duels.getConfiguration().setPartyRequirePermissionToCreate(value);
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
		);
		
		// Chat format
		addComponent(view, new EditableString(SlotCompound.from(3, 6),
				createData(
						XMaterial.NAME_TAG,
						Translatable.key("editor.settings.universal.party.chat-format.title"),
						Translatable.key("editor.settings.universal.party.chat-format.description")
				),
				Duels.getConfiguration().getPartyChatFormat())
				.setOnValueChange(format -> {
					// The format string is stored exactly as entered.
					Duels.getConfiguration().setPartyChatFormat(format);
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
				})
		);

		// Added last; it lists and edits the configuration's party permission slot entries.
		addComponent(view, new PermissionPartyComponent());
	}

	/**
	 * Inner class, so it can use the enclosing layout's label, t and open, and pass that layout to
	 * LoreBuilder and ClickActionsFacade.
	 */
	private class PermissionPartyComponent extends SimplePaginatedList<SettingsConfiguration.PartySlotsPermission> {
		public PermissionPartyComponent() {
			// The supplier reads the configuration list again for each view, so additions and
			// removals show up after updateView.
			super(SlotCompound.fromGrid(10, 3, 7),
					new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
					view -> Duels.getConfiguration().getPartyPermissionSlots()
			);
			this.id = "permissions-slots";
			// Entries are numbered from index + 1, so the first entry reads "#1". The lore shows
			// the permission and slot count with hints: left edits slots, right edits permission,
			// shift-left removes the entry.
			setOnItemRender((context, index, item, entry) -> item
						.withItem(XMaterial.PAPER)
						.withDisplayName("&aPermission Slot &e#%d".formatted(index + 1))
						.withLore(LoreBuilder.builder(EditorSettingsUniversalPartyLayout.this)
								.attribute(label("permission"), entry.getPermission())
								.attribute(label("slots"), entry.getAmount())
								.actions(
										ClickAction.EDIT(ClickAction.ClickType.LEFT, label("slots")),
										ClickAction.EDIT(ClickAction.ClickType.RIGHT, label("permission")),
										ClickAction.REMOVE(ClickAction.ClickType.SHIFT_LEFT, label("group"))
								)
								.build()));
			setOnItemClick((context, index, entry) -> {
				Player player = context.getViewer();
				// Shift-left is tested before plain left, because a shift-left click also
				// satisfies isLeftClick.
				if(context.isShiftClick() && context.isLeftClick()) {
					// List.remove(Object) removes the first element equal to this entry.
					Duels.getConfiguration().getPartyPermissionSlots().remove(entry);
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
					// Redraws the view so the supplier picks up the shorter list.
					context.getContainerView().updateView();
					return;
				} else if(context.isLeftClick()) {
					player.sendMessage(t("editor.messages.write-party-slots-amount"));
					// The inventory is closed so the player can type the amount in chat.
					player.closeInventory();
					TextReader.askForInput(Translations.getProvider(), player, input -> {
						// When the input is null, this branch neither changes the entry nor
						// reopens the layout.
						if(input != null) {
							try {
								int amount = Integer.parseInt(input.trim());
								// The lower bound is the current default party size. For example,
								// with a default of 4, input "3" is rejected and "4" is accepted.
								int minAmount = Duels.getConfiguration().getPartyDefaultSlots();
								if(amount < minAmount) {
									player.sendMessage(t("editor.errors-invalid-party-slots-amount", minAmount));
									// Reopens the layout and returns, leaving the entry unchanged.
									open(context.getContainerView());
									return;
								}
								entry.setAmount(amount);
								PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
							} catch (NumberFormatException e) {
								// Non-numeric input, such as "abc", leaves the amount unchanged.
								player.sendMessage(t("editor.errors.invalid-number"));
								open(context.getContainerView());
							}
							open(context.getContainerView());
						}
					});
					return;
				} else if(context.isRightClick()) {
					player.sendMessage(t("editor.messages.write-permission"));
					player.closeInventory();
					TextReader.askForInput(Translations.getProvider(), player, input -> {
						if(input != null) {
							try {
								// The permission is stored trimmed. Any exception from the setter
								// is reported to the player instead of propagating.
								entry.setPermission(input.trim());
								PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
							} catch (Exception e) {
								Translations.error(player, e);
							}
						}
						// Reopens the layout whether or not input was given.
						open(context.getContainerView());
					});
					return;
				}
			});
			
			// Computed again here because the component is built separately from onPrepare's local
			// flag.
			boolean lockedForLite = Duels.getEdition() != Edition.PREMIUM;
			VirtualItem addItem = VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
					.withDisplayName("§aAdd Permission Slot")
					.withLore(ClickActionsFacade.applyActions(
							EditorSettingsUniversalPartyLayout.this, 
							Lists.newArrayList(
									"&7By clicking here, you can", 
									"&7add a new permission slot category."
									), 
							ClickAction.ADD(ClickAction.ClickType.LEFT, label("group"))
							)
					)
					.withFlag(Constants.ITEM_FLAGS);
			if(lockedForLite) {
				// On a non-premium edition, the button's lore is the first line of each upgrade
				// message and it gets no click handler.
				setAddItemSlot(addItem.withLore(Arrays.asList(
						t("plans.unlock-premium")[0],
						t("plans.upgrade-at")[0]
						)));
			} else {
				setAddItemSlot(addItem.whenClick(ctx -> {
					// A new entry starts at the default party size, raised to at least 2. For
					// example, a default of 1 gives 2 and a default of 6 gives 6.
					int amount = Math.max(2, Duels.getConfiguration().getPartyDefaultSlots());
					// The number starts after the list size and moves up past any permission
					// name already held by an entry.
					int categoryNumber = Duels.getConfiguration().getPartyPermissionSlots().size() + 1;
					String permission = "phoenixduels.partymembers." + categoryNumber;
					// Example: with two entries, one named "phoenixduels.partymembers.3",
					// numbering starts at 3, finds it taken and settles on 4.
					while (permissionExists(permission)) {
						permission = "phoenixduels.partymembers." + (++categoryNumber);
					}
					
					// The new entry is appended, so it renders on the last page.
					Duels.getConfiguration().getPartyPermissionSlots().add(new SettingsConfiguration.PartySlotsPermission(amount, permission));
					PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
					ctx.getContainerView().updateView();
				}));
			}
		}

		/**
		 * Linear scan with exact, case-sensitive String.equals. An entry with a null permission
		 * never matches.
		 */
		private boolean permissionExists(String permission) {
			for (SettingsConfiguration.PartySlotsPermission slot : Duels.getConfiguration().getPartyPermissionSlots()) {
				if (permission.equals(slot.getPermission())) return true;
			}
			return false;
		}
		
	}

}
