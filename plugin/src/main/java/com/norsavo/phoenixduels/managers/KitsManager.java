package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.SortedCustomSet;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Keeps the loaded kits, one file each under kits/, in one set ordered by sort order. The free
 * edition loads and registers at most five kits.
 */
public class KitsManager {

    public static final int LITE_MAX_KITS = 5;

    @Getter
    private final PhoenixDuels plugin;
    private final SortedCustomSet<CachedKit> kitsSet = new SortedCustomSet<>(
            Comparator.comparingInt((CachedKit c) -> c.kit.getSortOrder())
                    .thenComparing(System::identityHashCode),
            (cached, order) -> cached.kit.setSortOrder(order)
    );

    public KitsManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() throws Exception {
        synchronized (this.kitsSet) {
            this.kitsSet.clear();
            File kitsFolder = new File(this.plugin.getDataFolder(), "kits");
            if (!kitsFolder.exists())
                kitsFolder.mkdirs();

            File[] files = kitsFolder.listFiles();
            int loadedCount = 0;
            for (File file : files == null ? new File[0] : files) {
                if (!file.isFile() || !FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) continue;
                String fileName = FileUtil.getNameWithoutExtension(file.getName());
                if (Duels.getEdition() == Edition.LITE && ++loadedCount > LITE_MAX_KITS) {
                    this.plugin.getLogger().warn("Kit \"" + fileName + "\" was not loaded. Maximum amount (" + LITE_MAX_KITS + ") allowed exceeded for the free version.");
                    continue;
                }
                Kit kit = new Kit(this);
                kit.markRegistered();
                CachedKit cached = createCache(kit, fileName);
                cached.worker.validate();
                // Duplicates are found by the identifier read from the file, case-insensitively;
                // the first file listed wins.
                if (getCachedKitOrNull(kit.getIdentifier()) != null) {
                    this.plugin.getLogger().warn("Kit \"" + kit.getIdentifier() + "\" already registered. Do you have duplicated files?");
                } else {
                    this.kitsSet.add(cached);
                }
            }
            this.kitsSet.normalize();
        }
    }

    public void reload() throws Exception {
        load();
    }

    /**
     * Adds the kit unless a kit with its identifier exists, and queues its file when asked.
     *
     * @throws IllegalStateException when the free edition already has five kits
     */
    public void registerKit(Kit kit, boolean createFile) throws Exception {
        if (getCachedKitOrNull(kit.getIdentifier()) != null) return;
        if (Duels.getEdition() == Edition.LITE && countKits() >= LITE_MAX_KITS)
            throw new IllegalStateException(Translations.t("plans.limit.kits", "%limit%", LITE_MAX_KITS)[0]);
        // Spaces and hyphens become underscores: "Sky Wars-2" is stored as kits/Sky_Wars_2.yml.
        String fileName = kit.getIdentifier().replace(" ", "_").replace("-", "_");
        this.kitsSet.add(createCache(kit, fileName));
        if (createFile) saveKit(kit);
        kit.markRegistered();
    }

    /**
     * Removes the kit from memory, and its file when asked.
     */
    public void unregisterKit(Kit kit, boolean eraseFile) {
        CachedKit cached = getCachedKitOrNull(kit.getIdentifier());
        if (cached == null) return;
        this.kitsSet.remove(cached);
        kit.setRegistered(false);
        if (eraseFile) cached.worker.getConfigurationFile().delete();
    }

    /**
     * Queues the kit's file for writing.
     */
    public void saveKit(Kit kit) {
        CachedKit cached = getCachedKitOrNull(kit.getIdentifier());
        Validate.isTrue(cached != null, "Kit is not present in the system");
        this.plugin.getFilesWorker().queueSave(cached.worker);
    }

    /**
     * Renumbers the sort orders in the current order.
     */
    public void normalizeKitsOrder() {
        this.kitsSet.normalize();
    }

    /**
     * Re-sorts after sort orders were changed from outside.
     */
    public void reorderKits() {
        this.kitsSet.reorder();
    }

    public Kit getKitOrNull(String identifier) {
        if (identifier == null) return null;
        CachedKit cached = getCachedKitOrNull(identifier);
        return cached == null ? null : cached.kit;
    }

    public List<Kit> getKits() {
        synchronized (this.kitsSet) {
            return this.kitsSet.stream().map(c -> c.kit).collect(Collectors.toList());
        }
    }

    public Set<String> getKitIdentifiers() {
        synchronized (this.kitsSet) {
            return this.kitsSet.stream().map(c -> c.kit.getIdentifier()).collect(Collectors.toSet());
        }
    }

    public int countKits() {
        return this.kitsSet.size();
    }

    private CachedKit getCachedKitOrNull(String identifier) {
        synchronized (this.kitsSet) {
            return this.kitsSet.stream()
                    .filter(c -> c.kit.getIdentifier().equalsIgnoreCase(identifier))
                    .findFirst().orElse(null);
        }
    }

    private CachedKit createCache(Kit kit, String fileName) {
        return new CachedKit(new ConfigurationWorker(this.plugin, kit, "kit.yml", "kits/" + fileName + ".yml"), kit);
    }

    /**
     * A loaded kit together with the worker bound to its file.
     */
    @RequiredArgsConstructor
    private static final class CachedKit {
        private final ConfigurationWorker worker;
        private final Kit kit;
    }
}
