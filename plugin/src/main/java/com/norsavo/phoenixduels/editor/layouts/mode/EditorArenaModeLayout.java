/*
 * Builds the main editor screen for one arena mode. It has an identifier field and links to
 * sub-editors for player types, scoreboard, rules, commands, match settings and display. It also
 * has toggles for public broadcast and enabled state, a loadout picker, a permission requirement,
 * and clone and delete actions. Each value-change callback first updates the Mode object and then
 * persists it with ModeFacade.saveMode, so every edit is saved on its own. Clone and delete go
 * through a confirmation menu whose cancel branch reopens this layout.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRulesLayout;
import com.norsavo.phoenixduels.editor.layouts.mode.scoreboard.EditorArenaModeScoreboardLayout;
import com.norsavo.phoenixduels.facades.CloneFacade;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Constants;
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
import com.norsavo.phoenixduels.limbo.components.LoadoutComponent;
import com.norsavo.phoenixduels.limbo.components.PermissionComponent;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorArenaModeLayout extends EditorFacade.EditorLayout {

    /**
     * The mode being edited; components read their starting values from it and callbacks write
     * changes back into it.
     */
    private final Mode mode;

    public EditorArenaModeLayout(Mode mode, EditorFacade.EditorLayout layout) {
        super(Translatable.key("editor.titles.modes.mode", "%mode%", mode.getIdentifier()), layout);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view,
                new EditableString(SlotCompound.from(2, 2),
                        createData(Material.NAME_TAG,
                                Translatable.key("editor.modes.identifier.title"),
                                Translatable.key("editor.modes.identifier.description")), mode.getIdentifier())
                        .addModifier(input -> {
                            // The checks run in this order, so a blank value fails as invalid
                            // input before the space check. Example: "   " gets invalid-input
                            // while "my mode" gets no-spaces. Each failure throws with the first
                            // line of the translated message.
                            if(input.replace(" ", "").length() == 0) {
                                throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);
                            }

                            if(input.contains(" ")) {
                                throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);
                            }

                            // The normalized form, not the typed text, is checked against existing
                            // modes and returned as the new value.
                            input = ObjectModifiers.ID_NORMALIZER.process(input);
                            if(Duels.getModesManager().getModeOrNull(input) != null) {
                                throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);
                            }
                            return input;
                        }).setOnValueChange(value -> {
                            mode.setIdentifier(value);
                            ModeFacade.saveMode(mode, view);
                        })
        );

        // Each sub-editor layout is built once here during preparation, with this layout as its
        // parent.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(3, 3),
                createData(ItemBuilder.of(Material.IRON_AXE).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.modes.player-types.title"),
                        Translatable.key("editor.modes.player-types.description")),
                new EditorArenaModePlayerTypesLayout(mode, this)));

        this.addComponent(view, new NavigableComponent(SlotCompound.from(7, 2),
                createData(Material.PAINTING,
                        Translatable.key("editor.modes.scoreboard.title"),
                        Translatable.key("editor.modes.scoreboard.description")),
                new EditorArenaModeScoreboardLayout(mode, this)));

        this.addComponent(view, new NavigableComponent(SlotCompound.from(2, 3),
                createData(Material.WRITABLE_BOOK,
                        Translatable.key("editor.modes.rules.title"),
                        Translatable.key("editor.modes.rules.description")),
                new EditorArenaModeRulesLayout(mode, this)));

        this.addComponent(view, new NavigableComponent(SlotCompound.from(5, 3),
               createData(Material.BOOK,
                        Translatable.key("editor.modes.commands.title"),
                       Translatable.key("editor.modes.commands.description")),
               new EditorArenaModeCommandsLayout(mode, this)));

        this.addComponent(view, new NavigableComponent(SlotCompound.from(8, 2),
                createData(Materials.of("WIND_CHARGE"),
                        Translatable.key("editor.modes.match-settings.title"),
                        Translatable.key("editor.modes.match-settings.description")),
                        new EditorArenaModeMatchSettingsLayout(mode, this)));

        this.addComponent(view, new EditableBoolean(SlotCompound.from(7, 3),
                createData(Material.OAK_SIGN,
                        Translatable.key("editor.modes.public-broadcast.title"),
                        Translatable.key("editor.modes.public-broadcast.description")),
                label("enabled"), mode.isPublicBroadcast())
                .setOnValueChange(value -> {
                    mode.setPublicBroadcast(value);
                    ModeFacade.saveMode(mode, view);
                }));

        this.addComponent(view, new LoadoutComponent(mode, SlotCompound.from(5, 2),
                createData(ItemBuilder.of(Materials.of("MACE")).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.modes.loadout.title"),
                        Translatable.key("editor.modes.loadout.description"))).setOnOptionChange(value -> {
            mode.setLoadout(value);
            ModeFacade.saveMode(mode, view);
        }));

        // The permission, clone and delete components are built by the helpers below.
        this.addComponent(view, preparePermissionRequirement(view));
        this.addComponent(view, prepareCloneComponent(view));
        this.addComponent(view, prepareDeleteComponent(view));

        // The dye is chosen from the enabled state when the screen is prepared: lime when enabled,
        // gray otherwise.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(3, 5),
                createData(mode.isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                        Translatable.key("editor.modes.enabled.title"),
                        Translatable.key("editor.modes.enabled.description")),
                        label("enabled"), mode.isEnabled())
                .setOnValueChange(value -> {
                    mode.setEnabled(value);
                    ModeFacade.saveMode(mode, view);
                })
                .setFixedPosition(true));

        // The display sub-editor's icon is the mode's own display icon with item flags added.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(3, 2),
                createData(ItemBuilder.of(mode.getDisplayIcon()).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.modes.display.title"),
                        Translatable.key("editor.modes.display.description")),
                new EditorArenaModeDisplayLayout(mode, this)));
    }

    /**
     * Holds two editable parts, the on/off requirement and the permission text, and each has its
     * own callback that saves the mode. Unlike the other items, its title and description are
     * literal text rather than translation keys.
     */
    private DisplayableComponent preparePermissionRequirement(ContainerView view) {
        PermissionComponent permissionComponent = new PermissionComponent(view, SlotCompound.from(8, 3),
                createData(Material.OAK_FENCE,
                        "Permission Requirement",
                        "By clicking here you will set",
                        "the permission a player must have",
                        "to select this mode."), mode.isPermissionRequired(), mode.getPermission());

        permissionComponent.getRequirement().setOnValueChange(value -> {
            mode.setPermissionRequired(value);
            ModeFacade.saveMode(mode, view);
        });

        permissionComponent.getPermission().setOnValueChange(value -> {
            mode.setPermission(value);
            ModeFacade.saveMode(mode, view);
        });

        return permissionComponent;
    }

    private DisplayableComponent prepareCloneComponent(ContainerView view) {
        DummyComponent cloneComponent = new DummyComponent(SlotCompound.from(7, 5),
                createData(Material.STRUCTURE_VOID,
                        Translatable.key("editor.modes.clone.title"),
                        Translatable.key("editor.modes.clone.description")));

        // In the lite edition the click only opens the premium teaser. A mode that is not
        // registered is ignored.
        cloneComponent.setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("clone-mode")), clickContext -> {
            Player player = clickContext.getViewer();
            if(PremiumTeasers.isLite()) {
                PremiumTeasers.open(player, "mode-cloning");
                return;
            }

            if(!mode.isRegistered()) return;

            // The suggested identifier is computed once, before the confirmation opens, and the
            // same value is shown in the description and used for the clone.
            String suggestedIdentifier = CloneFacade.suggestModeId(mode.getIdentifier());
            new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance()
                    .getConfiguration("confirmation_menu"),
                    t("clone.confirm.mode-title", "%mode%", mode.getIdentifier())[0],
                    Lists.newArrayList(t("clone.confirm.mode-description", "%identifier%", suggestedIdentifier)),
                    () -> {
                        Mode newMode = null;
                        try {
                            newMode = CloneFacade.cloneMode(mode, suggestedIdentifier);
                            Translations.send(player, t("clone.mode-cloned",
                                    "%source%", mode.getIdentifier(),
                                    "%identifier%", newMode.getIdentifier()));
                            // newMode is assigned inside the try, so it is copied to an
                            // effectively final variable before the lambda captures it.
                            Mode finalMode = newMode;
                            // The clone's editor opens one tick later through the scheduler. Its
                            // parent is this layout's parent when that parent is an editor layout.
                            Duels.runSyncFor(Duels.getScheduler(), player, () -> {
                                EditorArenaModeLayout layout = new EditorArenaModeLayout(finalMode, editorParent());
                                layout.open(player);
                            }, 1);
                        } catch (IllegalArgumentException | IllegalStateException exception) {
                            // Argument and state errors have their messages sent to the player as
                            // they are; any other exception goes through the generic error report.
                            Translations.send(player, exception.getMessage());
                        } catch (Exception e) {
                            Translations.error(player, e);
                        }
                    },
                    () -> this.open(player)).open(player);
        }).setFixedPosition(true);

        // Besides the check inside the click handler, the lite edition also locks the component
        // and marks it with the teaser when it is built.
        if(PremiumTeasers.isLite()) {
            cloneComponent.setLocked(v -> true);
            PremiumTeasers.tease(cloneComponent, "mode-cloning");
        }

        return cloneComponent;
    }

    private DisplayableComponent prepareDeleteComponent(ContainerView view) {
        DisplayableComponent deleteComponent = this.createComponent(SlotCompound.from(8, 5),
                createData(Material.BARRIER,
                        Translatable.key("editor.modes.delete.title"),
                        Translatable.key("editor.modes.delete.description")), Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Delete mode")), clickContext -> {
            // The player is taken from the view this layout was prepared for, not from the click
            // context.
            Player player = view.getViewer();

            // A mode that is no longer registered is not deleted again; the player is sent back to
            // the parent layout.
            if(!mode.isRegistered()) {
                this.getParent().open(player);
                return;
            }

            ConfirmationMenu confirmationMenu = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                    t("admin-commands.confirm.mode-title", "%mode%", mode.getIdentifier())[0], () -> {
                ModesManager modesManager = Duels.getModesManager();
                try {
                    // Unregisters the mode with the flag set to true, then reports success, closes
                    // the inventory and opens the parent. An exception stops that sequence and is
                    // reported instead.
                    modesManager.unregisterMode(mode, true);
                    Translations.send(player, "§aArena Mode deleted successfully.");
                    player.closeInventory();
                    this.getParent().open(player);
                }catch(Exception exception) {
                    Translations.error(player, exception);
                }
            }, () -> this.open(player));

            confirmationMenu.open(player);
        }).setFixedPosition(true);

        return deleteComponent;
    }

    /**
     * Returns the parent only when it is an EditorLayout and null otherwise, so a clone opened
     * from a non-editor parent gets no editor parent.
     */
    private EditorFacade.EditorLayout editorParent() {
        return this.getParent() instanceof EditorFacade.EditorLayout ? (EditorFacade.EditorLayout) this.getParent() : null;
    }
}
