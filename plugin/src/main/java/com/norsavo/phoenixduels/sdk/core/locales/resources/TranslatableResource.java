package com.norsavo.phoenixduels.sdk.core.locales.resources;

import com.norsavo.phoenixduels.sdk.api.config.YamlConfiguration;
import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationFetcher;
import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Loads translations from a resource bundled in the plugin's jar only; nothing is written to the
 * data folder. Keys sit under the locale prefix, as in a {@link TranslatableFile}; no locale means
 * English.
 */
public class TranslatableResource implements TranslationFetcher {
    private final Plugin plugin;
    private final Locale locale;
    private final String resourcePath;

    public TranslatableResource(Plugin plugin, Locale locale, String resourcePath) {
        this.plugin = plugin;
        this.locale = locale == null ? Locale.ENGLISH : locale;
        this.resourcePath = resourcePath;
    }

    @Override
    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        YamlConfiguration source;
        try (InputStream input = plugin.getResource(resourcePath)) {
            if (input == null) {
                plugin.getLogger().warn("Translation resource \"" + resourcePath + "\" missing.");
                return new TreeMap<>();
            }
            try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                source = plugin.getConfigurationProvider().load(reader);
            }
        }
        return new TranslatableFile(plugin, locale, resourcePath).extractRawTranslations(source);
    }
}
