/*
 * Keeps the flags in a concurrent in-memory set and appends each new flag to keys.dat, so a flag
 * is written once and read back on the next initialize. Until initialize has set the file, add
 * only records the flag in memory.
 */
package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.PhoenixDuels;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One-time flags that survive restarts (e.g. "welcome-message": shown once), kept one a line in a
 * file of the data folder.
 */
public final class StringKeyStore {
    /**
     * Concurrent, so contains reads without a lock while add is serialised to keep appends from
     * interleaving.
     */
    private static final Set<String> KEYS = ConcurrentHashMap.newKeySet();
    private static File file;

    private StringKeyStore() {
    }

    public static void initialize(PhoenixDuels plugin) {
        file = new File(plugin.getDataFolder(), "keys.dat");
        // Cleared first, so a second initialize holds only what the file contains.
        KEYS.clear();
        if (!file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                // Blank lines are skipped and each line is trimmed before it counts as a key.
                if (!line.isBlank()) KEYS.add(line.trim());
            }
        } catch (IOException e) {
            // Keys read before the failure stay in the set.
            plugin.getLogger().error("Could not read " + file.getName(), e);
        }
    }

    public static boolean contains(String key) {
        return KEYS.contains(key);
    }

    public static synchronized void add(String key) {
        // A key already present is neither added again nor written, so each key appears once per
        // file.
        if (!KEYS.add(key) || file == null) return;
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (key + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            PhoenixDuels.getInstance().getLogger().error("Could not write " + file.getName(), e);
        }
    }
}
