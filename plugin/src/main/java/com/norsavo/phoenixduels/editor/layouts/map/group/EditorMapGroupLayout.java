/*
 * Home screen for one map group: an editable identifier that renames the group, a link to the
 * member list, and a button that enables or disables every member at once. The all-enabled state
 * is computed once from the MapGroups facade when the view is prepared. The toggle's icon, label
 * and click result all rely on that snapshot until the view is redrawn. A successful rename opens
 * a fresh instance of this layout, because the group name held here cannot change.
 */
package com.norsavo.phoenixduels.editor.layouts.map.group;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.maps.MapGroups;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Home de um grupo dentro do editor: identificador, liga/desliga em bloco e os mapas que estao nele.
 */
public class EditorMapGroupLayout extends EditorFacade.EditorLayout {

    /**
     * Current group name; it never changes, so a rename is handled by opening a new layout rather
     * than updating this one.
     */
    private final String group;

    public EditorMapGroupLayout(String group, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.groups.group", "%group%", group), parent);
        this.group = group;
    }

    @Override
    public void onPrepare(ContainerView view) {
        MapGroups groups = EditorMapGroupsLayout.groups();
        int total = groups.members(group).size();
        // A group with no members does not count as all enabled, so with total 0 the toggle shows
        // gray and a click tries to enable.
        boolean allEnabled = total > 0 && groups.countEnabled(group) == total;

        addComponent(view, new EditableString(SlotCompound.from(3, 2), createData(
            Material.NAME_TAG,
            Translatable.key("editor.groups.identifier.title"),
            Translatable.key("editor.groups.identifier.description")
        ), this.group)
            .addModifier(input -> {
                // Input is normalized before any check, so the value that is validated, compared
                // and stored is the normalized form.
                String normalized = MapGroups.normalize(input);
                if (!MapGroups.isValid(normalized)) {
                    throw new IllegalArgumentException(Translations.t("editor.groups.invalid")[0]);
                }
                // Keeping the current name passes; any other name that is already taken is
                // rejected with the exists message.
                if (!normalized.equals(this.group) && groups.exists(normalized)) {
                    throw new IllegalArgumentException(Translations.t("editor.groups.exists", "%group%", normalized)[0]);
                }
                return normalized;
            })
            .setOnValueChange(newIdentifier -> {
                if (newIdentifier.equals(this.group)) return;
                // A negative result from rename ends the handler here without reopening anything.
                if (groups.rename(this.group, newIdentifier) < 0) return;
                // reabre a home no grupo renomeado
                Player player = view.getViewer();
                // Reopens one tick later through the plugin scheduler and reuses this layout's
                // parent, so going back from the renamed home leads to the same screen as before.
                Duels.getScheduler().runSync(player, () -> new EditorMapGroupLayout(newIdentifier, (EditorFacade.EditorLayout) this.getParent()).open(player), 1L);
            }));

        addComponent(view, new NavigableComponent(SlotCompound.from(7, 2), createData(
            Material.MINECART,
            Translatable.key("editor.groups.maps.title"),
            Translatable.key("editor.groups.maps.description")
        ), new EditorMapGroupMapsLayout(this.group, this)));

        addComponent(view, createComponent(SlotCompound.from(2, 4), createData(
            allEnabled ? Material.LIME_DYE : Material.GRAY_DYE,
            Translatable.key("editor.groups.enabled.title"),
            Translatable.key("editor.groups.enabled.description", "%state%",
                Translations.t(allEnabled ? "labels.yes-word" : "labels.no-word")[0])
        )).setClickAction(ClickAction.CHANGE(ClickAction.ClickType.LEFT, Translatable.key("editor.groups.enabled.label")), context -> {
            // Based on the prepare-time snapshot: if every member was enabled it disables all,
            // otherwise it enables all. For example, with 2 of 3 members enabled a click enables,
            // and the reported count is whatever setEnabled returns.
            boolean enable = !allEnabled;
            int changed = groups.setEnabled(this.group, enable);
            Translations.send(context.getViewer(),
                Translations.t(enable ? "editor.groups.bulk-enabled" : "editor.groups.bulk-disabled",
                    "%group%", this.group, "%count%", changed));
            // Redraws the view so the toggle reflects the new state.
            context.getContainerView().updateView();
        }).setFixedPosition(true));
    }
}
