package com.norsavo.phoenixduels.patches;

import com.norsavo.phoenixduels.PhoenixDuels;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One-time fixes of the data folder, run before anything loads from it. Each patch runs once: the
 * ids of the applied ones are kept in .patches. Key renames inside a file are handled by the
 * configurations' legacy paths and need no patch.
 */
public class DuelsPatches {

    private static final String APPLIED_FILE = ".patches";

    private final PhoenixDuels plugin;
    /** Patch id to patch, in the order they run. */
    private final Map<String, Patch> patches = new LinkedHashMap<>();

    public DuelsPatches(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() throws Exception {
        File applied = new File(plugin.getDataFolder(), APPLIED_FILE);
        List<String> done = applied.isFile() ? Files.readAllLines(applied.toPath(), StandardCharsets.UTF_8) : List.of();
        for (Map.Entry<String, Patch> patch : patches.entrySet()) {
            if (done.contains(patch.getKey())) continue;
            plugin.sendConsoleMessage("§eApplying patch " + patch.getKey() + "...");
            patch.getValue().apply(plugin.getDataFolder());
            Files.write(applied.toPath(), (patch.getKey() + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    @FunctionalInterface
    interface Patch {
        void apply(File dataFolder) throws Exception;
    }
}
