/*
 * Checks that TranslatableFile flattens a locale's YAML into dotted keys without losing a key
 * whose name starts with the name of the key before it.
 */
package com.norsavo.phoenixduels.sdk.core.locales.resources;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.norsavo.phoenixduels.sdk.api.config.YamlConfiguration;
import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.platforms.server.configuration.ServerConfigurationProvider;

import java.io.StringReader;
import java.util.NavigableMap;

import org.junit.jupiter.api.Test;

class TranslatableFileTest {

    @Test
    void aKeyThatStartsLikeTheOneBeforeKeepsBoth() throws Exception {
        // The YAML is loaded from a string. Its keys sit under the locale root en, which the
        // extraction is expected to strip.
        YamlConfiguration yaml = new ServerConfigurationProvider(null)
                .load(new StringReader("en:\n  menu:\n    title: 'Menu'\n    title-lore: 'Lore'\n"));

        // menu.title is a prefix of menu.title-lore, and the two sort next to each other in the
        // navigable map.
        NavigableMap<String, String[]> translations = new TranslatableFile(null, Locale.ENGLISH, "translations.en.yml")
                .extractRawTranslations(yaml);

        assertArrayEquals(new String[]{"Menu"}, translations.get("menu.title"));
        // Each translation is an array, here of one line.
        assertArrayEquals(new String[]{"Lore"}, translations.get("menu.title-lore"));
    }
}
