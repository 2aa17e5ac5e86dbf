/*
 * Pairs a click type with a label and, for the factory actions, a verb. format turns these into a
 * lore line such as "§6Left-Click: §eNavigate.". BedrockClicks reads that line back: it takes the
 * text before the colon as the type's display, the text after it as the label, and strips the
 * final dot. The display strings must therefore stay matchable by fromDisplay.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import lombok.Getter;

/**
 * A click a component answers, with the label shown for it in the lore ("Left-Click: Navigate.").
 */
@Getter
public class ClickAction {

    public static final ClickAction NAVIGATE = new ClickAction(ClickType.LEFT, Translatable.literal("Navigate"));
    public static final ClickAction RELOAD = new ClickAction(ClickType.LEFT, Translatable.literal("Reload"));

    private final ClickType type;
    private final String verb;
    private final Translatable label;

    public ClickAction(ClickType type, Translatable label) {
        // With no verb, getText returns the label unchanged.
        this(type, null, label);
    }

    private ClickAction(ClickType type, String verb, Translatable label) {
        this.type = type;
        this.verb = verb;
        this.label = label;
    }

    public static ClickAction legacy(ClickType type, String label) {
        return new ClickAction(type, Translatable.literal(label));
    }

    /**
     * The verb factories put the verb before the object and lower its first letter. For example,
     * EDIT(LEFT, "Slots") gives "Edit slots".
     */
    public static ClickAction CHOOSE(ClickType type, Translatable object) {
        return new ClickAction(type, "Choose", object);
    }

    public static ClickAction REMOVE(ClickType type, Translatable object) {
        return new ClickAction(type, "Remove", object);
    }

    public static ClickAction EDIT(ClickType type, Translatable object) {
        return new ClickAction(type, "Edit", object);
    }

    public static ClickAction ADD(ClickType type, Translatable object) {
        return new ClickAction(type, "Add", object);
    }

    public static ClickAction CREATE(ClickType type, Translatable object) {
        return new ClickAction(type, "Create", object);
    }

    public static ClickAction DELETE(ClickType type, Translatable object) {
        return new ClickAction(type, "Delete", object);
    }

    public static ClickAction SELECT(ClickType type, Translatable object) {
        return new ClickAction(type, "Select", object);
    }

    public static ClickAction CHANGE(ClickType type, Translatable object) {
        return new ClickAction(type, "Change", object);
    }

    /**
     * The label in the layout's language, the verb first for the verb actions ("Edit slots").
     */
    public String getText(ContainerLayout layout) {
        // With a layout only the first line of the translated label is used; without one, the
        // literal text is used.
        String text = layout == null ? label.asString() : layout.t(label)[0];
        if (verb == null) return text;
        // The verb is looked up under "ui.actions." plus the lower-case verb, for example
        // "ui.actions.edit", and the English verb is passed along as well.
        String translatedVerb = layout == null ? verb : layout.uiText("ui.actions." + verb.toLowerCase(), verb);
        // An empty label yields the verb followed by a space.
        return translatedVerb + " " + (text.isEmpty() ? text : Character.toLowerCase(text.charAt(0)) + text.substring(1));
    }

    /**
     * The lore line: "§6Left-Click: §eNavigate."
     */
    public String format(ContainerLayout layout) {
        return "§6" + type.getDisplay() + ": §e" + getText(layout) + ".";
    }

    @Getter
    public enum ClickType {
        LEFT("Left-Click"),
        RIGHT("Right-Click"),
        SHIFT_LEFT("Shift-Left-Click"),
        SHIFT_RIGHT("Shift-Right-Click"),
        LEFT_AND_RIGHT("Left/Right-Click");

        private final String display;

        ClickType(String display) {
            this.display = display;
        }

        /**
         * Whether this type answers the click; LEFT_AND_RIGHT answers both plain clicks.
         */
        public boolean matches(org.bukkit.event.inventory.ClickType click) {
            // LEFT_AND_RIGHT matches a plain left or right click. Every other type matches only
            // the Bukkit click returned by toBukkit.
            switch (this) {
                case LEFT_AND_RIGHT:
                    return click == org.bukkit.event.inventory.ClickType.LEFT || click == org.bukkit.event.inventory.ClickType.RIGHT;
                default:
                    return click == toBukkit();
            }
        }

        public org.bukkit.event.inventory.ClickType toBukkit() {
            // The other constants rely on Bukkit's ClickType having the same names. LEFT_AND_RIGHT
            // becomes LEFT, so a replayed hint of that type acts as a left click.
            return this == LEFT_AND_RIGHT ? org.bukkit.event.inventory.ClickType.LEFT : org.bukkit.event.inventory.ClickType.valueOf(name());
        }

        /** The type whose display text this is (ignoring case), or null. */
        public static ClickType fromDisplay(String display) {
            // Ignoring case matters because hints read back from small capitals arrive in lower
            // case, such as "left-click".
            for (ClickType type : values())
                if (type.display.equalsIgnoreCase(display)) return type;
            return null;
        }
    }
}
