package com.norsavo.phoenixduels.registry.preset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lombok.Getter;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A mode preset parsed from its YAML source, keeping the display metadata and the raw source.
 */
@Getter
public final class ModePreset {
    public static final String MODE_SECTION = "mode";
    public static final String KIT_SECTION = "kit";

    private final String identifier;
    private final String addonName;
    private final String displayName;
    private final String icon;
    private final List<String> description;
    private final String categoryIdentifier;
    private final String categoryName;
    private final String categoryIcon;
    private final String source;

    public ModePreset(String identifier, String addonName, String displayName, String icon,
                      List<String> description, String categoryIdentifier, String categoryName,
                      String categoryIcon, String source) {
        // Lowercased with the root locale so the stored identifier is the same on every server
        // locale; lookups must use the lowercase form.
        this.identifier = identifier.toLowerCase(Locale.ROOT);
        this.addonName = addonName;
        // Falls back to the identifier exactly as passed, so the display name keeps its original
        // casing.
        this.displayName = displayName == null ? identifier : displayName;
        this.icon = icon == null ? "PAPER" : icon;
        // A null list becomes empty, and any other list is copied, so later changes by the caller
        // never reach the preset.
        this.description = description == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(description));
        this.categoryIdentifier = categoryIdentifier;
        this.categoryName = categoryName;
        this.categoryIcon = categoryIcon;
        this.source = source;
    }

    /**
     * Parses a preset from its raw YAML source, requiring a mode and a kit section.
     *
     * @param identifier the preset identifier
     * @param addonName  the addon name
     * @param source     the raw YAML source
     * @return the parsed preset
     * @throws InvalidConfigurationException when the source is not a valid preset
     */
    public static ModePreset parse(String identifier, String addonName, String source)
            throws InvalidConfigurationException {
        YamlConfiguration yaml = new YamlConfiguration();
        // Malformed YAML makes this throw InvalidConfigurationException, which reaches the caller
        // unchanged.
        yaml.loadFromString(source);
        // Both keys must be sections, not scalars. The "preset" block is optional, and missing
        // entries arrive as null and get the constructor's defaults.
        if (!yaml.isConfigurationSection(MODE_SECTION) || !yaml.isConfigurationSection(KIT_SECTION)) {
            throw new InvalidConfigurationException("The preset \"" + identifier
                    + "\" needs a \"" + MODE_SECTION + "\" and a \"" + KIT_SECTION + "\" section.");
        }

        return new ModePreset(
                identifier,
                addonName,
                yaml.getString("preset.name"),
                yaml.getString("preset.icon"),
                yaml.getStringList("preset.description"),
                yaml.getString("preset.category.identifier"),
                yaml.getString("preset.category.name"),
                yaml.getString("preset.category.icon"),
                source
        );
    }

    /**
     * Loads the preset source into a fresh configuration.
     */
    public YamlConfiguration read() throws InvalidConfigurationException {
        // Parses the source again on every call, so each caller gets its own configuration and can
        // change it freely.
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(source);
        return yaml;
    }
}
