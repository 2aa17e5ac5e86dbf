/*
 * Supplies the translations of one locale by merging an addon's bundled YAML resource with an
 * editable copy in the plugin's data folder. On first use the resource is saved as that copy.
 * After that, the copy's values win, and keys found only in the resource are written into the copy
 * and saved. Keys are dotted paths under the locale prefix, and each value is a string array with
 * one element per line.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.sdk.api.config.YamlConfiguration;
import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationFetcher;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AddonTranslatableFile implements TranslationFetcher {

    private final Addon addon;
    private final Locale locale;
    private final String sourcePath;
    private final String targetPath;

    /**
     * Uses the same relative path for the bundled resource and for the data-folder copy.
     */
    public AddonTranslatableFile(Addon addon, Locale locale, String path) {
        this(addon, locale, path, path);
    }

    @Override
    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        YamlConfiguration source = null;
        try(InputStream input = addon.getResource(sourcePath)) {
            if(input != null) {
                try(InputStreamReader stream = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    source = addon.getPlugin().getConfigurationProvider().load(stream);
                }
            }
        }
        // A missing resource is only logged, and the method carries on with a null source.
        if(source == null) {
            addon.getPlugin().getLogger().warn("Translation source file \"" + sourcePath + "\" missing.");
        }

        File targetFile = new File(addon.getPlugin().getDataFolder(), targetPath);
        // Create parent folders if they don't exist
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        if(!targetFile.exists()) {
            // With neither file present there is nothing to translate, so the result is empty.
            if(source == null) {
                return new TreeMap<>();
            }
            // If the target does not exist, copy the source to the target
            source.save(targetFile);
            return extractRawTranslations(source);
        }

        YamlConfiguration target = addon.getPlugin().getConfigurationProvider().load(targetFile);
        // The result holds only keys that are present in the resource. Keys found only in the copy
        // stay in the file but are not returned.
        NavigableMap<String, String[]> sourceTranslations = extractRawTranslations(source);
        NavigableMap<String, String[]> targetTranslations = extractRawTranslations(target);

        NavigableMap<String, String[]> translations = new TreeMap<>();

        boolean yamlUpdated = false;
        for (Map.Entry<String, String[]> entry : sourceTranslations.entrySet()) {
            String[] translation = targetTranslations.get(entry.getKey());
            if (translation != null) {
                translations.put(entry.getKey(), translation);
            } else {
                addon.getPlugin().getLogger().warn("Missing value for key \"" + entry.getKey() + "\". Creating one.");
                // A one-line value is written as a plain string and a longer one as a list, so the
                // copy keeps the same shape as the resource.
                if (entry.getValue().length == 1) {
                    target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue()[0]);
                } else {
                    target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue());
                }
                translations.put(entry.getKey(), entry.getValue());
                yamlUpdated = true;
            }
        }

        // The copy is rewritten only when at least one key was added.
        if(yamlUpdated) {
            target.save(targetFile);
        }

        return translations;
    }

    public NavigableMap<String, String[]> extractRawTranslations(YamlConfiguration configuration) {
        NavigableMap<String, String[]> translations = new TreeMap<>();
        if(configuration == null) {
            return translations;
        }
        for (String path : configuration.getSection(locale.getPrefix()).getKeys(true)) {
            if(!translations.isEmpty()) {
                Map.Entry<String, String[]> entry = translations.lastEntry();
                // When a path lies under the previous key (for example "title" followed by
                // "title.main"), the earlier entry is dropped so only leaves remain.
                if(path.startsWith(entry.getKey() + ".")) {
                    translations.remove(entry.getKey());
                }
            }
            // A path that is a section holds no text of its own, so it gets no entry.
            if(configuration.isSection(locale.getPrefix() + "." + path)) {
                continue;
            }
            translations.put(path,
                    getInConfig(configuration, locale.getPrefix() + "." + path));
        }
        return translations;
    }

    /**
     * Prefers a string list, and when the path yields an empty list it reads the value as a single
     * string. Example: title: Hello gives [Hello], while a two-line list gives a two-element
     * array.
     */
    private String[] getInConfig(YamlConfiguration configuration, String path) {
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
