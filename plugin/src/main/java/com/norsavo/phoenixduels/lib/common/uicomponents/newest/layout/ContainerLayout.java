/*
 * Builds a component menu separately for each view: prepare clears the view's components and calls
 * onPrepare to add fresh ones, onOpen sets the coloured translated title and a container size from
 * getNeededRows, onRender draws the optional go-back arrow and then each component, and onClick
 * passes a click to one component. Components live on the ContainerView, not on the layout. onOpen
 * sizes the container from the view's components, so they must already be added when it runs.
 * Opener collects metadata and opens a new view that already holds it.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationsProvider;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * A menu made of components. onPrepare adds the components of each view; by default the title
 * is the translated layout title, the size fits the components (see getNeededRows), components
 * render in the order they were added and a click goes to the topmost component in the clicked
 * slot. A layout with a parent has a "go back" button in the middle of its bottom row.
 */
public abstract class ContainerLayout extends AbstractContainer {

    /**
     * Used for all translation; t calls it directly, while uiText also copes with a null provider.
     */
    private final TranslationsProvider provider;
    protected Translatable title;
    /**
     * When null, no go-back arrow is rendered and goBack is never bound.
     */
    private final ContainerLayout parent;
    /**
     * False by default, so going back opens the parent for the player; true passes the current
     * ContainerView to the parent's open instead.
     */
    private boolean viewPersistentOnGoBack;

    protected ContainerLayout(ServerPlugin plugin, TranslationsProvider provider, Translatable title, ContainerLayout parent) {
        super(plugin);
        this.provider = provider;
        this.title = title;
        this.parent = parent;
    }

    public abstract void onPrepare(ContainerView view);

    @Override
    protected void prepare(ContainerView view) {
        // Clearing first stops a second prepare of the same view from adding onPrepare's
        // components twice.
        view.clearComponents();
        onPrepare(view);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // Only the first translated line is used, and '&' colour codes become section-sign codes.
        context.setContainerTitle(ChatColor.translateAlternateColorCodes('&', t(getTitle())[0]));
        // The size comes from the components onPrepare added, so an empty view still gets at least
        // two rows.
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    @Override
    public void onRender(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        // The arrow sits in column 5 of the last row and is drawn before the components, so a
        // component in that slot renders after it.
        if (parent != null) {
            VirtualItem.from(Material.ARROW)
                    .withDisplayName("§6" + uiText("ui.go-back", "Go Back"))
                    .withSlot(5, view.getContainerType().getRows())
                    .whenClick(this::goBack)
                    .render(context);
        }
        // onPreRender runs for every component, hidden or not, so it can change visibility before
        // the check on the next line.
        for (DisplayableComponent component : view.getComponents()) {
            component.onPreRender(context);
            if (component.isVisible()) component.onRender(context);
        }
    }

    /**
     * Hands the click to the last visible component (the one drawn on top) whose slots hold it.
     */
    @Override
    public void onClick(ClickViewContext context) {
        List<DisplayableComponent> components = context.getContainerView().getComponents();
        // Walking backwards makes the component added last, which is also drawn last, win a slot
        // shared by several.
        for (int i = components.size() - 1; i >= 0; i--) {
            DisplayableComponent component = components.get(i);
            // Hidden components are skipped, so a click falls through to a visible one beneath
            // them.
            if (component.isVisible() && component.getSlot().contains(context.getRawSlot())) {
                component.onClick(context);
                // At most one component handles each click.
                return;
            }
        }
    }

    private void goBack(ClickViewContext context) {
        if (viewPersistentOnGoBack) parent.open(context.getContainerView());
        else parent.open(context.getViewer());
    }

    /**
     * The rows the view's components need: the lowest row used by a component that is not fixed,
     * plus two (one free row and the bottom bar), at least the lowest row of a fixed one; 1..6.
     */
    public int getNeededRows(ContainerView view) {
        int content = 0;
        int fixed = 0;
        for (DisplayableComponent component : view.getComponents()) {
            for (int slot : component.getSlot()) {
                // Negative slots are ignored and never add a row.
                if (slot < 0) continue;
                // Rows are 1-based: slots 0 to 8 give row 1 and slot 20 gives row 3.
                int row = slot / 9 + 1;
                if (component.isFixedPosition()) fixed = Math.max(fixed, row);
                else content = Math.max(content, row);
            }
        }
        // Example: a content component at slot 20 (row 3) and a fixed one at slot 49 (row 6) give
        // max(3 + 2, 6) = 6; with no components, max(2, 0) = 2; content at slot 40 (row 5) gives
        // 7, clamped to 6.
        return Math.max(1, Math.min(6, Math.max(content + 2, fixed)));
    }

    public void setViewPersistentOnGoBack(boolean viewPersistentOnGoBack) {
        this.viewPersistentOnGoBack = viewPersistentOnGoBack;
    }

    public ContainerLayout getParent() {
        return parent;
    }

    public Translatable getTitle() {
        return title;
    }

    public TranslationsProvider getProvider() {
        return provider;
    }

    // ---- translation ----

    public String[] t(Translatable translatable) {
        return provider.translate(translatable);
    }

    public String[] t(String key, Object... replacements) {
        // Builds a key Translatable carrying the replacements, then translates it like the other
        // overload.
        return provider.translate(Translatable.key(key, replacements));
    }

    /**
     * The first line of a framework text, or the fallback when the language has no such key.
     */
    public String uiText(String key, String fallback) {
        // A null provider, a missing key (null) or an empty result all give the fallback.
        String[] lines = provider == null ? null : provider.translateOrNull(Translatable.key(key));
        return lines == null || lines.length == 0 ? fallback : lines[0];
    }

    // ---- components ----

    public void addComponent(ContainerView view, DisplayableComponent component) {
        // Attaching first lets the component translate through this layout as soon as it renders.
        component.attach(view, this);
        view.addComponent(component);
    }

    public void addComponent(ContainerView view, String name, DisplayableComponent component) {
        component.attach(view, this);
        // The name lets getComponentOrNull find this component later in the same view.
        view.addComponent(name, component);
    }

    public DisplayableComponent getComponentOrNull(ContainerView view, String name) {
        return view.getComponentOrNull(name);
    }

    public DummyComponent createComponent(SlotCompound slot, ComponentData data) {
        return new DummyComponent(slot, data);
    }

    public DummyComponent createComponent(ComponentData data) {
        return new DummyComponent(data);
    }

    public DummyComponent createComponent(SlotCompound slot, ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> handler) {
        DummyComponent component = new DummyComponent(slot, data);
        // Each action registers the same handler under its own click type; a later action of the
        // same type replaces the earlier one.
        for (ClickAction action : actions) component.setClickAction(action, handler);
        return component;
    }

    public DummyComponent createComponent(ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> handler) {
        // The data's own slot becomes the component's only slot.
        return createComponent(new SlotCompound(data.getSlot()), data, actions, handler);
    }

    public int getSlot(int x, int y) {
        return InventoryUtil.getPositionRaw(x, y);
    }

    protected ComponentData createData(Material icon, Translatable title, Translatable description) {
        return new ComponentData(icon, title, description);
    }

    protected ComponentData createData(Material icon, String title, String... description) {
        // The texts are literals, not translation keys.
        return new ComponentData(icon, Translatable.literal(title), Translatable.literal(description));
    }

    protected ComponentData createData(int x, int y, Material icon, Translatable title, Translatable description) {
        return new ComponentData(InventoryUtil.getPositionRaw(x, y), icon, title, description);
    }

    // ---- opening with data ----

    /**
     * Opens this layout in a new view that starts with the given metadata; the layout itself is
     * shared and stays unchanged.
     */
    public Opener withData(String key, Object value) {
        // A fresh Opener per call keeps the metadata out of the shared layout.
        return new Opener(this).withData(key, value);
    }

    public static final class Opener {
        private final ContainerLayout layout;
        /**
         * Insertion order is kept; putting an existing key again overwrites its value.
         */
        private final Map<String, Object> data = new LinkedHashMap<>();

        private Opener(ContainerLayout layout) {
            this.layout = layout;
        }

        public Opener withData(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public void open(Player viewer) {
            // Each open builds a new view, so metadata from one open never reaches another.
            ContainerView view = new ContainerView(layout, viewer);
            // Metadata is set before layout.open, so it is already in the view when the view
            // opens.
            data.forEach((key, value) -> view.setMetadata(key, value, true));
            layout.open(view);
        }
    }
}
