package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A loaded map together with the worker bound to its file. Equality is identity.
 */
@Getter
@RequiredArgsConstructor
public class CachedMap {

    private final ConfigurationWorker configurationWorker;
    public final Map map;
}
