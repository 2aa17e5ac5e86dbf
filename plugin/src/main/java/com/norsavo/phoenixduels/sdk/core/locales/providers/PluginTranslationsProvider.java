package com.norsavo.phoenixduels.sdk.core.locales.providers;

import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationFetcher;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationsProvider;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translation;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.TranslationKey;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.TranslationLiteral;
import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;
import com.norsavo.phoenixduels.sdk.core.locales.resources.TranslatableFile;
import com.norsavo.phoenixduels.sdk.core.locales.resources.TranslatableResource;
import com.norsavo.phoenixduels.sdk.utilities.BoundedCache;
import com.norsavo.phoenixduels.sdk.utilities.exceptions.NotImplementedException;
import com.norsavo.phoenixduels.sdk.utilities.placeholders.PlaceholderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import lombok.Getter;
import lombok.Setter;

/**
 * Default {@link TranslationsProvider} loading translations from plugin resources.
 * <p>
 * Uses a baked snapshot of translations plus a small bounded cache for resolved keys.
 */
public class PluginTranslationsProvider implements TranslationsProvider {

    /** The owning plugin. */
    @Getter
    private final Plugin plugin;
    /** The default resource path syntax. */
    private final String resourcePathSyntax;
    /** The target path syntax. */
    private final String targetPathSyntax;
    /** The current locale. */
    @Getter
    private Locale currentLocale = null;
    /** The registered translation fetchers. */
    @Getter
    private final Map<String, Function<Locale, TranslationFetcher>> translationFetchers = new LinkedHashMap<>();
    /** The current baked translations snapshot. */
    @Getter
    private final NavigableMap<String, String[]> translations = new TreeMap<>();
    /**
     * Bounded cache of post-substitution output for plain {@link TranslationKey}s (no arguments,
     * no post-processor), stored as {rawTemplate, resolved}. The raw template is the identity
     * fingerprint: if a reload swaps the template instance, the entry self-invalidates on next
     * read. Keys carrying arguments are never cached.
     */
    private final BoundedCache<String, String[][]> resolved =
            new BoundedCache<>(DEFAULT_RESOLVED_CACHE_LIMIT);

    /**
     * Application post-processor applied each time a message is returned (no memoization).
     * Null = identity.
     */
    @Setter
    private UnaryOperator<String> postProcessor = null;

    /** Default cap on memoized resolved keys. */
    public static final int DEFAULT_RESOLVED_CACHE_LIMIT = 1024;

    /**
     * Creates a new plugin translations provider.
     *
     * @param plugin                 the plugin
     */
    public PluginTranslationsProvider(Plugin plugin) {
        // Both patterns take the locale prefix through %s.
        this(plugin, "translations/translations.%s.yml", "translations/translations.%s.yml");
    }

    /**
     * Creates a new plugin translations provider.
     *
     * @param plugin                 the plugin
     * @param resourcePathSyntax     the default resource path syntax
     * @param targetPathSyntax       the target path syntax
     */
    public PluginTranslationsProvider(Plugin plugin, String resourcePathSyntax, String targetPathSyntax) {
        this.plugin = plugin;
        this.resourcePathSyntax = resourcePathSyntax;
        this.targetPathSyntax = targetPathSyntax;
    }

    /**
     * Creates a new plugin translations provider.
     *
     * @param plugin                 the plugin
     * @param locale                 the current locale
     * @throws Exception if an error occurs
     */
    public PluginTranslationsProvider(Plugin plugin, Locale locale) throws Exception {
        this(plugin, locale, "translations/translations.%s.yml", "translations/translations.%s.yml");
    }

    /**
     * Creates a new plugin translations provider.
     *
     * @param plugin                 the plugin
     * @param locale                 the current locale
     * @param resourcePathSyntax     the default resource path syntax
     * @param targetPathSyntax       the target path syntax
     * @throws Exception if an error occurs
     */
    public PluginTranslationsProvider(Plugin plugin, Locale locale, String resourcePathSyntax, String targetPathSyntax) throws Exception {
        this(plugin, resourcePathSyntax, targetPathSyntax);
        // Runs after the fields are assigned, because loading reads plugin and both path patterns.
        initialize(locale);
    }

    public void initialize(Locale locale) throws Exception {
        changeTranslation(locale);
    }

    /**
     * Loads the default English resources and the given locale resources on top, so any key missing
     * from the requested locale falls back to English.
     */
    @Override
    public void changeTranslation(Locale locale) throws Exception {
        currentLocale = locale;
        // The resolved cache is not cleared here. Stale entries are rejected by the template
        // identity check when they are next read.
        translations.clear();
        translations.put("literal", new String[]{"Literal not parsed correctly"});

        // Order matters because each putAll overwrites earlier keys: commands resource, then the
        // English layer, then the requested locale on top. Any key missing from the locale keeps
        // its English text.
        loadDefaultResource("lang/commands.lang.en.yml", Locale.ENGLISH);
        // For English the layer is loaded once, by the next line only.
        if (!isEnglish(locale)) loadLocaleLayer(Locale.ENGLISH);
        loadLocaleLayer(locale);
    }

    /** Loads every registered fetcher plus the translations file for one locale into {@link #translations}. */
    private void loadLocaleLayer(Locale locale) throws Exception {
        // Fetchers run in registration order, and a later fetcher overwrites earlier keys. The
        // translations file is applied last, so its keys win over every fetcher for this locale.
        for (Function<Locale, TranslationFetcher> fetcher : translationFetchers.values())
        {
            translations.putAll(fetcher.apply(locale).fetchTranslations());
        }

        TranslatableFile translatable = new TranslatableFile(plugin, locale,
                String.format(resourcePathSyntax, locale.getPrefix()),
                String.format(targetPathSyntax, locale.getPrefix()));
        translations.putAll(translatable.fetchTranslations());
    }

    /** Whether this provider ships a translations file for the given locale. */
    public boolean hasTranslation(Locale locale) {
        // A null locale reports no file instead of throwing.
        if (locale == null) return false;
        // Only the bundled resource path is probed, never the target path. The stream is closed at
        // once.
        try (InputStream input = plugin.getResource(String.format(resourcePathSyntax, locale.getPrefix()))) {
            return input != null;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isEnglish(Locale locale) {
        // A null locale counts as English.
        return locale == null || Locale.ENGLISH.getPrefix().equalsIgnoreCase(locale.getPrefix());
    }

    /**
     * Loads the default resource.
     *
     * @param resource the resource path
     * @throws Exception if an error occurs
     */
    @Override
    public void loadDefaultResource(String resource) throws Exception {
        // Uses currentLocale, which stays null until changeTranslation has run.
        loadDefaultResource(resource, currentLocale);
    }

    /**
     * Loads the default resource for a locale.
     *
     * @param resource the resource path
     * @param locale   the locale
     * @throws Exception if an error occurs
     */
    @Override
    public void loadDefaultResource(String resource, Locale locale) throws Exception {
        TranslatableResource translatableResource = new TranslatableResource(plugin, locale, resource);
        this.translations.putAll(translatableResource.fetchTranslations());
    }

    /**
     * Loads the translations for a key.
     *
     * @param key     the key
     * @param fetcher the translation fetcher
     * @throws Exception if an error occurs
     */
    @Override
    public void loadTranslations(String key, Function<Locale, TranslationFetcher> fetcher) throws Exception {
        // Registering the same key again replaces the earlier fetcher. Every registered fetcher is
        // re-run on each changeTranslation.
        translationFetchers.put(key, fetcher);

        // Before any locale is set, English is used. English is loaded first and the current
        // locale on top, so this fetcher follows the same fallback as changeTranslation.
        Locale locale = currentLocale == null ? Locale.ENGLISH : currentLocale;
        if (!isEnglish(locale)) this.translations.putAll(fetcher.apply(Locale.ENGLISH).fetchTranslations());
        this.translations.putAll(fetcher.apply(locale).fetchTranslations());
    }

    /**
     * Translates a key or returns null when missing.
     *
     * @param key key or literal
     * @return the translated string array or null
     */
    @Override
    public String[] translateOrNull(Translation key) {
        // Any other Translation subtype throws.
        if (key instanceof TranslationKey) return postProcess(translateKeyOrNull((TranslationKey) key));
        if (key instanceof TranslationLiteral) return postProcess(translateLiteral((TranslationLiteral) key));
        throw new NotImplementedException();
    }

    /**
     * Applies the application post-processor to a resolved message at the return boundary.
     * Identity when no post-processor is set or the message is null.
     */
    private String[] postProcess(String[] message) {
        // Read once, so one processor handles the whole array even if setPostProcessor runs
        // meanwhile.
        UnaryOperator<String> processor = this.postProcessor;
        if (processor == null || message == null) return message;
        // Output goes into a new array, leaving stored and cached arrays untouched. Null lines
        // stay null.
        String[] processed = new String[message.length];
        for (int i = 0; i < message.length; i++) {
            processed[i] = message[i] == null ? null : processor.apply(message[i]);
        }
        return processed;
    }

    /**
     * Translates a key or returns a fallback string.
     *
     * @param key key or literal
     * @return the translated string array
     */
    @Override
    public String[] translate(Translation key) {
        String[] translated = translateOrNull(key);
        if (translated == null) {
            // Logged on every call for a missing key. The caller receives a one-line placeholder.
            plugin.getLogger().warn("Missing translation for \"" + key.asString() + "\"");
            return new String[]{"§cMissing translation"};
        }
        return translated;
    }

    /** Overrides the resolved-key cache size. */
    public void setResolvedCacheLimit(int limit) {
        this.resolved.setLimit(limit);
    }

    /** Current number of memoized resolved keys. */
    public int getResolvedCacheSize() {
        return this.resolved.size();
    }

    private String[] translateKeyOrNull(TranslationKey key) {
        // A null key yields an error line, not null, so translate does not log it as missing.
        if (key.getKey() == null) return new String[]{"§cInvalid translation key"};
        String[] message = translations.get(key.getKey());
        if (message == null) return null;

        // Only plain keys (no live arguments, no post-processor) are stable enough to memoize.
        boolean cacheable = key.getArguments().length == 0 && key.getPostProcessor() == null;
        if (cacheable) {
            String[][] entry = this.resolved.get(key.getKey());
            // Compares references, not contents: entry[0] is the template array that was current
            // when the entry was cached. A reload installs new arrays through putAll, so an old
            // entry stops matching and is recomputed. The clone keeps callers from altering the
            // cached output.
            if (entry != null && entry[0] == message) {
                return entry[1].clone();
            }
        }

        // Copy only as many elements as exist.
        Object[] copyArguments = Arrays.copyOf(key.getArguments(), key.getArguments().length);
        for (int i = 0; i < copyArguments.length; i++) {
            if (copyArguments[i] instanceof Translation) {
                // Nested translations go through translate, so a missing nested key becomes the
                // "Missing translation" line plus a warning, not null.
                copyArguments[i] = translate((Translation) copyArguments[i]);
            } else if (copyArguments[i] instanceof List) {
                List<?> list = ((List<?>) copyArguments[i]);
                // A List argument is replaced by an Object[] of its elements. Only translations
                // directly in the list are resolved, one level deep.
                Object[] copySubArguments = Arrays.copyOf(list.toArray(), list.size());
                for (int l = 0; l < copySubArguments.length; l++) {
                    if (copySubArguments[l] instanceof Translation) {
                        copySubArguments[l] = translate((Translation) copySubArguments[l]);
                    }
                }
                copyArguments[i] = copySubArguments;
            }
        }

        String[] result = PlaceholderUtil.replacePlaceholdersAndColors(plugin, message, copyArguments);
        if (cacheable) {
            // Stored as a clone so later changes to result cannot reach the cache. Cacheable keys
            // never have a post-processor, so the cached text is final.
            this.resolved.put(key.getKey(), new String[][]{message, result.clone()});
        }
        if (key.getPostProcessor() != null) {
            for (int i = 0; i < result.length; i++)
                result[i] = key.getPostProcessor().apply(result[i]);
        }
        return result;
    }

    private String[] translateLiteral(TranslationLiteral key) {
        if (key.getLiteral() == null) return new String[]{"§cInvalid translation literal"};
        Object[] copyArguments = Arrays.copyOf(key.getArguments(), key.getArguments().length);
        for (int i = 0; i < copyArguments.length; i++) {
            if (copyArguments[i] instanceof Translation)
                copyArguments[i] = translate((Translation) copyArguments[i]);
        }
        // Literals get no placeholder substitution. The post-processor rewrites the literal's own
        // array in place.
        String[] result = key.getLiteral();
        if (key.getPostProcessor() != null) {
            for (int i = 0; i < result.length; i++)
                result[i] = key.getPostProcessor().apply(result[i]);
        }
        return result;
    }
}
