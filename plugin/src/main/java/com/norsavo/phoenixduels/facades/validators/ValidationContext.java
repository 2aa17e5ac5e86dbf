package com.norsavo.phoenixduels.facades.validators;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

/**
 * Runs checks on a subject, in the order asked, stopping at the first failure. Values given to the
 * builder tune the checks. Each check class is made once and reused.
 */
public class ValidationContext<T> {

    private static final Map<Class<?>, Validation<?>> VALIDATIONS = new ConcurrentHashMap<>();

    @Getter
    private final T subject;
    private final Map<String, Object> values;

    private ValidationContext(T subject, Map<String, Object> values) {
        this.subject = subject;
        this.values = values;
    }

    public static <T> Builder<T> builder(T subject) {
        return new Builder<>(subject);
    }

    /**
     * @throws IllegalArgumentException when the check fails
     */
    @SuppressWarnings("unchecked")
    public ValidationContext<T> validate(Class<? extends Validation<? super T>> validation) throws IllegalArgumentException {
        ((Validation<T>) VALIDATIONS.computeIfAbsent(validation, ValidationContext::create)).validate(this);
        return this;
    }

    /**
     * A value given to the builder, or null.
     */
    @SuppressWarnings("unchecked")
    public <X> X get(String key) {
        return (X) values.get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    private static Validation<?> create(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (Validation<?>) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the validation " + type.getName(), e);
        }
    }

    public static class Builder<T> {

        private final T subject;
        private final Map<String, Object> values = new HashMap<>();

        private Builder(T subject) {
            this.subject = subject;
        }

        public Builder<T> with(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public ValidationContext<T> create() {
            return new ValidationContext<>(subject, values);
        }
    }
}
