/*
 * Holds a static map of mode presets registered by add-ons, plus a catalog of known presets that
 * is read lazily from presets/catalog.yml on the plugin's class path unless setCatalog supplies
 * one first. list merges the two: one Listing per catalog row, filled from the installed preset
 * when one matches, followed by the installed presets the catalog does not mention.
 * registerAddonPresets reads YAML text from an add-on's resources, hands it to ModePreset.parse
 * and registers the result. Every access to the installed map and to the catalog goes through a
 * static method synchronized on the class.
 */
package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.registry.preset.ModePreset;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Mode presets registered by add-ons, together with the catalog of known presets
 * read from the plugin's own resources.
 */
public final class ModePresetRegistry {

    public static final String CATALOG_RESOURCE = "presets/catalog.yml";
    public static final String PRESETS_FOLDER = "presets/";

    /**
     * LinkedHashMap keeps registration order, which list uses for presets missing from the
     * catalog. getInstalled and unregister lower-case their argument with Locale.ROOT before the
     * lookup.
     */
    private static final Map<String, ModePreset> INSTALLED = new LinkedHashMap<>();

    /**
     * Null until catalog() first reads it or setCatalog assigns it.
     */
    private static List<CatalogEntry> catalog;

    private ModePresetRegistry() {}

    // ---------------------------------------------------------------- installed

    public static synchronized void register(ModePreset preset) {
        // A preset with an identifier that is already present replaces the earlier one but keeps
        // the earlier one's position in iteration order.
        INSTALLED.put(preset.getIdentifier(), preset);
    }

    public static synchronized void unregister(String identifier) {
        if (identifier != null) INSTALLED.remove(identifier.toLowerCase(Locale.ROOT));
    }

    /** Removes every preset registered by the given add-on. */
    public static synchronized void unregisterAddon(String addonName) {
        // Add-on names are compared ignoring case.
        INSTALLED.values().removeIf(preset -> preset.getAddonName().equalsIgnoreCase(addonName));
    }

    public static synchronized ModePreset getInstalled(String identifier) {
        return identifier == null ? null : INSTALLED.get(identifier.toLowerCase(Locale.ROOT));
    }

    /** @return the identifiers currently installed, sorted. */
    public static synchronized List<String> getInstalledIdentifiers() {
        List<String> identifiers = new ArrayList<>(INSTALLED.keySet());
        // A sorted copy, so callers can change it without affecting the registry.
        Collections.sort(identifiers);
        return identifiers;
    }

    // ---------------------------------------------------------------- catalog

    /** The catalog row for a given identifier, installed or not. */
    public static synchronized CatalogEntry getCatalogEntry(String identifier) {
        if (identifier == null) return null;

        for (CatalogEntry entry : catalog()) {
            // Linear scan, case-insensitive; a null identifier returns before the catalog is ever
            // loaded.
            if (entry.getIdentifier().equalsIgnoreCase(identifier)) return entry;
        }
        return null;
    }

    /** Every known preset, installed or not. */
    public static synchronized List<Listing> list() {
        List<Listing> listings = new ArrayList<>();

        // A copy, so that matched presets can be removed, leaving only those absent from the
        // catalog for the second loop.
        Map<String, ModePreset> remaining = new LinkedHashMap<>(INSTALLED);

        for (CatalogEntry entry : catalog()) {
            // Exact key lookup. Catalog identifiers are lower-cased by readCatalog, so a preset is
            // matched only if it is stored under the same form. A matched row takes its name and
            // icon from the preset but its add-on name from the catalog.
            ModePreset preset = remaining.remove(entry.getIdentifier());
            listings.add(preset == null
                    ? new Listing(entry.getIdentifier(), entry.getDisplayName(), entry.getIcon(),
                                  entry.getAddonName(), null)
                    : new Listing(preset.getIdentifier(), preset.getDisplayName(), preset.getIcon(),
                                  entry.getAddonName(), preset));
        }

        // Installed presets missing from the catalog are listed too rather than dropped.
        for (ModePreset preset : remaining.values()) {
            listings.add(new Listing(preset.getIdentifier(), preset.getDisplayName(),
                                     preset.getIcon(), preset.getAddonName(), preset));
        }
        return listings;
    }

    public static synchronized void setCatalog(List<CatalogEntry> entries) {
        // Copies the argument so later changes to the caller's list do not reach the registry.
        // Null becomes an empty list, which also stops catalog() from reading the resource.
        catalog = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
    }

    /**
     * Reads and registers the presets an add-on ships in its own {@code presets/} folder.
     *
     * @param identifiers resource names relative to the add-on's {@code presets/} folder,
     *                    without the {@code .yml} suffix
     */
    public static void registerAddonPresets(Addon addon, String... identifiers) {
        for (String identifier : identifiers) {
            // Example: identifier "sumo" resolves to presets/sumo.yml inside the add-on's
            // resources.
            String path = PRESETS_FOLDER + identifier + ".yml";

            // Each identifier has its own try block, so a missing resource or a failed parse logs
            // a warning and moves on to the next identifier.
            try (InputStream stream = addon.getResource(path)) {
                if (stream == null) {
                    Duels.getLogger().warn("The " + addon.getName() + " add-on has no mode preset at " + path + ".");
                    continue;
                }
                register(ModePreset.parse(identifier, addon.getName(), readText(stream)));
            } catch (Exception e) {
                Duels.getLogger().warn("Could not load the mode preset \"" + identifier + "\" of the "
                        + addon.getName() + " add-on: " + e.getMessage());
            }
        }
    }

    /** Parses a catalog, one entry per preset. */
    public static List<CatalogEntry> readCatalog(Reader reader) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(reader);
        ConfigurationSection presets = yaml.getConfigurationSection("presets");

        List<CatalogEntry> entries = new ArrayList<>();
        if (presets == null) return entries;

        for (String identifier : presets.getKeys(false)) {
            ConfigurationSection section = presets.getConfigurationSection(identifier);
            if (section == null) continue;

            // Only the key is lower-cased; the default name keeps its original case, so key "Sumo"
            // yields identifier "sumo" and name "Sumo". Icon defaults to PAPER and addon to an
            // empty string.
            entries.add(new CatalogEntry(identifier.toLowerCase(Locale.ROOT),
                    section.getString("name", identifier),
                    section.getString("icon", "PAPER"),
                    section.getString("addon", "")));
        }
        return entries;
    }

    private static List<CatalogEntry> catalog() {
        if (catalog != null) return catalog;

        // Assigned before the read, so a missing resource or a failed read leaves an empty list
        // that later calls return without retrying.
        catalog = new ArrayList<>();

        try (InputStream stream = ModePresetRegistry.class.getClassLoader().getResourceAsStream(CATALOG_RESOURCE)) {
            if (stream != null) {
                catalog = readCatalog(new InputStreamReader(stream, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Duels.getLogger().warn("Could not read the mode preset catalog: " + e.getMessage());
        }
        return catalog;
    }

    private static String readText(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Copies in 4096-byte chunks until read returns -1, then decodes all the bytes as UTF-8 in
        // one step, so multi-byte characters split across chunks still decode correctly.
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** One row of the catalog; the preset itself is not loaded by it. */
    @Getter
    @AllArgsConstructor
    public static final class CatalogEntry {
        private final String identifier;
        private final String displayName;
        private final String icon;
        private final String addonName;
    }

    /** A preset as returned by {@link #list()}. */
    @Getter
    @AllArgsConstructor
    public static final class Listing {
        private final String identifier;
        private final String displayName;
        private final String icon;
        private final String addonName;
        private final ModePreset preset;

        /**
         * True only for rows backed by a registered preset; catalog-only rows carry null.
         */
        public boolean isInstalled() { return preset != null; }
    }
}
