package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A part of a layout drawn into its slots: by default the icon of its data, with the title, the
 * description, then the warnings (yellow) and errors (red) whose conditions hold. Components live
 * in one view; they must not declare names the layouts' inner classes use unqualified (t, r, f,
 * label, save, open, getPlugin, getConfiguration, title...).
 */
public abstract class DisplayableComponent {

    /** The key of the state this component keeps in its view (for example a list's page). */
    protected String id;
    private final SlotCompound slotSet;
    private final ComponentData componentData;
    private ContainerView containerView;
    private ContainerLayout containerLayout;
    private boolean fixedPosition;
    private boolean visible = true;
    private Predicate<ContainerView> lock;
    private final List<Notice> warnings = new ArrayList<>();
    private final List<Notice> errors = new ArrayList<>();

    protected DisplayableComponent(SlotCompound slot, ComponentData data) {
        this.slotSet = slot == null ? new SlotCompound() : slot;
        this.componentData = data == null ? new ComponentData() : data;
    }

    /**
     * Binds the component to the view and layout it is added to.
     */
    public void attach(ContainerView view, ContainerLayout layout) {
        this.containerView = view;
        this.containerLayout = layout;
    }

    public SlotCompound getSlot() {
        return slotSet;
    }

    public ComponentData getData() {
        return componentData;
    }

    public ContainerView getContainerView() {
        return containerView;
    }

    public ContainerLayout getContainerLayout() {
        return containerLayout;
    }

    public boolean isFixedPosition() {
        return fixedPosition;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Whether clicks are ignored in that view.
     */
    public boolean isLockedIn(ContainerView view) {
        return lock != null && lock.test(view);
    }

    /** Runs before onRender on every render, also while hidden. */
    public void onPreRender(RenderViewContext context) {
    }

    public void onRender(RenderViewContext context) {
        VirtualItem.from(componentData.getItem())
                .withDisplayName("§a" + firstLine(componentData.getTitle()))
                .withLore(buildLore(context.getContainerView()))
                .withFlag(ItemStackUtil.DEFAULT_HIDE_FLAGS)
                .withSlots(slotSet)
                .render(context);
    }

    public void onClick(ClickViewContext context) {
    }

    /**
     * The lore of the default rendering: description, then what appendLore adds, then warnings
     * and errors.
     */
    protected List<String> buildLore(ContainerView view) {
        List<String> lore = new ArrayList<>();
        for (String line : lines(componentData.getDescription())) lore.add("§7" + line);
        appendLore(lore, view);
        List<String> notices = new ArrayList<>();
        for (Notice notice : warnings) if (notice.applies()) notices.add("§e⚠ " + firstLine(notice.message));
        for (Notice notice : errors) if (notice.applies()) notices.add("§c✖ " + firstLine(notice.message));
        if (!notices.isEmpty()) {
            lore.add("");
            lore.addAll(notices);
        }
        return lore;
    }

    /** Adds the lines of a subclass (a value, for example) after the description. */
    protected void appendLore(List<String> lore, ContainerView view) {
    }

    /** The translation through the layout, or the text of a literal when not added yet. */
    protected String[] lines(Translatable translatable) {
        if (translatable == null) return new String[0];
        if (containerLayout != null) return containerLayout.t(translatable);
        String text = translatable.asString();
        return text.isEmpty() ? new String[0] : text.split("\n");
    }

    protected String firstLine(Translatable translatable) {
        String[] lines = lines(translatable);
        return lines.length == 0 ? "" : lines[0];
    }

    public DisplayableComponent setFixedPosition(boolean fixedPosition) {
        this.fixedPosition = fixedPosition;
        return this;
    }

    public DisplayableComponent addWarning(BooleanSupplier condition, String message) {
        return addWarning(condition, Translatable.literal(message));
    }

    public DisplayableComponent addWarning(BooleanSupplier condition, Translatable message) {
        warnings.add(new Notice(condition, message));
        return this;
    }

    public DisplayableComponent addWarning(Translatable message) {
        return addWarning(() -> true, message);
    }

    public DisplayableComponent addError(BooleanSupplier condition, Translatable message) {
        errors.add(new Notice(condition, message));
        return this;
    }

    public DisplayableComponent addError(Translatable message) {
        return addError(() -> true, message);
    }

    /**
     * A locked component is shown but ignores its click handlers (a clickable component may set a
     * locked click instead); the predicate gets the view.
     */
    public DisplayableComponent setLocked(Predicate<ContainerView> lock) {
        this.lock = lock;
        return this;
    }

    private static final class Notice {
        private final BooleanSupplier condition;
        private final Translatable message;

        private Notice(BooleanSupplier condition, Translatable message) {
            this.condition = condition;
            this.message = message;
        }

        private boolean applies() {
            return condition.getAsBoolean();
        }
    }
}
