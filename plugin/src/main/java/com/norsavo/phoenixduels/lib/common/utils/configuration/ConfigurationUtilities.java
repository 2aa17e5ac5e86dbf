package com.norsavo.phoenixduels.lib.common.utils.configuration;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reflection helpers shared by the reader and the writer.
 */
public final class ConfigurationUtilities {

    private static final ClassValue<List<Field>> CONFIG_FIELDS = new ClassValue<List<Field>>() {
        @Override
        protected List<Field> computeValue(Class<?> type) {
            List<Field> fields = type.getSuperclass() == null ? new ArrayList<>() : new ArrayList<>(get(type.getSuperclass()));
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(ConfigField.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return Collections.unmodifiableList(fields);
        }
    };

    private ConfigurationUtilities() {
    }

    /**
     * True if the class or one of its superclasses declares a ConfigField field.
     */
    public static boolean containsConfigFields(Class<?> type) {
        return !CONFIG_FIELDS.get(type).isEmpty();
    }

    /**
     * The ConfigField fields of the class, superclass fields first, made accessible.
     */
    public static List<Field> getConfigFields(Class<?> type) {
        return CONFIG_FIELDS.get(type);
    }

    /**
     * True for a class stored as a nested section.
     */
    public static boolean isSerializable(Class<?> type) {
        return type.isAnnotationPresent(Serializable.class) || containsConfigFields(type);
    }

    /**
     * The field's key: its path, or its name in kebab-case ("modeIdentifiers" gives "mode-identifiers").
     */
    public static String getPath(Field field) {
        String path = field.getAnnotation(ConfigField.class).path();
        return path.isEmpty() ? toKebabCase(field.getName()) : path;
    }

    public static String toKebabCase(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1-$2").replaceAll("([A-Z])([A-Z][a-z])", "$1-$2").toLowerCase();
    }

    public static Class<?> rawClass(Type type) {
        if (type instanceof Class)
            return (Class<?>) type;
        if (type instanceof ParameterizedType)
            return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType)
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable)
            return rawClass(((TypeVariable<?>) type).getBounds()[0]);
        if (type instanceof GenericArrayType)
            return Object[].class;
        return Object.class;
    }

    /**
     * The index-th type argument of a parameterized type, or Object.
     */
    public static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length)
                return arguments[index];
        }
        return Object.class;
    }
}
