package com.norsavo.phoenixduels.sdk.core.license;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A renewed auth token, with fresh grace-period data.
 */
@Getter
@AllArgsConstructor
public class RenewResponse {
    private final String authToken;
    private final long authTokenExpiry;
    private final String gracePeriodSignature;
    private final long gracePeriodExpiry;
}
