package com.norsavo.phoenixduels.lib.common.utils.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lombok.Getter;

/**
 * The update check: the running version, the latest one the update address announces, and
 * whether this start is the first one after an update.
 */
@Getter
public class UpdateNotifier {

    private final ProductVersion currentVersion;
    private ProductVersion availableVersion;
    private final boolean justUpdated;

    /**
     * @param checkAddress the address whose plain-text body is the latest version, from the
     *                     plugin's settings
     * @param versionFile  where the version of the last start is kept
     */
    public UpdateNotifier(ProductVersion currentVersion, String checkAddress, File versionFile) {
        this.currentVersion = currentVersion;
        this.justUpdated = recordStart(versionFile);
        this.availableVersion = fetch(checkAddress);
    }

    /**
     * False when the check failed: nothing newer is known then.
     */
    public boolean needUpdate() {
        return availableVersion != null && availableVersion.isNewerThan(currentVersion);
    }

    private boolean recordStart(File versionFile) {
        try {
            ProductVersion previous = versionFile.isFile()
                    ? new ProductVersion(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8)) : null;
            if (versionFile.getParentFile() != null) versionFile.getParentFile().mkdirs();
            Files.write(versionFile.toPath(), currentVersion.get().getBytes(StandardCharsets.UTF_8));
            return previous != null && currentVersion.isNewerThan(previous);
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    private static ProductVersion fetch(String checkAddress) {
        if (checkAddress == null || checkAddress.isEmpty()) return null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(checkAddress).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try (InputStream in = connection.getInputStream()) {
                if (connection.getResponseCode() != 200) return null;
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                return body.isEmpty() ? null : new ProductVersion(body);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
