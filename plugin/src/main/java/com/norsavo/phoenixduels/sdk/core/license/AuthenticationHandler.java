/*
 * Signs a plugin into the license server and keeps the session alive. login() sends the cached
 * signature with the product, plan, license and build info, saves the returned token and grace
 * data to AuthCache, and schedules renewAuthToken five minutes before the token expires. Each
 * successful renewal saves again and schedules the next renewal, and currentTask holds the most
 * recently scheduled step, which logout() cancels before telling the server. When the server
 * cannot be reached, a still-valid cached grace period is accepted instead, while refusals get no
 * grace. Outcomes reach the callbacks through callError and callSuccess, which also maintain the
 * authenticated flag.
 */
package com.norsavo.phoenixduels.sdk.core.license;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;
import com.norsavo.phoenixduels.sdk.core.Core;

import java.util.Base64;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Getter;

/**
 * Lombok generates a getter for each field, so currentTask and the authenticated flag are readable
 * from outside.
 */
@Getter
public class AuthenticationHandler {
    private final Plugin plugin;
    private final String productId;
    private final String planId;
    private final String license;
    private final Consumer<Exception> onError;
    private final Consumer<AuthenticationResponse> onSuccess;
    private final AuthCache authCache;
    /**
     * Most recently scheduled renewal or login retry; each scheduling step overwrites it, and
     * logout() cancels it.
     */
    private ScheduledFuture<?> currentTask;
    /**
     * Set by callSuccess and cleared by callError; logout() does nothing while it is false.
     */
    private boolean authenticated;
    private final BuildInfo buildInfo = new BuildInfo("1796847361000536", "stable", "4.11.1", "72");


    /**
     * Fills in the plan "standard" and, through the chained constructor, a success callback that
     * does nothing.
     */
    @Deprecated
    public AuthenticationHandler(Plugin plugin, String productId, String license, Consumer<Exception> onError) {
        this(plugin, productId, "standard", license, onError);
    }

    /**
     * Same as the full constructor with the plan fixed to "standard".
     */
    @Deprecated
    public AuthenticationHandler(Plugin plugin, String productId, String license, Consumer<Exception> onError, Consumer<AuthenticationResponse> onSuccess) {
        this(plugin, productId, "standard", license, onError, onSuccess);
    }

    /**
     * Supplies a success callback that ignores the response.
     */
    public AuthenticationHandler(Plugin plugin, String productId, String planId, String license, Consumer<Exception> onError) {
        this(plugin, productId, planId, license, onError, auth -> { });
    }

    public AuthenticationHandler(Plugin plugin, String productId, String planId, String license, Consumer<Exception> onError, Consumer<AuthenticationResponse> onSuccess) {
        this.plugin = plugin;
        this.productId = productId;
        this.planId = planId;
        this.license = license;
        this.onError = onError;
        this.onSuccess = onSuccess;
        // The cache is bound to the plugin, so later calls can reuse a signature saved by an
        // earlier call.
        this.authCache = new AuthCache(plugin);
    }

    public AuthenticationResponse login() {
        try {
            AuthCache.CacheData cacheData = authCache.read();
            // A missing cache sends a null signature, so a first login carries only product, plan,
            // license and build info.
            AuthenticationResponse authResponse = LicenseAPI.login(productId, planId, license, cacheData == null ? null : cacheData.getSignature(), buildInfo);
            authCache.save(authResponse.getAuthToken(), authResponse.getGracePeriodSignature(), authResponse.getGracePeriodExpiry());
            // Schedules renewal five minutes ahead of expiry: a token expiring 60 minutes from now
            // gives 3,300,000 ms, while one expiring in 4 minutes gives a negative value and is
            // rejected below.
            long timeLeft = authResponse.getAuthTokenExpiry() - System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5);
            if (timeLeft <= 0) {
                // Reported straight to onError rather than through callError, so the flag is left
                // unchanged and no retry is scheduled.
                onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time?"));
                return null;
            }
            currentTask = Core.getSchedulerService().schedule(() -> renewAuthToken(1), timeLeft, TimeUnit.MILLISECONDS);

            callSuccess(authResponse);
            return authResponse;
        } catch (Exception e) {
            if (isRefusal(e)) {
                callError(e);
                return null; // If server refused, we can't do anything
            }
            try {
                // Throws if there is no cache or the grace period has lapsed, which sends control
                // to the retry branch below.
                tryGracePeriodVerification(e);
                AuthCache.CacheData cacheData = authCache.read(); // Cache data won't be null if verification passed
                AuthenticationResponse authResponse =
                        new AuthenticationResponse(null, cacheData.getSignature(), -1, cacheData.getGracePeriodSignature(), cacheData.getGracePeriodExpiry());

                callSuccess(authResponse);
                return authResponse;
            } catch (Exception e2) {
                callError(e2);
                // Retries the whole login five minutes later; the callback has already been told
                // of the failure.
                currentTask = Core.getSchedulerService().schedule(() -> login(), 5, TimeUnit.MINUTES);
                return null;
            }
        }
    }

    /**
     * Decides whether a failure means the license server answered and refused the license,
     * rather than being unreachable. Unexpected responses with a status below 500 and API errors
     * other than internal server errors count as refusals; these get no grace period.
     *
     * @param exception the failure raised by {@link LicenseAPI}.
     * @return {@code true} when the server refused the license.
     */
    private static boolean isRefusal(Exception exception) {
        // Checked first: for example, a 404 counts as a refusal, while a 503 falls through to the
        // grace period.
        if (exception instanceof LicenseAPI.UnexpectedApiException) {
            return ((LicenseAPI.UnexpectedApiException) exception).getStatusCode() < 500;
        }

        return exception instanceof LicenseAPI.ApiException && !(exception instanceof LicenseAPI.InternalServerErrorException);
    }

    private void tryGracePeriodVerification(Exception originalException) throws Exception {
        AuthCache.CacheData cacheData = authCache.read();
        // Without cached data there is nothing to verify, so the caller sees the original failure
        // unchanged.
        if (cacheData == null) throw originalException;

        // The cached grace signature is Base64 text; it is decoded and checked together with its
        // expiry.
        GracePeriodVerification gracePeriodVerification = new GracePeriodVerification(Base64.getDecoder().decode(cacheData.getGracePeriodSignature()), cacheData.getGracePeriodExpiry());
        if (!gracePeriodVerification.validate())
            throw new Exception(originalException.getMessage() + ". Grace period has passed.");
    }

    public void logout() {
        try {
            // Only a session marked authenticated is cancelled and reported to the server.
            if (!authenticated) return;

            AuthCache.CacheData cacheData = authCache.read();

            // Cancelled before the server call so no renewal fires after logout; passing true
            // interrupts a task that is already running.
            if (currentTask != null) {
                currentTask.cancel(true);
                currentTask = null;
            }

            if (cacheData == null) {
                return;
            }

            // Any failure here, including one from the server, is swallowed, so logout() does not
            // throw an Exception.
            LicenseAPI.logout(cacheData.getSignature());
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * tryCount runs from 1 to 3 across consecutive failed renewals; each renewal scheduled after a
     * success starts again at 1.
     */
    private void renewAuthToken(int tryCount) {
        try {
            AuthCache.CacheData cacheData = authCache.read();
            if (cacheData == null) {
                // With no cached signature there is nothing to renew, so a full login is attempted
                // instead.
                login();
                return;
            }

            RenewResponse renewResponse = LicenseAPI.renew(cacheData.getSignature());

            authCache.save(renewResponse.getAuthToken(), renewResponse.getGracePeriodSignature(), renewResponse.getGracePeriodExpiry());
            // Uses the same five-minute lead as login(), measured from the renewed token's expiry.
            long timeLeft = renewResponse.getAuthTokenExpiry() - System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5);
            if (timeLeft <= 0) {
                onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time"));
                return;
            }
            this.currentTask = Core.getSchedulerService().schedule(() -> renewAuthToken(1), timeLeft, TimeUnit.MILLISECONDS);
        } catch (LicenseAPI.ApiException e) {
            // API errors on renewal never fall back to the grace period.
            callError(e);
        } catch (Exception e) {
            try {
                // A non-API failure is tolerated while the cached grace period is valid; success
                // is reported, but no further renewal is scheduled.
                tryGracePeriodVerification(e);
                AuthCache.CacheData cacheData = authCache.read(); // Cache data won't be null if verification passed
                AuthenticationResponse authResponse =
                        new AuthenticationResponse(null, cacheData.getSignature(), -1, cacheData.getGracePeriodSignature(), cacheData.getGracePeriodExpiry());
                callSuccess(authResponse);
            } catch (Exception ex) {
                plugin.getLogger().warn("An unexpected error occurred while renewing plugin connection: " + ex.getMessage());
                // Trace: attempt 1 fails and schedules attempt 2 five minutes later, which in turn
                // schedules attempt 3; when that fails too, the error is reported and a fresh
                // login runs five more minutes later, fifteen minutes after the first failure.
                if (tryCount == 3) {
                    callError(ex);
                    currentTask = Core.getSchedulerService().schedule(() -> login(), 5, TimeUnit.MINUTES);
                } else {
                    currentTask = Core.getSchedulerService().schedule(() -> renewAuthToken(tryCount + 1), 5, TimeUnit.MINUTES);
                }
            }
        }
    }

    /**
     * Clears the flag immediately on the calling thread, while the callback itself is handed to
     * the plugin scheduler's runSync.
     */
    public void callError(Exception error) {
        authenticated = false;
        plugin.getScheduler().runSync(() -> onError.accept(error));
    }

    /**
     * Marks the session authenticated before queuing onSuccess through runSync, so logout() sees
     * the new state even if the callback has not run yet.
     */
    public void callSuccess(AuthenticationResponse success) {
        authenticated = true;
        plugin.getScheduler().runSync(() -> onSuccess.accept(success));
    }
}
