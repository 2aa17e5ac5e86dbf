package com.norsavo.phoenixduels.lib.common.utils.configuration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field read from and written to YAML.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigField {

    /**
     * The key, dotted for nested sections. Empty means the field name in kebab-case.
     */
    String path() default "";

    /**
     * Older keys, read only when the key itself is absent; the writer removes them.
     */
    String[] legacyPaths() default {};
}
