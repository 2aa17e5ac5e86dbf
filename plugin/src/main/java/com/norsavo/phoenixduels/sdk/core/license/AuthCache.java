/*
 * Stores an auth token, a grace-period signature and a grace-period expiry in a UTF-8 properties
 * file, license.cache, in the plugin's data folder. save writes all three keys and creates the
 * folder first. read returns null when the file or its signature key is missing, and fills absent
 * grace-period keys with an empty string and 0.
 */
package com.norsavo.phoenixduels.sdk.core.license;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Keeps the last auth token and grace-period data in the plugin's data folder, so the next start
 * can resume the session and ride out an unreachable license server.
 */
public class AuthCache {
    private final File file;

    public AuthCache(Plugin plugin) {
        this.file = new File(plugin.getDataFolder(), "license.cache");
    }

    /** Null when nothing was saved yet. */
    public CacheData read() throws IOException {
        // isFile is false for a missing path and for a directory, so both return null instead of
        // throwing.
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        String signature = properties.getProperty("signature");
        if (signature == null) {
            return null;
        }
        // A non-numeric grace-period-expiry makes Long.parseLong throw a NumberFormatException,
        // which read does not catch.
        return new CacheData(signature, properties.getProperty("grace-period-signature", ""),
                Long.parseLong(properties.getProperty("grace-period-expiry", "0")));
    }

    public void save(String authToken, String gracePeriodSignature, long gracePeriodExpiry) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("signature", authToken);
        // A null signature is stored as an empty string because Properties rejects null values.
        properties.setProperty("grace-period-signature", gracePeriodSignature == null ? "" : gracePeriodSignature);
        properties.setProperty("grace-period-expiry", Long.toString(gracePeriodExpiry));
        // Without this, the writer fails when the data folder does not exist yet.
        Files.createDirectories(file.getParentFile().toPath());
        // newBufferedWriter truncates an existing file, so each save replaces the whole cache.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            properties.store(writer, "License session, do not share");
        }
    }

    @Getter
    @AllArgsConstructor
    public static class CacheData {
        /** The auth token of the last session. */
        private final String signature;
        private final String gracePeriodSignature;
        private final long gracePeriodExpiry;
    }
}
