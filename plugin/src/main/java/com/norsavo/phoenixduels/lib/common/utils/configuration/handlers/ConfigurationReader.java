/*
 * Walks an object's ConfigField fields, looks up each key (or a legacy key) in a section and
 * converts the raw value by the field's generic type through read. read recurses into collections,
 * maps and nested objects. Problems come at two levels: a WarningException is caught at the field,
 * element or map entry where it arose and logged with its dotted path, while an ErrorException
 * stops the whole read. Nested objects are filled in place, so reading into an existing object
 * overwrites only the keys the section holds. The adapters factory is asked before any built-in
 * conversion.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.handlers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.AdaptersFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.logger.SystemYamlLogger;
import com.norsavo.phoenixduels.lib.common.utils.configuration.logger.YamlLogger;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Maps a YAML section onto the {@link ConfigField} fields of an object. A key that is absent
 * keeps the field's current value; a bad value is reported to the logger and keeps it too.
 * Values are converted by the field's generic type: adapters first, then primitives, strings,
 * enums by name, collections (from lists or from sections keyed "0", "1", ...), maps (keys
 * converted from their text) and nested objects (from sections, maps or inline YAML text).
 */
@Getter
public class ConfigurationReader {

    /**
     * Asked first for every value, so a registered adapter replaces the built-in handling for its
     * type and its subtypes.
     */
    private final AdaptersFactory adapters;
    @Setter
    private YamlLogger logger = new SystemYamlLogger();

    public ConfigurationReader() {
        this(new AdaptersFactory());
    }

    public ConfigurationReader(AdaptersFactory adapters) {
        this.adapters = adapters;
    }

    /**
     * Reads the section into a new instance made with the type's no-arg constructor.
     */
    public <T> T readConfiguration(ConfigurationSection section, Class<T> type) throws ErrorException {
        try {
            // inject catches every field warning itself, so a warning here can only come from
            // newInstance; it becomes an error because there is no object to fall back on.
            return inject(section, newInstance(type), "");
        } catch (WarningException e) {
            throw new ErrorException(e.getMessage(), e);
        }
    }

    /**
     * Reads the section into an existing object and returns it.
     */
    public <T> T injectYamlSection(ConfigurationSection section, T target) {
        try {
            return inject(section, target, "");
        } catch (ErrorException e) {
            // The error is logged with the section's path and rethrown unchecked, so callers such
            // as RichItemAdapter need not declare ErrorException.
            logger.error(section.getCurrentPath(), e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private <T> T inject(ConfigurationSection section, T target, String parent) throws ErrorException {
        for (Field field : ConfigurationUtilities.getConfigFields(target.getClass())) {
            String path = ConfigurationUtilities.getPath(field);
            Object raw = section.get(path);
            // Legacy keys are tried in order, and only while nothing has been found yet: the main
            // key always wins, then the first legacy key that is present.
            for (String legacy : field.getAnnotation(ConfigField.class).legacyPaths())
                if (raw == null)
                    raw = section.get(legacy);
            // An absent key leaves the field untouched, which is how values set by field
            // initializers survive a read.
            if (raw == null)
                continue;

            String fullPath = parent.isEmpty() ? path : parent + "." + path;
            try {
                // The field's current value is passed so that a nested object is filled in place
                // rather than replaced.
                Object value = read(raw, field.getGenericType(), field.get(target), fullPath);
                // A null result is never stored into a primitive field, since setting null there
                // would throw; object fields may become null.
                if (value != null || !field.getType().isPrimitive())
                    field.set(target, value);
            } catch (WarningException e) {
                // A bad value costs only this field; the loop goes on with the remaining fields.
                logger.warning(fullPath, e.getMessage());
            } catch (IllegalAccessException e) {
                throw new ErrorException("Cannot set " + fullPath + " of " + target.getClass().getName(), e);
            }
        }
        return target;
    }

    /**
     * Converts a raw YAML value to {@code type}. {@code current} is the value it replaces (nested
     * objects are read into it, so their absent keys keep their values); it may be null.
     */
    public Object read(Object raw, Type type, Object current, String path) throws ErrorException, WarningException {
        // rawClass reduces a type such as List<String> to List, so the adapter lookup and the
        // checks below work on plain classes.
        Class<?> cls = ConfigurationUtilities.rawClass(type);
        ConfigAdapter<Object, Object> adapter = adapters.getAdapter(cls);
        if (adapter != null)
            return adapter.deserialize(this, type, raw);

        // Primitive types become their wrappers (int gives Integer), so isInstance and the number
        // branch also work for primitive fields.
        if (cls.isPrimitive())
            cls = MethodType.methodType(cls).wrap().returnType();
        boolean scalar = raw instanceof String || raw instanceof Number || raw instanceof Boolean || raw instanceof Character;

        // Collections and maps are checked before isInstance, so their elements are still
        // converted even when YAML already delivered a List or Map.
        if (Collection.class.isAssignableFrom(cls))
            return readCollection(raw, type, cls, path);
        if (Map.class.isAssignableFrom(cls))
            return readMap(raw, type, path);
        if (cls.isInstance(raw))
            return raw;
        // Any scalar can fill a String field, so YAML 5 or true becomes "5" or "true".
        if (cls == String.class && scalar)
            return String.valueOf(raw);
        if (Number.class.isAssignableFrom(cls) && scalar)
            return readNumber(raw, cls);
        // Only the words true and false, in any case, are accepted; "yes" or 1 falls through to
        // the warning at the end.
        if (cls == Boolean.class && ("true".equalsIgnoreCase(String.valueOf(raw)) || "false".equalsIgnoreCase(String.valueOf(raw))))
            return Boolean.parseBoolean(String.valueOf(raw));
        if (cls.isEnum() && scalar)
            return readEnum(String.valueOf(raw).trim(), cls);
        // A nested object is recognized by its declared class or, for a field declared as a plain
        // supertype, by the class of its current value; the current object is reused when present,
        // otherwise a new one is built.
        if (ConfigurationUtilities.isSerializable(cls) || current != null && ConfigurationUtilities.isSerializable(current.getClass()))
            return inject(toSection(raw), current != null ? current : newInstance(cls), path);

        throw new WarningException("Expected \"" + cls.getSimpleName() + "\", found \"" + raw.getClass().getSimpleName() + "\" (" + raw + ")");
    }

    private Object readNumber(Object raw, Class<?> cls) throws WarningException {
        Number number;
        try {
            // Text is parsed as BigDecimal, so "1.5" and "1e3" both work after trimming; text that
            // is not a number becomes a warning.
            number = raw instanceof Number ? (Number) raw : new BigDecimal(String.valueOf(raw).trim());
            if (cls == BigDecimal.class || cls == BigInteger.class) {
                // Through toString the exact types keep the digits the value had, and BigInteger
                // drops any fraction (2.7 gives 2).
                BigDecimal decimal = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
                return cls == BigInteger.class ? decimal.toBigInteger() : decimal;
            }
        } catch (NumberFormatException e) {
            throw new WarningException("Expected a number, found \"" + raw + "\"");
        }
        // Narrowing follows Java's number conversions with no range check: 3.9 read into an int
        // gives 3, and 300 read into a byte gives 44.
        if (cls == Integer.class)
            return number.intValue();
        if (cls == Long.class)
            return number.longValue();
        if (cls == Double.class)
            return number.doubleValue();
        if (cls == Float.class)
            return number.floatValue();
        if (cls == Short.class)
            return number.shortValue();
        if (cls == Byte.class)
            return number.byteValue();
        // A field typed as Number itself gets the value unchanged, either the YAML number or the
        // parsed BigDecimal.
        return number;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readEnum(String name, Class<?> cls) throws WarningException {
        for (Object constant : cls.getEnumConstants()) {
            String constantName = ((Enum) constant).name();
            // Matching ignores case and also treats dashes and spaces as underscores, so
            // "iron-sword" and "Iron Sword" both match IRON_SWORD.
            if (constantName.equalsIgnoreCase(name) || constantName.equalsIgnoreCase(name.replace('-', '_').replace(' ', '_')))
                return constant;
        }
        throw new WarningException("Unknown " + cls.getSimpleName() + " \"" + name + "\"");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Collection<Object> readCollection(Object raw, Type type, Class<?> cls, String path) throws ErrorException {
        Type elementType = ConfigurationUtilities.typeArgument(type, 0);
        // EnumSet needs its element class; other sets keep YAML order in a LinkedHashSet, and any
        // other collection type is filled as an ArrayList.
        Collection<Object> result = EnumSet.class.isAssignableFrom(cls)
                ? EnumSet.noneOf((Class) ConfigurationUtilities.rawClass(elementType))
                : Set.class.isAssignableFrom(cls) ? new LinkedHashSet<>() : new ArrayList<>();

        // Sections and maps give their values in order, which reads back the "0", "1", ...
        // sections the writer produces; a single scalar becomes a one-element collection.
        List<?> elements = raw instanceof List ? (List<?>) raw
                : raw instanceof ConfigurationSection ? new ArrayList<>(((ConfigurationSection) raw).getValues(false).values())
                : raw instanceof Map ? new ArrayList<>(((Map<?, ?>) raw).values())
                : Collections.singletonList(raw);
        for (int i = 0; i < elements.size(); i++) {
            // Null elements are skipped; the index in each warning path is the element's position
            // in the YAML value.
            if (elements.get(i) == null)
                continue;
            try {
                // No current value is passed, so a nested element always starts from a new
                // instance.
                Object value = read(elements.get(i), elementType, null, path + "." + i);
                if (value != null)
                    result.add(value);
            } catch (WarningException e) {
                // A bad element is dropped and logged, and the rest of the collection is kept.
                logger.warning(path + "." + i, e.getMessage());
            }
        }
        return result;
    }

    private Map<Object, Object> readMap(Object raw, Type type, String path) throws ErrorException, WarningException {
        Map<?, ?> entries = raw instanceof ConfigurationSection ? ((ConfigurationSection) raw).getValues(false)
                : raw instanceof Map ? (Map<?, ?>) raw : null;
        if (entries == null)
            throw new WarningException("Expected a section, found \"" + raw.getClass().getSimpleName() + "\" (" + raw + ")");

        Type keyType = ConfigurationUtilities.typeArgument(type, 0);
        Type valueType = ConfigurationUtilities.typeArgument(type, 1);
        Map<Object, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : entries.entrySet()) {
            String entryPath = path + "." + entry.getKey();
            try {
                // Keys arrive as text and are converted by the key type, so a Map<Integer, ...>
                // turns "3" into 3 and enum keys are matched by name as enum values are.
                Object key = read(String.valueOf(entry.getKey()), keyType, null, entryPath);
                Object value = entry.getValue() == null ? null : read(entry.getValue(), valueType, null, entryPath);
                // An entry whose key or value ends up null is left out of the map.
                if (key != null && value != null)
                    result.put(key, value);
            } catch (WarningException e) {
                logger.warning(entryPath, e.getMessage());
            }
        }
        return result;
    }

    /**
     * A section for a nested object: the section itself, a map wrapped into one, or inline YAML text.
     */
    private static ConfigurationSection toSection(Object raw) throws WarningException {
        if (raw instanceof ConfigurationSection)
            return (ConfigurationSection) raw;
        // A plain Map from YAML is wrapped in a throwaway section, so inject can read it with its
        // usual get calls.
        if (raw instanceof Map)
            return new MemoryConfiguration().createSection("section", (Map<?, ?>) raw);
        if (raw instanceof String) {
            YamlConfiguration yaml = new YamlConfiguration();
            try {
                // Inline text is parsed as a YAML document, so a flow mapping such as "{a: 1}" can
                // fill a nested object.
                yaml.loadFromString((String) raw);
                return yaml;
            } catch (InvalidConfigurationException e) {
                throw new WarningException("Expected a section, found \"" + raw + "\"");
            }
        }
        throw new WarningException("Expected a section, found \"" + raw.getClass().getSimpleName() + "\" (" + raw + ")");
    }

    private static <T> T newInstance(Class<T> type) throws WarningException {
        try {
            // The declared no-arg constructor is made accessible, so a private one works; a class
            // without one yields a warning naming the type.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new WarningException("Cannot create " + type.getName() + ": " + e);
        }
    }
}
