package com.norsavo.phoenixduels.limbo.components;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import lombok.Getter;

/**
 * One slot for a permission requirement: a left click turns the requirement on or off, a right
 * click asks for the permission node. The two values are separate editables, so each one has its
 * own change callback.
 */
public class PermissionComponent extends ClickableComponent<Object> {

    @Getter
    private final EditableBoolean requirement;
    @Getter
    private final EditableString permission;

    public PermissionComponent(ContainerView view, SlotCompound slot, ComponentData data, boolean required, String permission) {
        super(slot, data);
        this.requirement = new EditableBoolean(slot, data, Translatable.label("required"), required);
        this.permission = new EditableString(slot, data, Translatable.label("permission"), permission) {
            // Any click that reaches it edits the text.
            @Override
            public void onClick(ClickViewContext context) {
                String current = getValue().get();
                askText(context, current == null ? "" : current, input -> offerValue(context.getViewer(), input));
            }
        };
        // Linked to the view up front, so their values and questions live there.
        this.requirement.linkView(view, "permission-requirement");
        this.permission.linkView(view, "permission-node");
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Toggle requirement")), context -> {
            requirement.setValue(!Boolean.TRUE.equals(requirement.getValue().get()));
            context.getContainerView().updateView();
        });
        setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.literal("Edit permission")), this.permission::onClick);
    }

    @Override
    protected void appendLore(List<String> lore, ContainerView view) {
        lore.add("");
        lore.add("§f" + firstLine(Translatable.label("required")) + ": "
                + (Boolean.TRUE.equals(requirement.getValue().get()) ? "§a" + firstLine(Translatable.key("labels.yes-word")) : "§c" + firstLine(Translatable.key("labels.no-word"))));
        lore.add("§f" + firstLine(Translatable.label("permission")) + ": §e" + permission.getValue().get());
    }
}
