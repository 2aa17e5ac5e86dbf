package com.norsavo.phoenixduels.sdk.core.license;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A granted login. A login allowed from the cached grace period has no message and an auth token
 * expiry of -1.
 */
@Getter
@AllArgsConstructor
public class AuthenticationResponse {
    /** The server's note to show, or null. */
    private final String message;
    private final String authToken;
    private final long authTokenExpiry;
    /** Base64 signature of the grace-period expiry, kept for logins while the server is unreachable. */
    private final String gracePeriodSignature;
    private final long gracePeriodExpiry;
}
