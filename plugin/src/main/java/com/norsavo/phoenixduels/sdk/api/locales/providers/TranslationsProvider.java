package com.norsavo.phoenixduels.sdk.api.locales.providers;

import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translation;

import java.util.function.Function;

/**
 * Resolves translations for the current locale.
 */
public interface TranslationsProvider {

    void changeTranslation(Locale locale) throws Exception;

    void loadDefaultResource(String resource) throws Exception;

    void loadDefaultResource(String resource, Locale locale) throws Exception;

    void loadTranslations(String key, Function<Locale, TranslationFetcher> fetcher) throws Exception;

    /** The translated lines, or null when the key is unknown. */
    String[] translateOrNull(Translation translation);

    /** The translated lines, or a placeholder line when the key is unknown. */
    String[] translate(Translation translation);
}
