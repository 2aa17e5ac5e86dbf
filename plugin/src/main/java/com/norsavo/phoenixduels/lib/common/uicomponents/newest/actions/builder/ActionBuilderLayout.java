/*
 * Builds a page with one text field per declared argument and a Confirm button. Subclasses must
 * call argument before the page is prepared, because onPrepare creates one field for each entry,
 * in order. Argument i sits in slot 10 + i and Confirm sits in slot 16. Each edit is stored in the
 * view's metadata, so values survive a rebuild of the page. Confirm writes "[TYPE] a;b" under
 * ActionBuilderRegistry.RESULT_KEY and reopens the parent in the same view.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that asks for the arguments of one action, one text each, and hands "[TYPE] a;b;c" back
 * to its parent (see ActionBuilderRegistry). The arguments are kept in the view while the page
 * is open.
 */
public abstract class ActionBuilderLayout extends ContainerLayout {

    private final ActionType type;
    /**
     * Each entry is {name, initial value}, kept in declaration order. That order gives both the
     * slot and the position of the argument in the result.
     */
    private final List<String[]> arguments = new ArrayList<>();

    protected ActionBuilderLayout(ContainerLayout parent, ActionType type) {
        super(parent.getPlugin(), parent.getProvider(), Translatable.literal("Action: " + type.getName()), parent);
        this.type = type;
        setViewPersistentOnGoBack(true);
    }

    /**
     * Declares the next argument: its name and the value it starts with.
     */
    protected void argument(String name, String initial) {
        arguments.add(new String[]{name, initial});
    }

    protected String key(int index) {
        // The key includes the action type's name, so two builder types opened in the same view do
        // not share values.
        return "action-builder." + type.getName() + "." + index;
    }

    /** The arguments as the player set them. */
    protected List<String> values(ContainerView view) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < arguments.size(); i++) {
            // An argument the player never edited yields its declared initial value.
            String value = view.getMetadataOrNull(MutableData.PREFIX + key(i), String.class);
            values.add(value == null ? arguments.get(i)[1] : value);
        }
        return values;
    }

    @Override
    public void onPrepare(ContainerView view) {
        for (int i = 0; i < arguments.size(); i++) {
            String[] argument = arguments.get(i);
            EditableString field = new EditableString(new SlotCompound(10 + i), new ComponentData(XMaterial.PAPER,
                    Translatable.literal(argument[0]), Translatable.literal()), Translatable.literal(argument[0]), argument[1]);
            String key = MutableData.PREFIX + key(i);
            field.setOnValueChange(value -> view.setMetadata(key, value, true));
            // A value saved earlier in this view is restored into the rebuilt field, for example
            // after coming back to the page.
            if (view.containsMetadata(key)) field.getValue().set(view.getMetadataOrNull(key, String.class));
            addComponent(view, field);
        }
        addConfirm(view);
    }

    protected void addConfirm(ContainerView view) {
        // The Confirm description is built when the page is prepared. With values "a" and "b" it
        // reads "[NAME] a;b", where NAME is the type's name.
        addComponent(view, new DummyComponent(new SlotCompound(16), new ComponentData(XMaterial.LIME_DYE,
                Translatable.literal("Confirm"), Translatable.literal("[" + type.getName() + "] " + String.join(";", values(view)))))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Add this action")), context -> {
                    // The result is rebuilt at the moment of the click, so it includes edits made
                    // after the page was drawn.
                    view.setMetadata(ActionBuilderRegistry.RESULT_KEY, "[" + type.getName() + "] " + String.join(";", values(view)), true);
                    // The parent opens in the same view, where the result stored under RESULT_KEY
                    // can be read.
                    getParent().open(view);
                }));
    }
}
