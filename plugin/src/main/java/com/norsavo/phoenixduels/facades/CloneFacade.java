package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.function.Predicate;

import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Shared cloning logic for modes and kits. Both flows deep-copy the source configuration
 * through {@link ConfigurationWriter} / {@link ConfigurationReader} so every nested property is
 * preserved without per-field knowledge; the source object is never mutated.
 */
public final class CloneFacade {

    /**
     * Caps suggestId's loop. After 1000 duplications the last candidate is returned even if it is
     * still taken.
     */
    private static final int MAX_ID_ATTEMPTS = 1000;

    private CloneFacade() {}

    /**
     * Deep-copies {@code source} into a fresh {@code target} of the same type. Both objects must
     * implement {@link Configuration}.
     */
    public static <T extends Configuration> T copyInto(Configuration source, T target) {
        YamlConfiguration memory = new YamlConfiguration();
        new ConfigurationWriter(source).writeConfiguration(memory);

        // Round-trip through a plain string so the clone has no live references to the source's
        // sections.
        YamlConfiguration detached = new YamlConfiguration();
        try {
            // Parse failure of the serialized text is turned into an unchecked exception naming
            // the source's type.
            detached.loadFromString(memory.saveToString());
        } catch (InvalidConfigurationException e) {
            throw new IllegalStateException("Could not copy " + source.getClass().getSimpleName(), e);
        }

        new ConfigurationReader().injectYamlSection(detached, target);
        return target;
    }

    /** Normalizes a raw identifier: lowercase, spaces as underscores, no colors. */
    public static String normalizeId(String identifier) {
        // Spaces are replaced and the text lowercased before colours are stripped, e.g. "My Kit"
        // becomes "my_kit". Input made only of colour codes ends up empty, and a null identifier
        // throws.
        return ChatColor.stripColor(identifier.replace(" ", "_").toLowerCase());
    }

    /** Suggests a free identifier, duplicating {@code sourceId} until {@code taken} returns false. */
    public static String suggestId(String sourceId, Predicate<String> taken) {
        // The first candidate is always a duplicate, even when the normalized source id itself is
        // free.
        String candidate = StringUtil.duplicate(normalizeId(sourceId));
        int attempts = 0;
        while (attempts < MAX_ID_ATTEMPTS && taken.test(candidate)) {
            candidate = StringUtil.duplicate(candidate);
            attempts++;
        }
        return candidate;
    }

    public static String suggestModeId(String sourceId) {
        ModesManager manager = Duels.getModesManager();
        return suggestId(sourceId, id -> manager.getModeOrNull(id) != null);
    }

    public static String suggestKitId(String sourceId) {
        KitsManager manager = Duels.getKitsManager();
        return suggestId(sourceId, id -> manager.getKitOrNull(id) != null);
    }

    // -------------------------------------------------------------------------------------------
    // Kit cloning
    // -------------------------------------------------------------------------------------------

    /**
     * Clones {@code source} under {@code newIdentifier}, registers the clone and returns it.
     *
     * @throws IllegalArgumentException if the identifier is invalid or already taken
     * @throws IllegalStateException    if the LITE kit limit would be exceeded
     * @throws Exception                if the kit fails to register
     */
    public static Kit cloneKit(Kit source, String newIdentifier) throws Exception {
        KitsManager manager = Duels.getKitsManager();
        String identifier = normalizeId(newIdentifier);

        if (identifier.isEmpty())
            throw new IllegalArgumentException(Translations.t("editor.errors.invalid-input")[0]);
        if (manager.getKitOrNull(identifier) != null)
            throw new IllegalArgumentException(Translations.t("clone.errors.kit-exists", "%identifier%", identifier)[0]);
        // With 5 kits already registered in LITE, 5 + 1 > 5, so the clone is refused.
        if (isAtLiteKitLimit(manager, 1))
            throw new IllegalStateException(Translations.t("plans.limit.kits", "%limit%", 5)[0]);

        Kit clone = buildKitCopy(manager, source, identifier);
        manager.registerKit(clone, true);
        return clone;
    }

    // -------------------------------------------------------------------------------------------
    // Mode cloning
    // -------------------------------------------------------------------------------------------

    /**
     * Clones {@code source} under {@code newIdentifier}. For premade loadouts the referenced kit is
     * deep-cloned as well so the clone's loadout does not point at the source mode's kit.
     *
     * <p>The clone is added to the same mode category as the source, if it has one.
     *
     * @throws IllegalArgumentException if the identifier is invalid or already taken
     * @throws IllegalStateException    if the LITE mode/kit limit would be exceeded
     */
    public static Mode cloneMode(Mode source, String newIdentifier) throws Exception {
        ModesManager modes = Duels.getModesManager();
        KitsManager kits = Duels.getKitsManager();
        String identifier = normalizeId(newIdentifier);

        if (identifier.isEmpty())
            throw new IllegalArgumentException(Translations.t("editor.errors.invalid-input")[0]);
        if (modes.getModeOrNull(identifier) != null)
            throw new IllegalArgumentException(Translations.t("clone.errors.mode-exists", "%identifier%", identifier)[0]);
        if (modes.isAtLiteModeLimit())
            throw new IllegalStateException(Translations.t("errors.lite-mode-limit", "%limit%", 5)[0]);

        // Only premade loadouts have a kit to copy. If the resolved kit is null, no kit is cloned
        // and the copied loadout keeps whatever kit id it carried.
        Kit sourceKit = source.isPremadeKitLoadout() ? ((PremadeKitLoadout) source.getLoadout()).getResolvedKit() : null;
        // Both limits are checked before anything is registered, so a refusal leaves no partial
        // clone behind.
        if (sourceKit != null && isAtLiteKitLimit(kits, 1))
            throw new IllegalStateException(Translations.t("plans.limit.kits", "%limit%", 5)[0]);

        Mode clone = copyInto(source, new Mode(modes));
        // Set after copying, so it replaces the identifier copied from the source.
        clone.setIdentifier(identifier);

        Kit kitClone = null;
        if (sourceKit != null) {
            // The kit takes the mode's identifier when that id is free among kits; otherwise a
            // duplicated one is suggested.
            String kitId = kits.getKitOrNull(identifier) == null
                    ? identifier
                    : suggestId(identifier, id -> kits.getKitOrNull(id) != null);
            kitClone = buildKitCopy(kits, sourceKit, kitId);
            kits.registerKit(kitClone, true);
            ((PremadeKitLoadout) clone.getLoadout()).setKitId(kitClone.getIdentifier());
        }

        // The kit is registered first so the loadout can point at it. A failed mode registration
        // must therefore remove it again before rethrowing.
        try {
            modes.registerMode(clone, true);
        } catch (Exception e) {
            // Roll back the kit clone if the mode fails to register.
            if (kitClone != null)
                kits.unregisterKit(kitClone, true);
            throw e;
        }

        ModeCategory category = modes.getCategoryContaining(source.getIdentifier());
        // The contains check keeps the category free of duplicate entries, and categories are
        // saved only when one was actually changed.
        if (category != null && !category.getModeIdentifiers().contains(clone.getIdentifier())) {
            category.getModeIdentifiers().add(clone.getIdentifier());
            modes.saveModeCategories();
        }
        return clone;
    }

    /** Deep-copies {@code source} into a fresh kit bound to {@code manager} with the identifier {@code identifier}. */
    private static Kit buildKitCopy(KitsManager manager, Kit source, String identifier) {
        Kit clone = copyInto(source, new Kit(manager));
        clone.setIdentifier(identifier);
        return clone;
    }

    private static boolean isAtLiteKitLimit(KitsManager manager, int adding) {
        return Duels.getEdition() == Edition.LITE
                && manager.countKits() + adding > 5;
    }
}
