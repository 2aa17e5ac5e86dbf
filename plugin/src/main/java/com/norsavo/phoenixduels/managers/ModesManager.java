/*
 * Keeps the duel modes in a set ordered by each mode's sort order, loads them from YAML files in
 * the modes data folder, and manages mode categories kept in a separate categories file. load must
 * run before any category method, since the categories configuration is only created there; reload
 * rebuilds modes but leaves categories as they are. When the modes folder is empty, default modes
 * are registered instead, each premade-kit loadout is turned into a stored kit, and every mode
 * file is queued for saving. Identifier lookups ignore case and scan the whole set under its lock.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.SortedCustomSet;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.limbo.DefaultLoader;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.modes.CachedMode;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategoriesConfiguration;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.managers.modes.ModeSelectionEntry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;

public class ModesManager {

    public static final String MATCH_ITEM_TAG = "duels-match-item";

    /**
     * In the LITE edition this caps both how many mode files are loaded and when isAtLiteModeLimit
     * reports the limit.
     */
    public static final int LITE_MAX_MODES = 5;

    private static final String CATEGORIES_FILE = "modes/categories.yml";

    @Getter
    private final PhoenixDuels plugin;
    /**
     * identityHashCode breaks ties so two modes with the same sort order are both kept rather than
     * treated as equal; the second lambda lets the set write a new order value back into a mode.
     * Loading and lookups synchronize on this set.
     */
    @Getter
    private final SortedCustomSet<CachedMode> modesSet = new SortedCustomSet<>(
            Comparator.comparingInt((CachedMode p) -> p.getMode().getSortOrder())
                    .thenComparing(System::identityHashCode),
            (mode, order) -> mode.getMode().setSortOrder(order)
    );

    /**
     * Stays null until load runs, so getModeCategories and saveModeCategories depend on load
     * having run first.
     */
    private ModeCategoriesConfiguration categoriesConfiguration;
    private ConfigurationWorker categoriesConfigurationWorker;

    public ModesManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    /**
     * Categories are loaded before modes.
     */
    public void load() throws Exception {
        loadModeCategories();
        loadModesFromFolder();
    }

    private void loadModeCategories() throws Exception {
        categoriesConfiguration = new ModeCategoriesConfiguration();
        categoriesConfigurationWorker = new ConfigurationWorker(plugin, categoriesConfiguration, CATEGORIES_FILE);

        File file = categoriesConfigurationWorker.getConfigurationFile();
        // A non-null result starts a one-off conversion: the file is copied into backups, the
        // decoded categories are saved through the worker in the item format, and the list is then
        // cleared so the load below reads the rewritten file instead of keeping duplicates.
        List<ModeCategory> base64Categories = ModeCategoriesConfiguration.readBase64Categories(file);
        if (base64Categories != null) {
            File backup = new File(plugin.getDataFolder(), "backups" + File.separator + "categories.yml.base64");
            backup.getParentFile().mkdirs();
            Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            categoriesConfiguration.getCategories().addAll(base64Categories);
            categoriesConfigurationWorker.save();
            plugin.getLogger().info("Converted " + base64Categories.size() +
                    " mode categories to the item format. The old file was kept in " + backup.getPath());
            // Drop the migrated instances: a fresh load below produces the new configs.
            categoriesConfiguration.getCategories().clear();
        }

        categoriesConfigurationWorker.load();
    }

    private void loadModesFromFolder() throws Exception {
        // The whole rebuild holds the set's lock, so lookups in getCachedModeOrNull, which take
        // the same lock, never see a half-filled set.
        synchronized (this.modesSet) {
            this.modesSet.clear();
            File modesFolder = new File(this.plugin.getDataFolder(), "modes");
            if (!modesFolder.exists())
                modesFolder.mkdirs();

            // Any entry counts, including categories.yml or a subfolder, so defaults are loaded
            // only into a folder with nothing in it.
            boolean empty = modesFolder.listFiles().length == 0;
            if (empty) {
                DefaultLoader.loadDefaultModes(this);
                // Materialize default kits for PremadeKitLoadout defaults and
                // persist each mode file so it is editable on disk from the start.
                for (Mode mode : getRegisteredModes()) {
                    // The kit is bound before saving so the written file carries the loadout's
                    // kitId.
                    materializeDefaultKit(mode);
                    saveMode(mode);
                }
                return;
            }

            int loadedCount = 0;
            for (File file : modesFolder.listFiles()) {
                if (!file.isFile()) continue;
                if (!FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) continue;
                if (file.getName().equalsIgnoreCase("categories.yml")) continue;
                String fileName = FileUtil.getNameWithoutExtension(file.getName());
                // Only .yml mode files that passed the filters above are counted, and the count
                // rises before the duplicate check, so duplicates use up the quota too; with seven
                // files, the sixth and seventh are skipped with a warning.
                if (Duels.getEdition() == Edition.LITE && ++loadedCount > LITE_MAX_MODES) {
                    this.plugin.getLogger().warn("Mode \"" + fileName + "\" was not loaded. Maximum amount (" + LITE_MAX_MODES + ") allowed exceeded for the free version.");
                } else {
                    Mode mode = new Mode(this);
                    mode.markRegistered();
                    CachedMode cachedInstance = createCache(mode, fileName);
                    // The identifier used in the duplicate check is read from the mode only after
                    // the worker's validate call; it is compared ignoring case against modes
                    // already added.
                    cachedInstance.getConfigurationWorker().validate();
                    if (getModeOrNull(mode.getIdentifier()) != null) {
                        this.plugin.getLogger().warn("Mode \"" + mode.getIdentifier() + "\" already registered. Do you have duplicated files?");
                    } else {
                        this.modesSet.add(cachedInstance);
                    }
                }
            }
            // Runs once over the full set after every file has been added.
            this.modesSet.normalize();
        }
    }

    public void unload() {
        this.modesSet.clear();
    }

    public void reload() throws Exception {
        unload();
        loadModesFromFolder();
    }

    public void saveMode(Mode mode) throws Exception {
        CachedMode cache = getCachedModeOrNull(mode.getIdentifier());
        Validate.isTrue(cache != null, "Arena Mode is not present in the system");
        plugin.getFilesWorker().queueSave(cache.getConfigurationWorker());
    }

    public void registerMode(Mode mode, boolean createFile) throws Exception {
        // A mode whose identifier is already present is ignored silently. The file name swaps
        // spaces and hyphens for underscores, e.g. "Sky-Wars 1" becomes modes/Sky_Wars_1.yml.
        if (getCachedModeOrNull(mode.getIdentifier()) != null) return;
        String fileName = mode.getIdentifier().replace(" ", "_")
                .replace("-", "_");
        this.modesSet.add(createCache(mode, fileName));
        // The mode must be in the set before saveMode, which rejects unknown identifiers;
        // markRegistered comes last, so if saving throws the mode stays in the set unmarked.
        if (createFile) saveMode(mode);
        mode.markRegistered();
    }

    /**
     * Promotes a mode's on-the-fly seed loadout into a managed {@link Kit}
     * stored in {@link KitsManager} and bound to the mode. Idempotent: existing
     * {@code kitId} references are preserved.
     */
    private void materializeDefaultKit(Mode mode) throws Exception {
        if (!mode.isPremadeKitLoadout()) return;
        PremadeKitLoadout loadout = (PremadeKitLoadout) mode.getLoadout();
        // A non-blank kitId means the loadout is already bound, which is what makes repeated calls
        // do nothing.
        if (loadout.getKitId() != null && !loadout.getKitId().trim().isEmpty()) return;

        KitsManager kitsManager = plugin.getKitsManager();
        String kitId = mode.getIdentifier();
        // A kit that already uses the mode's identifier is reused rather than overwritten; the
        // loadout is bound to that identifier either way.
        if (kitsManager.getKitOrNull(kitId) == null) {
            Kit kit = Kit.buildDefault(kitsManager, kitId);
            // Mirror the mode's display identity onto the kit and seed it
            // with the loadout's default items.
            if (mode.getDisplayIcon() != null) kit.setDisplayIcon(mode.getDisplayIcon().clone());
            kit.setDisplayName(mode.getDisplayName());
            if (loadout.hasSeedItems()) kit.setItems(loadout.consumeSeedItems());
            kitsManager.registerKit(kit, true);
        }
        loadout.setKitId(kitId);
    }

    /**
     * Removes the mode from memory; its file is deleted only when eraseFile is true.
     */
    public void unregisterMode(Mode mode, boolean eraseFile) {
        CachedMode cache = getCachedModeOrNull(mode.getIdentifier());
        if (cache == null) return;
        modesSet.remove(cache);
        if (eraseFile) cache.getConfigurationWorker().getConfigurationFile().delete();
    }

    public Mode getModeOrNull(String identifier) {
        if (identifier == null) return null;
        CachedMode cached = getCachedModeOrNull(identifier);
        return cached == null ? null : cached.getMode();
    }

    private CachedMode getCachedModeOrNull(String identifier) {
        // Linear, case-insensitive scan; the first match in sort order is returned.
        synchronized (modesSet) {
            return modesSet.stream()
                    .filter(c -> c.getMode().getIdentifier().equalsIgnoreCase(identifier))
                    .findFirst().orElse(null);
        }
    }

    private CachedMode createCache(Mode mode, String fileName) throws ErrorException {
        // Each mode gets its own worker for modes/<fileName>.yml, e.g. fileName "bridge" gives
        // modes/bridge.yml.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(plugin, mode, "mode.yml", "modes/" + fileName + ".yml");
        return new CachedMode(configurationWorker, mode);
    }

    public Set<String> getModesIdentifier() {
        return modesSet.stream()
                .map(c -> c.getMode().getIdentifier())
                .collect(Collectors.toSet());
    }

    /**
     * Disabled modes are left out here but kept by getRegisteredModes; both return modes in the
     * set's sort order.
     */
    public List<Mode> getModes() {
        return this.modesSet.stream()
                .map(m -> m.mode)
                .filter(Mode::isEnabled)
                .collect(Collectors.toList());
    }

    public List<Mode> getRegisteredModes() {
        return this.modesSet.stream()
                .map(m -> m.mode)
                .collect(Collectors.toList());
    }

    public int countModes() {
        return modesSet.size();
    }

    public boolean isAtLiteModeLimit() {
        return Duels.getEdition() == Edition.LITE && countModes() >= LITE_MAX_MODES;
    }

    public List<ModeCategory> getModeCategories() {
        return categoriesConfiguration.getCategories();
    }

    public void saveModeCategories() throws Exception {
        plugin.getFilesWorker().queueSave(categoriesConfigurationWorker);
    }

    public void registerModeCategory(ModeCategory category) throws Exception {
        getModeCategories().add(category);
        category.setRegistered(true);
        saveModeCategories();
    }

    public void unregisterModeCategory(ModeCategory category) throws Exception {
        getModeCategories().remove(category);
        category.setRegistered(false);
        saveModeCategories();
    }

    /**
     * Matching here is exact and case-sensitive, unlike mode lookups, and the first category in
     * configured order wins if an identifier appears in several.
     */
    public ModeCategory getCategoryContaining(String modeIdentifier) {
        return getModeCategories().stream()
                .filter(category -> category.getModeIdentifiers().contains(modeIdentifier))
                .findFirst().orElse(null);
    }

    /**
     * Groups the given modes by their category. Categories come first in their configured
     * order; uncategorized modes follow as plain mode entries.
     *
     * @param candidateModes the modes to group
     * @param hideEmptyCategories when true, categories with no playable mode are skipped
     */
    public List<ModeSelectionEntry> groupModesByCategory(List<Mode> candidateModes, boolean hideEmptyCategories) {
        // Example: categories A {x, y} and B {z}, candidates y and w, hideEmptyCategories true: A
        // is kept because it holds y, B is dropped, then w follows as a plain entry; y is not
        // listed alone because A's identifiers are in groupedIds.
        Set<String> candidateIds = candidateModes.stream()
                .map(Mode::getIdentifier)
                .collect(Collectors.toSet());
        Set<String> groupedIds = new HashSet<>();
        List<ModeSelectionEntry> entries = new ArrayList<>();

        for (ModeCategory category : getModeCategories()) {
            // Identifiers are recorded before the hide check, so members of a skipped category
            // still never appear as plain entries.
            groupedIds.addAll(category.getModeIdentifiers());
            boolean hasPlayableMember = category.getModeIdentifiers().stream().anyMatch(candidateIds::contains);
            if (hideEmptyCategories && !hasPlayableMember) continue;
            entries.add(ModeSelectionEntry.of(category));
        }

        for (Mode mode : candidateModes) {
            if (!groupedIds.contains(mode.getIdentifier())) {
                entries.add(ModeSelectionEntry.of(mode));
            }
        }
        return entries;
    }
}
