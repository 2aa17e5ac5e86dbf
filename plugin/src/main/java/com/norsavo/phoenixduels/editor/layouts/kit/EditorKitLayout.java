/*
 * Builds the main editor screen for one kit, the hub for its identifier, display, items,
 * custom-layout flag, extended settings, permission, cloning and deletion. The display and
 * extended entries open child layouts that get this layout as parent and the same Kit object.
 * Every edit mutates that kit and then calls KitFacade.saveKit. Custom layouts are locked and
 * teased when the edition is not premium, and cloning is locked when PremiumTeasers reports lite.
 * Clone and delete both ask for confirmation in a ConfirmationMenu, and cancelling reopens this
 * screen.
 */
package com.norsavo.phoenixduels.editor.layouts.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.CloneFacade;
import com.norsavo.phoenixduels.facades.KitFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.components.PermissionComponent;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.ExtendedKits;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.registry.menus.kit.KitItemsEditorMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorKitLayout extends EditorFacade.EditorLayout {

	/**
	 * Shared by every callback below and handed to the child layouts, so all of them edit the same
	 * object.
	 */
	private final Kit kit;

	public EditorKitLayout(Kit kit, EditorFacade.EditorLayout parent) {
		super(Translatable.key("editor.titles.kit-editor.kit", "%kit%", kit.getIdentifier()), parent);
		this.kit = kit;
	}

	@Override
	public void onPrepare(ContainerView view) {
		this.addComponent(view, new EditableString(SlotCompound.from(2, 2), this.createData(
				Material.NAME_TAG,
				Translatable.key("editor.kits.identifier.title"),
				Translatable.key("editor.kits.identifier.description")
		), kit.getIdentifier())
				.addModifier((value) -> {
					// Rejects blank input first, then input with any space: "   " fails the first
					// check and "my kit" fails the second.
					if (value.replace(" ", "").length() == 0) {
						// t returns an array of lines, and only the first line becomes the
						// exception message.
						throw new IllegalArgumentException(this.t("editor.errors.invalid-input")[0]);
					} else if (value.contains(" ")) {
						throw new IllegalArgumentException(this.t("editor.errors.no-spaces")[0]);
					}

					String normalized = ObjectModifiers.ID_NORMALIZER.process(value);
					// The uniqueness check runs on the normalized form, so two inputs that
					// normalize to the same identifier count as a clash.
					if (Duels.getKitsManager().getKitOrNull(normalized) != null) {
						throw new IllegalArgumentException(this.t("editor.errors.identifier-already-in-use")[0]);
					}

					// The normalized string, not the raw input, is what reaches setOnValueChange
					// below.
					return normalized;
				})
				.setOnValueChange(value -> {
					this.kit.setIdentifier(value);
					KitFacade.saveKit(this.kit, view);
				}));

		// The icon is built from the kit's display icon at prepare time.
		this.addComponent(view, new NavigableComponent(SlotCompound.from(3, 2), this.createData(
				ItemBuilder.of(kit.getDisplayIcon()).addItemFlags(Constants.ITEM_FLAGS),
				Translatable.key("editor.kits.display.title"),
				Translatable.key("editor.kits.display.description")
		), new EditorKitDisplayLayout(kit, this)));

		// The item count in the description is captured when the screen is prepared.
		this.addComponent(view, this.createComponent(SlotCompound.from(5, 2), this.createData(
				Material.CHEST,
				Translatable.key("editor.kits.items.title"),
				Translatable.key("editor.kits.items.description", "%amount%", this.kit.getItems().size())
		), Lists.newArrayList(
				new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("editor.kits.items.edit")),
				new ClickAction(ClickAction.ClickType.SHIFT_RIGHT, Translatable.key("editor.kits.items.set-from-inventory"))
		), context -> {
			// Shift-right-click replaces the kit's items with the viewer's inventory; any other
			// click opens the items editor menu.
			if (context.isShiftClick() && context.isRightClick()) {
				// Clearing first makes the kit hold exactly the inventory contents, with nothing
				// left from before.
				this.kit.getItems().clear();
				ItemStack[] itemStacks = PlayerInventoryUtil.getPlayerInventory(context.getViewer().getInventory());

				// Array index i is stored as slot i + 1, and null entries are skipped. For
				// example, items at indices 0 and 3 become KitItems for slots 1 and 4.
				for (int i = 0; i < itemStacks.length; i++) {
					ItemStack item = itemStacks[i];
					if (item == null) {
						continue;
					}
					this.kit.getItems().add(new PremadeKitLoadout.KitItem(i + 1, item.clone()));
				}

				Translations.send(context.getViewer(), Translations.t("editor.messages.kit-set-from-inventory"));
				context.getContainerView().updateView();
				KitFacade.saveKit(this.kit, view);
				return;
			}

			// Opens the items editor from the "kit_items_editor" configuration, with this layout
			// as the one to return to.
			new KitItemsEditorMenu(
					(KitItemsEditorMenu.KitItemsEditorMenuConfiguration) MenuRegistry.getInstance().getConfiguration("kit_items_editor"),
					this, this.kit)
					.open(context.getViewer());
		}));

		// Computed once per prepare and captured by the callback below.
		boolean liteCustomLayoutsLocked = Duels.getEdition() != Edition.PREMIUM;
		// When locked, the toggle starts as off even if the kit has the flag stored as true.
		EditableBoolean customLayoutsToggle = new EditableBoolean(SlotCompound.from(7, 2), this.createData(
				Material.ARMOR_STAND,
				Translatable.key("editor.kits.custom-layouts.title"),
				Translatable.key("editor.kits.custom-layouts.description")
		), this.label("enabled"), !liteCustomLayoutsLocked && this.kit.isAllowedCustomKitLayouts());
		customLayoutsToggle.setOnValueChange(value -> {
			// Even if the value changes while locked, the kit's flag is never written.
			if (liteCustomLayoutsLocked) return;
			this.kit.setAllowedCustomKitLayouts(value);
			KitFacade.saveKit(this.kit, view);
		});
		if (liteCustomLayoutsLocked) {
			customLayoutsToggle.setLocked(context -> true);
			PremiumTeasers.tease(customLayoutsToggle, "custom-kit-layouts");
		}
		this.addComponent(view, customLayoutsToggle);

		// Extended settings appear only when extended kits are available, and that same check also
		// moves the bottom bar down through barRow.
		if (ExtendedKits.isAvailable()) {
			this.addComponent(view, new NavigableComponent(SlotCompound.from(7, 3), this.createData(
					Material.ENDER_CHEST,
					Translatable.key("editor.kits.extended.title"),
					Translatable.key("editor.kits.extended.description")
			), new EditorKitExtendedLayout(this.kit, this)));
		}

		this.addComponent(view, this.preparePermissionRequirement(view));
		this.addComponent(view, this.prepareCloneComponent(view));
		this.addComponent(view, this.prepareDeleteComponent(view));
	}

	// The bottom bar moves one row down when the extended kits entry is shown
	private int barRow() {
		return ExtendedKits.isAvailable() ? 5 : 4;
	}

	private DisplayableComponent preparePermissionRequirement(ContainerView view) {
		// Two separate sub-editors, the requirement flag and the permission string, are seeded
		// from the kit, and each saves on its own change.
		PermissionComponent permissionComponent = new PermissionComponent(view, SlotCompound.from(8, 2), this.createData(
				Material.OAK_FENCE,
				"Permission Requirement",
				"By clicking here you will set",
				"the permission a player must have",
				"to use the kit editor for this kit."
		), this.kit.isPermissionRequired(), this.kit.getPermission());

		permissionComponent.getRequirement().setOnValueChange(value -> {
			this.kit.setPermissionRequired(value);
			KitFacade.saveKit(this.kit, view);
		});
		permissionComponent.getPermission().setOnValueChange(value -> {
			this.kit.setPermission(value);
			KitFacade.saveKit(this.kit, view);
		});

		return permissionComponent;
	}

	private DisplayableComponent prepareCloneComponent(ContainerView view) {
		// The clone button sits at column 7 of the bottom bar, whose row depends on barRow.
		DummyComponent component = new DummyComponent(SlotCompound.from(7, this.barRow()), this.createData(
				Material.STRUCTURE_VOID,
				Translatable.key("editor.kits.clone.title"),
				Translatable.key("editor.kits.clone.description")
		));
		component.setClickAction(new ClickAction(ClickAction.ClickType.LEFT, this.label("clone-kit")), context -> {
			Player player = context.getViewer();
			// In lite mode a click opens the teaser instead of cloning.
			if (PremiumTeasers.isLite()) {
				PremiumTeasers.open(player, "kit-cloning");
				return;
			}
			// A kit that is not registered cannot be cloned, so the click does nothing.
			if (!this.kit.isRegistered()) return;
			// The suggested identifier is computed once, shown in the confirmation text, and
			// reused when the player confirms.
			String newIdentifier = CloneFacade.suggestKitId(this.kit.getIdentifier());
			new ConfirmationMenu(
					(ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
					this.t("clone.confirm.kit-title",
							"%kit%", this.kit.getIdentifier())[0],
					Lists.newArrayList(this.t("clone.confirm.kit-description",
							"%identifier%", newIdentifier)),
					() -> {
						try {
							Kit clone = CloneFacade.cloneKit(this.kit, newIdentifier);
							Translations.send(player, this.t("clone.kit-cloned",
									"%source%", this.kit.getIdentifier(),
									"%identifier%", clone.getIdentifier()));
							// The clone's editor gets this layout's parent rather than this
							// layout, so going back skips the source kit. editorParent yields null
							// when that parent is not an EditorLayout.
							Duels.runSyncFor(Duels.getScheduler(), player,
									() -> new EditorKitLayout(clone, this.editorParent()).open(player), 1L);
						} catch (IllegalArgumentException | IllegalStateException alreadyExists) {
							Translations.send(player, alreadyExists.getMessage());
						} catch (Exception exception) {
							Translations.error(player, exception);
						}
					},
					() -> this.open(player)
			).open(player);
		}).setFixedPosition(true);
		// Locks the button and adds the teaser, in addition to the runtime check inside the click
		// handler.
		if (PremiumTeasers.isLite()) {
			component.setLocked(context -> true);
			PremiumTeasers.tease(component, "kit-cloning");
		}
		return component;
	}

	private DisplayableComponent prepareDeleteComponent(ContainerView view) {
		return this.createComponent(SlotCompound.from(8, this.barRow()), this.createData(
				Material.BARRIER,
				Translatable.key("editor.kits.delete.title"),
				Translatable.key("editor.kits.delete.description")
		), Lists.newArrayList(
				new ClickAction(ClickAction.ClickType.LEFT, this.label("delete-kit"))
		), context -> {
			// The player is taken from the view captured at prepare time, not from the click
			// context.
			Player player = view.getViewer();
			// An unregistered kit has nothing to delete, so the player goes straight back to the
			// parent screen.
			if (!this.kit.isRegistered()) {
				this.getParent().open(player);
				return;
			}

			// On confirm, the kit is unregistered and the player is notified. The inventory is
			// closed before the parent opens. If anything fails, the error is reported and the
			// parent is not opened. Cancelling reopens this editor.
			ConfirmationMenu confirmation = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"), this.t("editor.kits.delete.confirm", "%kit%", this.kit.getIdentifier())[0], () -> {
				KitsManager kitsManager = Duels.getKitsManager();
				try {
					kitsManager.unregisterKit(this.kit, true);
					Translations.send(player, this.t("editor.messages.kit-deleted"));
					player.closeInventory();
					this.getParent().open(player);
				} catch (Exception ex) {
					Translations.error(player, ex);
				}
			}, () -> this.open(player));
			confirmation.open(player);
		}).setFixedPosition(true);
	}

	private EditorFacade.EditorLayout editorParent() {
		// Narrows the parent to an EditorLayout when it is one, and returns null otherwise.
		return this.getParent() instanceof EditorFacade.EditorLayout ? (EditorFacade.EditorLayout) this.getParent() : null;
	}
}
