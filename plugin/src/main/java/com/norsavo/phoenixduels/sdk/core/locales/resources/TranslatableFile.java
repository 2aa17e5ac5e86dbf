/*
 * Loads the translation strings for one locale from a YAML resource bundled with the plugin, and
 * keeps a copy in the plugin's data folder in step with it. fetchTranslations reads the bundled
 * source first. If the external file is absent, it copies the source there as is. Otherwise it
 * merges: values already in the external file win, and keys found only in the source are written
 * into the external file under the locale prefix, then saved. extractRawTranslations flattens the
 * locale's section into dotted leaf keys, and getInConfig turns each value into a string array.
 */
package com.norsavo.phoenixduels.sdk.core.locales.resources;

import com.norsavo.phoenixduels.sdk.api.config.YamlConfiguration;
import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationFetcher;
import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/*
 * This class is responsible for loading translations from a given translatable
 * resource file. It will also (if needed) write the missing translation keys to
 * the external language file.
 */
public class TranslatableFile implements TranslationFetcher {
    private final Plugin plugin;
    private final Locale locale;
    private final String sourcePath;
    private final String targetPath;

    public TranslatableFile(Plugin plugin, Locale locale, String path) {
        // With one path, the bundled resource and the external file share the same relative name.
        this(plugin, locale, path, path);
    }

    public TranslatableFile(Plugin plugin, Locale locale, String sourcePath, String targetPath) {
        this.plugin = plugin;
        this.locale = locale;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        // Stays null when the resource is absent; extractRawTranslations then yields an empty map
        // for it.
        YamlConfiguration source = null;

        try (InputStream input = plugin.getResource(sourcePath)) {
            if (input != null) {
                try (InputStreamReader stream = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    source = plugin.getConfigurationProvider().load(stream);
                }
            }
        }

        if (source == null) {
            plugin.getLogger().warn("Translation source file \"" + sourcePath + "\" missing.");
        }

        File targetFile = new File(plugin.getDataFolder(), targetPath);
        // Creates the folders so that the saves below can write the file.
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        if (!targetFile.exists()) {
            if (source == null) {
                // With neither file present, there is nothing to load.
                return new TreeMap<>();
            } else {
                source.save(targetFile);
                return this.extractRawTranslations(source);
            }
        }

        // Only keys present in the source reach the result, so if the source is missing, an
        // existing external file still gives an empty map.
        YamlConfiguration target = plugin.getConfigurationProvider().load(targetFile);
        NavigableMap<String, String[]> sourceTranslations = this.extractRawTranslations(source);
        NavigableMap<String, String[]> targetTranslations = this.extractRawTranslations(target);
        NavigableMap<String, String[]> translations = new TreeMap<>();

        boolean yamlUpdated = false;
        for (Map.Entry<String, String[]> entry : sourceTranslations.entrySet()) {
            String[] translation = targetTranslations.get(entry.getKey());
            if (translation != null) {
                translations.put(entry.getKey(), translation);
                continue;
            }

            plugin.getLogger().warn("Missing value for key \"" + entry.getKey() + "\". Creating one.");
            // A one-element array is written back as a plain string, so the external file keeps
            // the scalar form instead of a one-item list.
            if (entry.getValue().length == 1) {
                target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue()[0]);
            } else {
                target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue());
            }

            translations.put(entry.getKey(), entry.getValue());
            yamlUpdated = true;
        }

        // The file is rewritten only when at least one key was added.
        if (yamlUpdated) {
            target.save(targetFile);
        }

        return translations;
    }

    /**
     * Extracts raw translations from a YAML configuration.
     *
     * @param configuration YAML configuration
     * @return Raw translations
     */
    public NavigableMap<String, String[]> extractRawTranslations(YamlConfiguration configuration) {
        NavigableMap<String, String[]> translations = new TreeMap<>();
        if (configuration == null) return translations;

        // getKeys(true) lists nested paths as well, relative to the prefix section; for example,
        // "a" and "a.b" under prefix "en".
        for (String path : configuration.getSection(locale.getPrefix()).getKeys(true)) {
            // If the current path is nested under the greatest key stored so far (say "x" is
            // stored and "x.y" arrives), that key is dropped, so only the deeper path remains.
            if (!translations.isEmpty()) {
                Map.Entry<String, String[]> entry = translations.lastEntry();

                if (path.startsWith(entry.getKey() + "."))
                    translations.remove(entry.getKey());
            }

            // Sections themselves are skipped; only leaf values are stored.
            if (configuration.isSection(locale.getPrefix() + "." + path))
                continue;

            translations.put(path, this.getInConfig(configuration, locale.getPrefix() + "." + path));
        }

        return translations;
    }

    private String[] getInConfig(YamlConfiguration configuration, String path) {
        // A non-empty list becomes the array as is; otherwise, including for an empty list, the
        // single string value is wrapped in a one-element array.
        List<String> t = configuration.getStringList(path);

        String[] out;
        if (t.isEmpty()) {
            out = new String[]{configuration.getString(path)};
        } else {
            out = t.toArray(new String[0]);
        }

        return out;
    }
}
