/*
 * Builds an editor screen for one mode's match scoreboard. It holds two string-list editors for
 * header frames and lines, an enabled toggle, and a reset button. Each component's change callback
 * writes the new value into the mode's scoreboard and then calls save. Save registers the mode if
 * it is not yet registered, or saves it through the modes manager otherwise. The reset button
 * copies the template's default lines and header frames into the scoreboard, pushes them back into
 * both list components, refreshes the view and saves. The inner list component shows the current
 * entries in the item lore and edits the list according to the click type.
 */
package com.norsavo.phoenixduels.editor.layouts.mode.scoreboard;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class EditorArenaModeScoreboardLayout extends EditorFacade.EditorLayout {
    private final Mode mode;

    /**
     * The screen title embeds the mode identifier, giving for example "Editor > Edit Classic
     * Mode". The previous layout is handed to the superclass unchanged.
     */
    public EditorArenaModeScoreboardLayout(Mode mode, EditorFacade.EditorLayout previousLayout) {
        super(String.format("Editor > Edit %s Mode", mode.getIdentifier()), previousLayout);

        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView component) {
        // The component is kept in a local so the reset action further down can push new values
        // into it. The cast is needed because setOnValueChange does not return the
        // CustomListComponent type.
        CustomListComponent headerFrames = (CustomListComponent) new CustomListComponent(SlotCompound.from(4, 2),
                createData(XMaterial.BOOK, "Header Frames",
                        "This option allows you to change",
                        "the header frames of the match scoreboard."),
                label("frame"),
                mode.getScoreboard().getHeaderFrames())
                .setOnValueChange((value) -> {
                    this.mode.getScoreboard().setHeaderFrames(value);
                    // Every edit is persisted at once, so the stored mode follows the screen
                    // without a separate save step.
                    this.save(component);
                });
        // Same pattern as the header frames editor, placed at slot (6, 2) and bound to the
        // scoreboard lines.
        CustomListComponent lines = (CustomListComponent) new CustomListComponent(SlotCompound.from(6, 2),
                createData(XMaterial.BOOK, "Lines",
                        "This option allows you to change",
                        "the lines of the match scoreboard."),
                label("line"),
                mode.getScoreboard().getLines())
                .setOnValueChange((value) -> {
                    this.mode.getScoreboard().setLines(value);
                    this.save(component);
                });

        this.addComponent(component, headerFrames);
        this.addComponent(component, lines);
        // The toggle's icon comes from prepareStateData, which reads the enabled state at the
        // moment the screen is prepared.
        this.addComponent(component, new EditableBoolean(SlotCompound.from(3, 4),
                this.prepareStateData(),
                this.label("enabled"),
                this.mode.getScoreboard().isEnabled())
                .setOnValueChange((enabled) -> {
                    this.mode.getScoreboard().setEnabled(enabled);
                    this.save(component);
                }).setFixedPosition(true));

        this.addComponent(component, createComponent(
                createData(7, 4, XMaterial.FLINT, "Reset Scoreboard",
                        "This option allows you to reset",
                        "the header and lines of this scoreboard."),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Reset scoreboard")),
                (context) -> {
                    // The template lists are wrapped in new ArrayLists, so later edits to the
                    // scoreboard do not modify the template's own lists.
                    this.mode.getScoreboard().setLines(new ArrayList<>(Duels.getTemplate().getScoreboardLines()));
                    this.mode.getScoreboard().setHeaderFrames(new ArrayList<>(Duels.getTemplate().getScoreboardHeaderFrames()));
                    try {
                        // This runs after the scoreboard is updated so that both editors display
                        // the template values. Without it, they would keep rendering their old
                        // lists.
                        headerFrames.setValue(this.mode.getScoreboard().getHeaderFrames());
                        lines.setValue(this.mode.getScoreboard().getLines());

                        component.updateView();
                        this.save(component);
                    } catch (Exception exception) {
                        // A failure inside setValue, updateView or save is reported to the viewer
                        // as a chat message instead of propagating out of the click handler.
                        component.getViewer().sendMessage("§cAn error has occurred:", exception.getMessage());
                    }
                }
        ).setFixedPosition(true));
    }

    /**
     * Chooses LIME_DYE when the scoreboard is enabled and GRAY_DYE when it is disabled.
     */
    private ComponentData prepareStateData() {
        return createData(this.mode.getScoreboard().isEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE,
                "Enabled",
                "By clicking here you will be able",
                "to change if this mode scoreboard is enabled.");
    }

    /**
     * A mode that is not yet registered goes through registerMode(mode, true); an already
     * registered mode goes through saveMode. Exceptions are caught and sent to the viewer through
     * Translations.error, so callers never see them.
     */
    private void save(ContainerView component) {
        try {
            ModesManager modesManager = Duels.getModesManager();
            if (!this.mode.isRegistered()) {
                modesManager.registerMode(this.mode, true);
            } else {
                modesManager.saveMode(this.mode);
            }
        } catch (Exception exception) {
            Player player = component.getViewer();
            Translations.error(player, exception);
        }
    }

    /**
     * Declared as an inner class so it can pass the enclosing layout to
     * ClickActionsFacade.applyActions when building its lore.
     */
    public class CustomListComponent extends EditableStringList {
        public CustomListComponent(SlotCompound slot, ComponentData data, Translatable displayType, List<String> value) {
            super(slot, data, displayType, value);
        }

        @Override
        public void onRender(RenderViewContext context) {
            VirtualItem item = new VirtualItem();
            item.withItem(this.getData().getItem());
            // t returns an array of translated lines; only the first line is used as the item
            // name.
            item.withDisplayName("§a" + t(this.getData().getTitle())[0]);

            List<String> lore = new ArrayList<>();
            for (String line : t(this.getData().getDescription())) {
                lore.add("§7" + line);
            }

            lore.add("");
            // Builds the list heading from the display type. If the label translates to "line",
            // the heading reads "Lines:".
            lore.add(String.format("§f%ss:", StringUtil.capitalize(t(this.displayType)[0])));
            // An empty list shows a single "(Empty)" placeholder instead of no entries.
            if (this.getValue().get().isEmpty()) {
                lore.add("§7(Empty)");
            } else {
                for (String object : this.getValue().get()) {
                    lore.add(String.format("§8- §7%s", object));
                }
            }

            // The click-action hints are appended to the lore before the item is placed in the
            // component's slot.
            item.withLore(ClickActionsFacade.applyActions(EditorArenaModeScoreboardLayout.this,
                    lore, this.getDisplayActions()));
            item.withSlots(this.getSlot()).render(context);
        }

        @Override
        public void onClick(ClickViewContext context) {
            Player player = context.getViewer();

            // Edits a copy of the current value; setValue is what commits the change.
            List<String> list = new ArrayList<>(this.getValue().get());
            if (context.isLeftClick()) {
                // Shift-left-click appends an empty string without prompting, for example to add a
                // blank scoreboard line.
                if (context.isShiftClick()) {
                    try {
                        list.add("");
                        this.setValue(list);

                        context.getContainerView().updateView();
                    } catch (Exception exception) {
                        Translations.send(player, "§cAn error has occurred:", exception.getMessage());
                    }
                } else {
                    // A plain left-click asks for the entry in chat and closes the inventory so
                    // the player can type it.
                    Translations.send(player, String.format("§eWrite the new %s in the chat.",
                            t(this.getData().getTitle())[0].toLowerCase()));
                    player.closeInventory();
                    TextReader.askForInput(Translations.getProvider(), player, (input) -> {
                        // Null input adds nothing, but the view is still refreshed. An exception
                        // returns before the refresh.
                        if (input != null) {
                            try {
                                list.add(input);
                                this.setValue(list);

                                Translations.send(player, String.format("§a%s successfully added!",
                                        StringUtil.capitalize(t(this.displayType)[0]), input));
                            } catch (Exception exception) {
                                Translations.send(player, "§cAn error has occurred:", exception.getMessage());
                                return;
                            }
                        }

                        context.getContainerView().updateView();
                    });
                }
            } else if (context.isRightClick()) {
                // Shift-right-click clears every entry.
                if (context.isShiftClick()) {
                    try {
                        list.clear();
                        this.setValue(list);

                        context.getContainerView().updateView();
                    } catch (Exception exception) {
                        Translations.send(player, "§cAn error has occurred:", exception.getMessage());
                    }
                } else {
                    // A plain right-click on an empty list does nothing, which avoids calling
                    // remove(-1).
                    if (list.isEmpty()) {
                        return;
                    }

                    try {
                        // Removes only the last entry, so [a, b, c] becomes [a, b].
                        list.remove(list.size() - 1);
                        this.setValue(list);

                        context.getContainerView().updateView();
                    } catch (Exception exception) {
                        Translations.send(player, "§cAn error has occurred:", exception.getMessage());
                    }
                }
            }
        }
    }
}
