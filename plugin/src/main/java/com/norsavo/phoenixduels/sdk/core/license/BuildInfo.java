package com.norsavo.phoenixduels.sdk.core.license;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The build that logs in: sent with every login so the license server knows what runs.
 */
@Getter
@AllArgsConstructor
public class BuildInfo {
    private final String id;
    private final String channel;
    private final String version;
    private final String number;
}
