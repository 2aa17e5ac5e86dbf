package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;

import java.lang.reflect.Type;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What an adapter reads: the reader, the target type, the raw value and its path (nullable).
 */
@Getter
@AllArgsConstructor
public class ReaderContext {

    private final ConfigurationReader reader;
    private final Type type;
    private final Object object;
    private final String path;
}
