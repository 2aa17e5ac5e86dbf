package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * One player's open copy of a container: its title and size, the components prepared for it, the
 * last render (whose handlers answer clicks) and its metadata. Opening another layout in the same
 * view (the pages of a wizard) keeps the persistent metadata; values of editable components live
 * here under "components.value.&lt;key&gt;".
 */
public class ContainerView implements InventoryHolder {

    private AbstractContainer container;
    @Getter
    private final Player viewer;
    @Getter @Setter
    private String containerTitle = "";
    @Getter @Setter
    private ContainerType containerType = ContainerType.CONTAINER_9X3;
    @Getter @Setter
    private boolean cancelOnOtherInventoryClick = true;
    @Getter @Setter
    private Inventory inventory;
    @Getter @Setter
    private RenderViewContext lastRender;

    private final Map<String, Object> metadata = new HashMap<>();
    /** Keys that belong to the current layout only and go when another layout is opened here. */
    private final Set<String> layoutKeys = new HashSet<>();
    private final List<DisplayableComponent> components = new ArrayList<>();
    private final Map<String, DisplayableComponent> namedComponents = new LinkedHashMap<>();

    public ContainerView(AbstractContainer container, Player viewer) {
        this.container = container;
        this.viewer = viewer;
    }

    public AbstractContainer getContainer() {
        return container;
    }

    /**
     * Makes the view show another container; the metadata of the previous one that is not
     * persistent is dropped.
     */
    public void setContainer(AbstractContainer container) {
        if (this.container != container) {
            layoutKeys.forEach(metadata::remove);
            layoutKeys.clear();
        }
        this.container = container;
    }

    public ServerPlugin getPlugin() {
        return container.getPlugin();
    }

    /**
     * Renders the view again: in place while its inventory is open, reopened when the player has
     * no inventory open (after a chat question, for example).
     */
    public void updateView() {
        container.updateView(this);
    }

    // ---- components ----

    public List<DisplayableComponent> getComponents() {
        return Collections.unmodifiableList(components);
    }

    public void addComponent(DisplayableComponent component) {
        components.add(component);
    }

    public void addComponent(String name, DisplayableComponent component) {
        components.add(component);
        namedComponents.put(name, component);
    }

    public DisplayableComponent getComponentOrNull(String name) {
        return namedComponents.get(name);
    }

    public void clearComponents() {
        components.clear();
        namedComponents.clear();
    }

    // ---- metadata ----

    /**
     * @param persistent whether the value stays when another layout is opened in this view
     */
    public void setMetadata(String key, Object value, boolean persistent) {
        if (value == null) {
            metadata.remove(key);
        } else {
            metadata.put(key, value);
        }
        if (persistent || value == null) layoutKeys.remove(key);
        else layoutKeys.add(key);
    }

    public boolean containsMetadata(String key) {
        return metadata.containsKey(key);
    }

    /**
     * The value, or null when it is absent or not of that type.
     */
    public <T> T getMetadataOrNull(String key, Class<T> type) {
        Object value = metadata.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /**
     * The value; an absent value or one of another type is an error.
     */
    public <T> T getMetadata(String key, Class<T> type) {
        Object value = metadata.get(key);
        if (!type.isInstance(value))
            throw new IllegalStateException("Metadata \"" + key + "\" is " + (value == null ? "absent" : "not a " + type.getSimpleName()));
        return type.cast(value);
    }

    /**
     * The value, created by the supplier (for the current layout only) when absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T computeMetadataIfAbsent(String key, Supplier<T> supplier) {
        if (!metadata.containsKey(key)) setMetadata(key, supplier.get(), false);
        return (T) metadata.get(key);
    }

    /** Raw access for the framework's own keys. */
    public Object getMetadataValue(String key) {
        return metadata.get(key);
    }
}
