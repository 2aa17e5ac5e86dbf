package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter;

import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;

/**
 * Converts one YAML value into a T, and a T back into a value YAML can store. A Map returned by
 * {@link #serialize} is written as a section.
 *
 * @param <T> the type of the field
 * @param <S> the type written to YAML
 */
public abstract class ConfigAdapter<T, S> {

    /**
     * @param type   the generic type of the field or element being read
     * @param object the raw value: a String, Number, Boolean, List, Map, ConfigurationSection or an
     *               object YAML already built (such as an ItemStack)
     */
    public abstract T deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException, WarningException;

    public abstract S serialize(ConfigurationWriter writer, T value);
}
