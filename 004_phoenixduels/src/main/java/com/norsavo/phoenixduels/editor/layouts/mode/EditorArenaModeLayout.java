/*
 * Builds the editor screen for one arena mode as an inventory layout whose components each either
 * edit one property of the held Mode or open a sub-layout for a group of properties. Every
 * editable component writes its new value into the Mode and then calls ModeFacade.saveMode with
 * the current view, so each change is persisted as soon as it is made. Sub-layouts are built with
 * this layout as their parent. The delete action goes through a confirmation menu and, on success,
 * sends the player to this layout's own parent.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRulesLayout;
import com.norsavo.phoenixduels.editor.layouts.mode.scoreboard.EditorArenaModeScoreboardLayout;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.components.LoadoutComponent;
import com.norsavo.phoenixduels.limbo.components.PermissionComponent;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.entity.Player;

public class EditorArenaModeLayout extends EditorFacade.EditorLayout {

    /**
     * Mode being edited; the same instance is handed to every sub-layout built in onPrepare, so
     * their edits land on this object too.
     */
    private final Mode mode;

    /**
     * The title key's %mode% placeholder is filled with the identifier once, at construction, so
     * the title keeps the identifier the mode had when this layout was created.
     */
    public EditorArenaModeLayout(Mode mode, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.modes.mode", "%mode%", mode.getIdentifier()),  parent);
        this.mode = mode;
    }

    /**
     * Adds all components to the view; the sub-layouts are created anew on each call, each holding
     * this mode and this layout as parent.
     */
    @Override
    public void onPrepare(ContainerView view) {

        addComponent(view, new EditableString(SlotCompound.from(2, 2), createData(XMaterial.NAME_TAG, Translatable.key("editor.modes.identifier.title"), Translatable.key("editor.modes.identifier.description")),
                mode.getIdentifier()
        ).addModifier(input -> {
            // The blank check runs before the space check: an input of only spaces, e.g. "   ",
            // becomes an empty string here and reports invalid-input rather than no-spaces.
            if (input.replace(" ", "").length() == 0)
                throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);

            // Any space left after the blank check, e.g. "my mode", rejects the input outright
            // instead of being stripped.
            if (input.contains(" "))
                throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);

            // Uniqueness is checked on the normalized form, so two inputs typed differently that
            // normalize to the same identifier still collide.
            String normalized = ObjectModifiers.ID_NORMALIZER.process(input);
            if (Duels.getModesManager().getModeOrNull(normalized) != null)
                throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);

            // The normalized string, not the raw input, is what this modifier returns as the
            // value.
            return normalized;
        }).setOnValueChange(value -> {
           // The identifier is changed in place on the Mode before saving; titles already built
           // from the old identifier are not updated here.
           mode.setIdentifier(value);

            ModeFacade.saveMode(mode, view);
        }));

        addComponent(view, new NavigableComponent(SlotCompound.from(3, 3), createData(ItemBuilder.of(XMaterial.IRON_AXE).addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.modes.player-types.title"), Translatable.key("editor.modes.player-types.description")),
                new EditorArenaModePlayerTypesLayout(mode, this)
        ));
        addComponent(view, new NavigableComponent(SlotCompound.from(7, 2), createData(XMaterial.PAINTING, Translatable.key("editor.modes.scoreboard.title"),  Translatable.key("editor.modes.scoreboard.description")),
                new EditorArenaModeScoreboardLayout(mode, this)
        ));
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 3), createData(XMaterial.WRITABLE_BOOK, Translatable.key("editor.modes.rules.title"),  Translatable.key("editor.modes.rules.description")),
                new EditorArenaModeRulesLayout(mode, this)));

        addComponent(view, new NavigableComponent(SlotCompound.from(5, 3), createData(XMaterial.BOOK, Translatable.key("editor.modes.commands.title"), Translatable.key("editor.modes.commands.description")),
                new EditorArenaModeCommandsLayout(mode, this)));
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 2), createData(XMaterial.WIND_CHARGE, Translatable.key("editor.modes.match-settings.title"), Translatable.key("editor.modes.match-settings.description")),
                new EditorArenaModeMatchSettingsLayout(mode, this)));

        addComponent(view, new EditableBoolean(SlotCompound.from(7, 3), createData(XMaterial.OAK_SIGN, Translatable.key("editor.modes.public-broadcast.title"), Translatable.key("editor.modes.public-broadcast.description")),
                label("enabled"),
                mode.isPublicBroadcast()
        ).setOnValueChange(value -> {
            mode.setPublicBroadcast(value);

            ModeFacade.saveMode(mode, view);
        }));

        // The loadout component reports its choice through setOnOptionChange rather than
        // setOnValueChange; the chosen value is stored on the mode and saved like the other
        // fields.
        addComponent(view, new LoadoutComponent(mode, SlotCompound.from(5, 2), createData(ItemBuilder.of(XMaterial.MACE).addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.modes.loadout.title"), Translatable.key("editor.modes.loadout.description"))
        ).setOnOptionChange(value -> {
           mode.setLoadout(value);

            ModeFacade.saveMode(mode, view);
        }));

        // Permission and delete components come from helpers because each wires more than one
        // callback.
        addComponent(view, preparePermissionRequirement(view));
        addComponent(view, prepareDeleteComponent(view));

        // The icon material is picked once from isEnabled() when the component is created: lime
        // dye when enabled, gray dye otherwise.
        addComponent(view, new EditableBoolean(SlotCompound.from(3, 5), createData(mode.isEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE, Translatable.key("editor.modes.enabled.title"), Translatable.key("editor.modes.enabled.description")),
                label("enabled"),
                mode.isEnabled()).setOnValueChange(value -> {
            mode.setEnabled(value);

            ModeFacade.saveMode(mode, view);
        }).setFixedPosition(true));

        // The display button shows the mode's display icon as it is when onPrepare runs.
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 2), createData(ItemBuilder.of(mode.getDisplayIcon()).addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.modes.display.title"), Translatable.key("editor.modes.display.description")),
                new EditorArenaModeDisplayLayout(mode, this)));
    }

    /**
     * Builds the permission editor from the mode's current requirement flag and permission string.
     * Its two inner editables are wired separately, so toggling the requirement and changing the
     * permission text each write and save only their own field. The item text here is literal
     * English rather than translation keys.
     */
    private DisplayableComponent preparePermissionRequirement(ContainerView view) {
        PermissionComponent editable = new PermissionComponent(view, SlotCompound.from(8, 3), createData(XMaterial.OAK_FENCE, "Permission Requirement", "By clicking here you will set", "the permission a player must have", "to select this mode."),
                mode.isPermissionRequired(),
                mode.getPermission()
        );

        editable.getRequirement().setOnValueChange(value -> {
            mode.setPermissionRequired(value);

            ModeFacade.saveMode(mode, view);
        });

        editable.getPermission().setOnValueChange(value -> {
           mode.setPermission(value);

            ModeFacade.saveMode(mode, view);
        });

        return editable;
    }

    /**
     * Builds the fixed-position delete button. A mode that is not registered has nothing to
     * remove, so a click just opens the parent layout; otherwise a confirmation menu decides.
     */
    private DisplayableComponent prepareDeleteComponent(ContainerView view) {
        DisplayableComponent component = createComponent(SlotCompound.from(7, 5), createData(XMaterial.BARRIER, Translatable.key("editor.modes.delete.title"), Translatable.key("editor.modes.delete.description")),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Delete mode")),
                context -> {
                    Player player = view.getViewer();
                    if (!mode.isRegistered()) {
                        this.getParent().open(player);
                        return;
                    }

                    ConfirmationMenu confirmation = new ConfirmationMenu(MenuRegistry.getInstance().getConfiguration("confirmation_menu"), "Do you want to delete this mode?",
                            () -> {
                                ModesManager manager = Duels.getModesManager();
                                try {
                                    manager.unregisterMode(mode, true);
                                    Translations.send(player, "§aArena Mode deleted successfully.");

                                    player.closeInventory();
                                    this.getParent().open(player);
                                } catch (Exception e) {
                                    Translations.error(player, e);
                                }
                            }, () -> {
                                this.open(player);
                            });
                    confirmation.open(player);
                });
        component.setFixedPosition(true);

        return component;
    }
}
