package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.PhoenixDuels;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Moves the data of the previous major version (the sibling folder "PhoenixDuels") into this data
 * folder. The admin starts it with a ".start-migration" file; ".ongoing-migration" marks a
 * migration that has not finished and is resumed on the next start; ".migrated" marks it done.
 * Menus and translations are not taken: this version writes its own.
 */
public final class PluginMigration {

    private PluginMigration() {
    }

    private static File legacyFolder(File dataFolder) {
        return new File(dataFolder.getAbsoluteFile().getParentFile(), "PhoenixDuels");
    }

    /** Whether old data waits for a migration the admin has to start. */
    public static boolean requiresManualMigration() {
        File dataFolder = PhoenixDuels.getInstance().getDataFolder().getAbsoluteFile();
        File legacy = legacyFolder(dataFolder);
        String[] content = legacy.list();
        return !legacy.equals(dataFolder) && content != null && content.length > 0
                && !new File(dataFolder, ".migrated").exists();
    }

    /**
     * Copies the old files this folder does not have yet. False when it failed; the marker then
     * stays so the next start resumes.
     */
    public static boolean migrate(PhoenixDuels plugin) {
        File dataFolder = plugin.getDataFolder().getAbsoluteFile();
        Path source = legacyFolder(dataFolder).toPath();
        File ongoing = new File(dataFolder, ".ongoing-migration");
        try {
            dataFolder.mkdirs();
            ongoing.createNewFile();
            if (Files.isDirectory(source) && !source.equals(dataFolder.toPath())) {
                try (Stream<Path> files = Files.walk(source)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path relative = source.relativize(file);
                        String top = relative.getNameCount() == 0 ? "" : relative.getName(0).toString();
                        if (top.equalsIgnoreCase("menus") || top.equalsIgnoreCase("translations")) continue;
                        Path target = dataFolder.toPath().resolve(relative.toString());
                        if (Files.isDirectory(file)) Files.createDirectories(target);
                        else if (!Files.exists(target)) Files.copy(file, target);
                    }
                }
            }
            new File(dataFolder, ".migrated").createNewFile();
            Files.deleteIfExists(new File(dataFolder, ".start-migration").toPath());
            Files.delete(ongoing.toPath());
            plugin.getLogger().info("Migrated the data of the previous version.");
            return true;
        } catch (IOException e) {
            plugin.getLogger().error("The migration of the previous version's data failed", e);
            return false;
        }
    }
}
