package com.norsavo.phoenixduels.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import java.util.function.Supplier;

/**
 * The value of an editable component. With a key it lives in the metadata of the view the
 * component is added to, under "components.value.&lt;key&gt;", so it outlives the component and is
 * shared by the pages opened in that view; without one it is kept here, or read from a supplier.
 */
public class MutableData<T> implements Supplier<T> {

    public static final String PREFIX = "components.value.";

    private final String key;
    private ContainerView view;
    private T value;
    private Supplier<T> source;

    public MutableData(String key) {
        this.key = key;
    }

    /**
     * A value kept in the component itself.
     */
    public static <T> MutableData<T> of(T value) {
        MutableData<T> data = new MutableData<>(null);
        data.value = value;
        return data;
    }

    /**
     * A value read from the supplier on every use; setting it leaves the source to the change
     * callback.
     */
    public static <T> MutableData<T> from(Supplier<T> source) {
        MutableData<T> data = new MutableData<>(null);
        data.source = source;
        return data;
    }

    /**
     * A value bound to the view under the key; the default is stored when the key is still
     * absent (a null default stores nothing).
     */
    public static <T> MutableData<T> syncData(ContainerView view, String key, T defaultValue) {
        if (defaultValue != null && !view.containsMetadata(PREFIX + key))
            view.setMetadata(PREFIX + key, defaultValue, true);
        MutableData<T> data = new MutableData<>(key);
        data.bind(view);
        return data;
    }

    /**
     * Binds a keyed value to a view; a value set before is moved into it.
     */
    public void bind(ContainerView view) {
        this.view = view;
        if (key != null && view != null && value != null) {
            view.setMetadata(PREFIX + key, value, true);
            value = null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (source != null) return source.get();
        if (key != null && view != null) return (T) view.getMetadataValue(PREFIX + key);
        return value;
    }

    public void set(T newValue) {
        if (source != null) return;
        if (key != null && view != null) view.setMetadata(PREFIX + key, newValue, true);
        else value = newValue;
    }
}
