package com.norsavo.phoenixduels.sdk.api.locales.providers;

import java.util.NavigableMap;

/**
 * Supplies translations, each key with its lines.
 */
public interface TranslationFetcher {

    NavigableMap<String, String[]> fetchTranslations() throws Exception;
}
