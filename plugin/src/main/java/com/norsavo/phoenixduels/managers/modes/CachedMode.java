package com.norsavo.phoenixduels.managers.modes;

import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A loaded mode together with the worker bound to its file. Equality is identity.
 */
@Getter
@RequiredArgsConstructor
public class CachedMode {

    private final ConfigurationWorker configurationWorker;
    public final Mode mode;
}
