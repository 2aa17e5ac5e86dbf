/*
 * Sets up a test server and plugin for each test, points the license API at a local port where
 * nothing listens, and caches a stored session. login must then return no response. The error
 * callback must get exactly one exception ending in the grace period message, and a retry must be
 * scheduled about five minutes ahead. Success and error callbacks collect into thread-safe lists
 * because the handler may call them off the test thread. Teardown clears the URL property, shuts
 * down Core and then the server.
 */
package com.norsavo.phoenixduels.sdk.core.license;

import com.norsavo.phoenixduels.TestServerPlugin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.sdk.core.Core;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With the license server out of reach, a cached session that no key can vouch for grants no
 * grace period; the failure is reported with its reason and the login is retried later. (A refusal is
 * IntegrationJobsTest's.)
 */
public class AuthenticationHandlerTest {
    @TempDir
    File folder;
    private CraftServer server;
    private ServerPlugin plugin;
    /**
     * Copy-on-write lists, because callbacks may run on scheduler threads.
     */
    private final List<Exception> errors = new CopyOnWriteArrayList<>();
    private final List<AuthenticationResponse> successes = new CopyOnWriteArrayList<>();


    @BeforeEach
    void start() throws Exception {
        server = new CraftServer(folder);
        plugin = new TestServerPlugin(server.loadPlugin(TestServerPlugin.Host.class,
                new PluginDescriptionFile("LicenseTest", "1.0", TestServerPlugin.Host.class.getName())));
    }

    @AfterEach
    void stop() {
        // Clears the URL so later tests use the default address.
        System.clearProperty(LicenseAPI.URL_PROPERTY);
        Core.shutdown();
        server.shutdown();
    }

    private AuthenticationHandler handler() {
        return new AuthenticationHandler(plugin, "phoenixduels", "premium", "XXXXX-XXXXX-XXXXX-XXXXX", errors::add, successes::add);
    }

    /** A session cached from earlier, with a grace period that no key can vouch for. */
    private void cacheSession() throws Exception {
        // The expiry is three days ahead, so time alone would not end the grace period; the
        // asserted message must come from the session failing verification.
        new AuthCache(plugin).save("old-token", Base64.getEncoder().encodeToString(new byte[256]),
                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3));
    }

    private static int unusedPort() throws IOException {
        // Port 0 lets the system choose a free port, and closing the socket leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void unreachableServerGrantsNoGracePeriodWithoutTheServerKey() throws Exception {
        cacheSession();
        System.setProperty(LicenseAPI.URL_PROPERTY, "http://127.0.0.1:" + unusedPort());
        AuthenticationHandler handler = handler();
        // No session is granted, so login returns null.
        assertNull(handler.login());
        // One tick lets tasks the handler queued on the server scheduler run before the callback
        // lists are read.
        server.tick(1);

        assertEquals(1, errors.size());
        String message = errors.get(0).getMessage();
        // The message must not hold a "null" left over from a missing cause.
        assertTrue(message.endsWith("Grace period has passed.") && !message.contains("null"), message);
        assertTrue(successes.isEmpty());
        long delay = handler.getCurrentTask().getDelay(TimeUnit.SECONDS);
        // The remaining delay shrinks a little while the test runs, and getDelay truncates to
        // whole seconds. A five-minute delay checked a few milliseconds later reads 299, so the
        // range is (240, 300].
        assertTrue(delay > 4 * 60 && delay <= 5 * 60, "retried in five minutes, not " + delay + "s");
        // Cancels the pending retry so it cannot fire after the test ends.
        handler.getCurrentTask().cancel(false);
    }
}
