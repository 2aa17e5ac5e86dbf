// Stand-in for Bukkit's org.bukkit.configuration.serialization.DelegateDeserialization: the class whose alias and
// deserialize method stand for the annotated class.
package org.bukkit.configuration.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DelegateDeserialization {

    Class<? extends ConfigurationSerializable> value();
}
