package com.norsavo.phoenixduels.managers.modes;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * YAML root for mode categories. Categories hold the button icon plus
 * plain-text identifiers of member modes.
 *
 * Migrates legacy files where each category stored a base64 ItemStack as its display.
 */
public class ModeCategoriesConfiguration extends Configuration {

    @Getter
    @ConfigField
    private final List<ModeCategory> categories = new ArrayList<>();

    /**
     * Returns an empty instance. The categories are not copied.
     */
    @Override
    public ModeCategoriesConfiguration clone() {
        return new ModeCategoriesConfiguration();
    }

    /**
     * Detects the legacy schema (string entries under {@code categories}, with a base64 display)
     * and converts it to the new schema. Returns null on the new schema or on
     * missing files.
     */
    public static List<ModeCategory> readBase64Categories(File file) {
        if (!file.exists()) {
            return null;
        }

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        List<?> raw = yaml.getList("categories");
        // Only the first element is inspected. An absent or empty list is treated as the new
        // schema, and reading stops there.
        if (raw == null || raw.isEmpty() || !(raw.get(0) instanceof String)) {
            return null;
        }

        // Binds the whole file to a mirror of the legacy shape, so field names there must match
        // the old keys.
        Base64CategoriesConfiguration legacy = new ConfigurationReader()
                .injectYamlSection(yaml, new Base64CategoriesConfiguration());

        List<ModeCategory> categories = new ArrayList<>();
        for (Base64Category entry : legacy.categories) {
            ModeCategory category = new ModeCategory();
            category.setIdentifier(entry.identifier);
            category.setDisplay(decodeDisplay(entry.display));
            // A missing list becomes empty. The list is copied so the new category does not share
            // it with the legacy object.
            category.setModeIdentifiers(
                    entry.modeIdentifiers == null ? new ArrayList<>() : new ArrayList<>(entry.modeIdentifiers)
            );
            categories.add(category);
        }
        return categories;
    }

    /**
     * Falls back to the default chest when the string is null or empty, or when decoding throws
     * IllegalStateException. It also falls back when the decoded list is empty or its first item
     * is null. Only the first item is used.
     */
    private static ItemStack decodeDisplay(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return ModeCategory.defaultDisplay();
        }
        try {
            List<ItemStack> items = BukkitSerialization.deserializeListFromBase64(base64);
            return items.isEmpty() || items.get(0) == null
                    ? ModeCategory.defaultDisplay()
                    : items.get(0);
        } catch (IllegalStateException ex) {
            return ModeCategory.defaultDisplay();
        }
    }

    /** Mirrors the legacy file shape for the migration above. */
    public static class Base64CategoriesConfiguration extends Configuration {

        /**
         * The field name matches the "categories" key that the legacy file is read from.
         */
        @ConfigField
        private final List<Base64Category> categories = new ArrayList<>();

        @Override
        public Base64CategoriesConfiguration clone() {
            return new Base64CategoriesConfiguration();
        }
    }

    @Serializable
    public static class Base64Category {

        @ConfigField
        private String identifier;

        /**
         * Holds the encoded item string, not an ItemStack. It is decoded by decodeDisplay.
         */
        @ConfigField(path = "display", legacyPaths = "display-icon")
        private String display;

        @ConfigField
        private List<String> modeIdentifiers;
    }
}
