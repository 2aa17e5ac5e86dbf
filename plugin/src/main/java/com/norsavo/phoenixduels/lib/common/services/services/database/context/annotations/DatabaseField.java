package com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A stored field. Its column is the field name with the first letter upper-cased (uniqueId is
 * stored as UniqueId).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {

    /** The database generates the value on insert (integer keys). */
    boolean autoIncrement() default false;

    /** Length of a text column; Integer.MAX_VALUE stores the text uncapped. */
    int size() default 255;
}
