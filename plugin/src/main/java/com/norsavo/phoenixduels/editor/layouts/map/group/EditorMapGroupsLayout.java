/*
 * Top-level hub for map groups: lists every group with its member and enabled counts, deletes a
 * group after confirmation, opens each group's home and creates groups from a name prompt. It also
 * holds three static helpers used by the other group layouts in this package. groups returns the
 * maps manager's MapGroups facade, confirm opens the registry's confirmation menu with two
 * callbacks, and askName drives an EditableString input that has no fixed slot. Every layout here
 * reads and writes group state through groups, so they all share the same facade.
 */
package com.norsavo.phoenixduels.editor.layouts.map.group;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.maps.MapGroups;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Hub de grupos de mapa dentro do editor: lista os grupos, cria novos e abre a home de cada um.
 */
public class EditorMapGroupsLayout extends EditorFacade.EditorLayout {

    public static final String FEATURE = "map-groups";

    public EditorMapGroupsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.groups.title"), parent);
    }

    /** Facade de grupos do MapsManager. */
    static MapGroups groups() {
        // Looked up on every call rather than cached, so callers always get the facade the maps
        // manager currently holds.
        return Duels.getMapsManager().getGroups();
    }

    /** Dialog reutilizado pra confirmar acoes destrutivas (remover grupo, remover mapa do grupo). */
    static void confirm(Player player, String message, Runnable onConfirm, Runnable onCancel) {
        // Builds a new ConfirmationMenu each time from the configuration registered as
        // "confirmation_menu". The cast expects that entry to be a ConfirmationMenuConfiguration
        // and throws ClassCastException otherwise. The callbacks decide which screen the player
        // sees next.
        new ConfirmationMenu(
            (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
            message,
            onConfirm,
            onCancel
        ).open(player);
    }

    /**
     * Pede um nome pro jogador via o {@link EditableString}; o valor confirmado vai pro {@code answer}.
     */
    static void askName(ClickViewContext context, String currentValue, Consumer<String> answer) {
        // The input gets an empty SlotCompound because it is never placed in the grid; it only
        // serves as the editing mechanism, with currentValue as the starting text.
        EditableString input = new EditableString(
            new SlotCompound(),
            new ComponentData(Material.NAME_TAG, Translatable.key("editor.groups.name"), Translatable.literal(new ArrayList<>())),
            Translatable.key("editor.groups.name"),
            currentValue
        );
        // The view link and the callback are set before onClick starts the edit, so the input
        // already has both when it runs.
        input.linkView(context.getContainerView(), "group-name-input");
        input.setOnValueChange(answer);
        // Forwarding the original click starts the edit as if the player had clicked the input
        // itself.
        input.onClick(context);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Lore counts are queried for each group on every render; for example, a group with 3
        // members of which 2 are enabled shows 3 and 2.
        addComponent(view, new SimplePaginatedList<>(
            SlotCompound.fromGrid(10, 3, 7),
            new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
            v -> groups().all()
        ).setOnItemRender((context, i, display, group) -> display
            .withMaterial(Material.CHEST)
            .withDisplayName(Translations.t("editor.groups.entry.title", "%group%", group)[0])
            .withLore(LoreBuilder.builder(this)
                .description(Translatable.key("editor.groups.entry.description"))
                .attribute(Translatable.key("editor.groups.entry.maps"), groups().members(group).size())
                .attribute(Translatable.key("editor.groups.entry.enabled"), groups().countEnabled(group))
                .actions(
                    ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("editor.groups.label")),
                    ClickAction.DELETE(ClickAction.ClickType.RIGHT, Translatable.key("editor.groups.label"))
                ).build()))
            .setOnItemClick((context, i, group) -> {
                Player player = context.getViewer();
                // A plain right click asks to delete and a plain left click opens the group home;
                // shift clicks do nothing.
                if (context.isRightClick() && !context.isShiftClick()) {
                    confirm(player,
                        Translations.t("editor.titles.groups.delete", "%group%", group)[0],
                        () -> {
                            int cleared = groups().delete(group);
                            // Math.max keeps a negative return from delete out of the message, so
                            // -1 is shown as 0.
                            Translations.send(player, Translations.t("editor.groups.deleted", "%group%", group, "%count%", Math.max(0, cleared)));
                            // Reopening redraws the list without the deleted group.
                            this.open(player);
                        },
                        () -> this.open(player));
                } else if (context.isLeftClick() && !context.isShiftClick()) {
                    new EditorMapGroupLayout(group, this).open(player);
                }
            })
            .setAddItemSlot(ctx -> VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                .withDisplayName(Translations.t("editor.groups.new.title")[0])
                .withLore(LoreBuilder.builder(this)
                    .description(Translatable.key("editor.groups.new.description"))
                    .actions(Lists.newArrayList(ClickAction.CREATE(ClickAction.ClickType.LEFT, Translatable.key("editor.groups.label"))))
                    .build())
                .whenClick(context -> {
                    if (context.isLeftClick() && !context.isShiftClick()) {
                        Player player = context.getViewer();
                        askName(context, "", name -> {
                            // Normalized first, so the empty check, the validation and the
                            // creation all use the same form.
                            String identifier = MapGroups.normalize(name);
                            // A name that is empty after normalization ends the callback silently,
                            // with no message.
                            if (identifier.isEmpty()) return;
                            if (!MapGroups.isValid(identifier)) {
                                Translations.send(player, Translations.t("editor.groups.invalid"));
                            } else if (!groups().create(identifier)) {
                                Translations.send(player, Translations.t("editor.groups.exists", "%group%", identifier));
                            } else {
                                Translations.send(player, Translations.t("editor.groups.created", "%group%", identifier));
                            }
                        });
                    }
                })));
    }
}
