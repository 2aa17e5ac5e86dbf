/*
 * Copies an object's ConfigField fields into a YAML section, choosing for each value a shape the
 * reader can read back. write dispatches on the value: adapter output, enum names, maps and nested
 * objects as child sections, collections through writeCollection, anything else as it is. A nested
 * object is written into the existing child section when there is one, so keys no field covers
 * stay there. A failure on one field is logged and the other fields are still written.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.handlers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.AdaptersFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.logger.SystemYamlLogger;
import com.norsavo.phoenixduels.lib.common.utils.configuration.logger.YamlLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;

/**
 * Writes the {@link ConfigField} fields of an object into a YAML section, the inverse of
 * {@link ConfigurationReader}: nested objects and maps as sections, lists of objects as sections
 * keyed "0", "1", ..., other lists as YAML lists, enums by name, adapted types through their
 * adapter. Keys of the section that belong to no field are left as they are; legacy keys are removed.
 */
@Getter
public class ConfigurationWriter {

    /**
     * The object writeConfiguration writes; writeObject can also write any other object with the
     * same adapters.
     */
    private final Object source;
    private final AdaptersFactory adapters;
    @Setter
    private YamlLogger logger = new SystemYamlLogger();

    public ConfigurationWriter(Object source) {
        this(source, new AdaptersFactory());
    }

    public ConfigurationWriter(Object source, AdaptersFactory adapters) {
        this.source = source;
        this.adapters = adapters;
    }

    public void writeConfiguration(ConfigurationSection target) {
        writeObject(target, source);
    }

    /**
     * Writes the ConfigField fields of {@code object} into {@code section}.
     */
    public void writeObject(ConfigurationSection section, Object object) {
        for (Field field : ConfigurationUtilities.getConfigFields(object.getClass())) {
            String path = ConfigurationUtilities.getPath(field);
            // Legacy keys are removed so the file keeps only the current key; a legacy path equal
            // to the current one is left for the write below.
            for (String legacy : field.getAnnotation(ConfigField.class).legacyPaths())
                if (!legacy.equals(path))
                    section.set(legacy, null);
            try {
                write(section, path, field.get(object), field.getGenericType());
            } catch (IllegalAccessException | RuntimeException e) {
                logger.error(MemorySection.createPath(section, path), "Cannot write " + field.getName() + ": " + e, e);
            }
        }
    }

    /**
     * Writes one value of the given generic type at {@code path}; null removes the key.
     */
    public void write(ConfigurationSection section, String path, Object value, Type type) {
        if (value == null) {
            // On the next read the absent key leaves the field at its initializer's value, not
            // null.
            section.set(path, null);
            return;
        }
        ConfigAdapter<Object, Object> adapter = adapter(value, type);
        if (adapter != null) {
            Object serialized = adapter.serialize(this, value);
            // A Map returned by an adapter becomes a child section, not an inline value.
            if (serialized instanceof Map)
                section.createSection(path, (Map<?, ?>) serialized);
            else
                section.set(path, serialized);
        } else if (value instanceof Enum) {
            section.set(path, ((Enum<?>) value).name());
        } else if (value instanceof Map) {
            ConfigurationSection child = section.createSection(path);
            Type valueType = ConfigurationUtilities.typeArgument(type, 1);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                write(child, entry.getKey() instanceof Enum ? ((Enum<?>) entry.getKey()).name() : String.valueOf(entry.getKey()),
                        entry.getValue(), valueType);
        } else if (value instanceof Collection) {
            writeCollection(section, path, (Collection<?>) value, ConfigurationUtilities.typeArgument(type, 0));
        } else if (ConfigurationUtilities.isSerializable(value.getClass())) {
            // Reusing the existing child section keeps any keys there that belong to no field.
            ConfigurationSection existing = section.getConfigurationSection(path);
            writeObject(existing != null ? existing : section.createSection(path), value);
        } else {
            section.set(path, value);
        }
    }

    private void writeCollection(ConfigurationSection section, String path, Collection<?> values, Type elementType) {
        List<Object> plain = new ArrayList<>();
        for (Object value : values) {
            ConfigAdapter<Object, Object> adapter = value == null ? null : adapter(value, elementType);
            Object element = adapter != null ? adapter.serialize(this, value) : value instanceof Enum ? ((Enum<?>) value).name() : value;
            // A single element that needs a section switches the whole collection to index-keyed
            // sections: the plain list built so far is dropped and every element is written again,
            // so a list of two objects becomes keys "0" and "1".
            if (element instanceof Map || element instanceof Collection || element != null && ConfigurationUtilities.isSerializable(element.getClass())) {
                ConfigurationSection child = section.createSection(path);
                int index = 0;
                for (Object nested : values)
                    write(child, String.valueOf(index++), nested, elementType);
                return;
            }
            plain.add(element);
        }
        // Otherwise all elements, adapter output and enum names included, form one YAML list, and
        // null elements stay in it.
        section.set(path, plain);
    }

    private ConfigAdapter<Object, Object> adapter(Object value, Type type) {
        // The declared type is tried first, then the runtime class, so a field declared as an
        // interface still finds an adapter registered for its implementation.
        ConfigAdapter<Object, Object> adapter = adapters.getAdapter(ConfigurationUtilities.rawClass(type));
        return adapter != null ? adapter : adapters.getAdapter(value.getClass());
    }
}
