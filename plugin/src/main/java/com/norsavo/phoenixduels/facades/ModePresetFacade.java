/*
 * Turns a ModePreset's YAML into a new, disabled Mode plus a matching Kit. importPreset checks
 * edition limits, resolves the mode identifier, derives a free kit identifier from it, lays the
 * preset's "kit" and "mode" sections over default configurations, registers the kit and then the
 * mode, and on the premium edition files the mode into a category. An identifier counts as taken
 * when a loaded mode or kit uses it or a YAML file of that name exists in the matching data
 * folder. If registering the mode throws, the kit is unregistered again and the exception
 * rethrown.
 */
package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.preset.ModePreset;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import java.io.File;
import java.util.function.Predicate;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Imports a {@link ModePreset}: the declared kit and mode are laid over their
 * defaults and both receive a free identifier.
 */
public final class ModePresetFacade {

    /** Beyond this many collisions resolution stops scanning for a free name. */
    public static final int MAX_SUFFIX = 1000;

    private ModePresetFacade() {}

    public enum IdStatus { AVAILABLE, INVALID, TAKEN }

    @Getter
    @AllArgsConstructor
    public static final class IdResolution {

        private final IdStatus status;

        /** The normalised identifier, carrying the taken name on a collision. */
        private final String identifier;
    }

    /** The identifier itself, or the free one a colliding name resolves to. */
    public static String uniqueId(String base, Predicate<String> taken) {
        // Tries the base, then base_2 up to base_MAX_SUFFIX; e.g. with "bridge" and "bridge_2"
        // taken the result is "bridge_3", and when all are taken an IllegalStateException is
        // thrown. The base is used as given, not normalised here.
        if (!taken.test(base))
            return base;

        for (int suffix = 2; suffix <= MAX_SUFFIX; suffix++) {
            String candidate = base + "_" + suffix;
            if (!taken.test(candidate))
                return candidate;
        }

        throw new IllegalStateException("No free identifier left for " + base);
    }

    /**
     * Normalises the requested identifier, or derives a free one from the
     * preset's identifier when none is requested.
     */
    public static IdResolution resolveId(String presetId, String requested, Predicate<String> taken) {
        // With no request the preset's normalised identifier is made unique, so the status is
        // always AVAILABLE; a requested identifier is only normalised, and a collision comes back
        // as TAKEN instead of being renamed.
        if (requested == null)
            return new IdResolution(IdStatus.AVAILABLE, uniqueId(CloneFacade.normalizeId(presetId), taken));

        String identifier = CloneFacade.normalizeId(requested);
        // Normalising can leave an empty string, which is reported as INVALID.
        if (identifier.isEmpty())
            return new IdResolution(IdStatus.INVALID, identifier);

        return new IdResolution(taken.test(identifier) ? IdStatus.TAKEN : IdStatus.AVAILABLE, identifier);
    }

    /**
     * Imports the preset, disabled, with its kit registered under a free name.
     *
     * @param requestedId the chosen identifier, or {@code null} to keep the preset's
     * @throws IllegalArgumentException when the chosen identifier is invalid or taken
     * @throws IllegalStateException when a lite limit blocks the import or rules are missing
     */
    public static Mode importPreset(ModePreset preset, String requestedId) throws Exception {
        ModesManager modes = Duels.getModesManager();
        KitsManager kits = Duels.getKitsManager();

        // Both limits are checked before any identifier is resolved or the preset is read; the kit
        // limit applies only in the LITE edition, at five or more kits.
        if (modes.isAtLiteModeLimit())
            throw new IllegalStateException(Translations.t("errors.lite-mode-limit", "%limit%", 5)[0]);

        if (Duels.getEdition() == Edition.LITE && kits.countKits() >= 5)
            throw new IllegalStateException(Translations.t("plans.limit.kits", "%limit%", 5)[0]);

        IdResolution resolution = resolveId(preset.getIdentifier(), requestedId, ModePresetFacade::isModeTaken);
        if (resolution.getStatus() == IdStatus.INVALID)
            throw new IllegalArgumentException(Translations.t("editor.errors.invalid-input")[0]);

        if (resolution.getStatus() == IdStatus.TAKEN)
            throw new IllegalArgumentException(Translations.t("clone.errors.mode-exists", "%identifier%", resolution.getIdentifier())[0]);

        String modeId = resolution.getIdentifier();
        // The kit identifier starts from the mode's and gets a suffix only when a kit or kit file
        // already uses it, e.g. mode "bridge" may get kit "bridge_2".
        String kitId = uniqueId(modeId, ModePresetFacade::isKitTaken);

        YamlConfiguration yaml = preset.read();
        ItemStack icon = icon(preset.getIcon());

        // Each overlay starts from a freshly constructed object, so a missing section leaves it
        // with its defaults.
        Kit kit = overlay(new Kit(kits), yaml.getConfigurationSection("kit"));
        kit.setIdentifier(kitId);
        // The kit and the mode each get their own copy of the icon, so they never share one
        // ItemStack.
        kit.setDisplayIcon(icon.clone());
        kit.setPermission("phoenixduels.kit." + kitId);

        Mode mode = overlay(new Mode(modes), yaml.getConfigurationSection("mode"));
        // Compares loaded rules with the rule names listed under mode.rules; a different count
        // means some listed rules were not loaded, so the import stops before anything is
        // registered.
        if (mode.getRules().size() != yaml.getStringList("mode.rules").size())
            throw new IllegalStateException(Translations.t("mode-presets.errors.missing-rules", "%preset%", ChatColor.stripColor(color(preset.getDisplayName())))[0]);

        mode.setIdentifier(modeId);
        // Imported modes start disabled.
        mode.setEnabled(false);
        mode.setDisplayIcon(icon.clone());
        mode.setPermission("phoenixduels.mode." + modeId);
        mode.setLoadout(new PremadeKitLoadout(kitId));

        // The kit is registered before the mode, whose loadout names kitId; if mode registration
        // throws, the kit is unregistered and the same exception rethrown.
        kits.registerKit(kit, true);

        try {
            modes.registerMode(mode, true);
        } catch (Exception e) {
            kits.unregisterKit(kit, true);
            throw e;
        }

        // Runs only after both registrations succeeded.
        assignCategory(modes, preset, mode);
        return mode;
    }

    public static void announce(CommandSender sender, ModePreset preset, Mode mode) {
        // The kit identifier is empty when the mode's loadout is not a premade kit.
        String kitId = mode.isPremadeKitLoadout() ? ((PremadeKitLoadout) mode.getLoadout()).getKitId() : "";

        Translations.send(sender, Translations.t("mode-presets.imported", "%preset%", ChatColor.stripColor(color(preset.getDisplayName())), "%mode%", mode.getIdentifier(), "%kit%", kitId));
        Translations.send(sender, Translations.t("mode-presets.assign-maps"));
    }

    public static String suggestId(ModePreset preset) {
        return uniqueId(CloneFacade.normalizeId(preset.getIdentifier()), ModePresetFacade::isModeTaken);
    }

    public static Material material(String name) {
        // A null or unmatched material name falls back to PAPER.
        return name == null ? Material.PAPER : Materials.match(name).orElse(Material.PAPER);
    }

    public static String color(String text) {
        // Translates '&' colour codes; null becomes an empty string.
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    private static boolean isModeTaken(String identifier) {
        return Duels.getModesManager().getModeOrNull(identifier) != null || fileExists("modes", identifier);
    }

    private static boolean isKitTaken(String identifier) {
        return Duels.getKitsManager().getKitOrNull(identifier) != null || fileExists("kits", identifier);
    }

    private static boolean fileExists(String folder, String identifier) {
        // Spaces and hyphens become underscores in the file name, so "my-mode" checks
        // "my_mode.yml".
        String fileName = identifier.replace(" ", "_").replace("-", "_") + ".yml";
        return new File(new File(Duels.getDataFolder(), folder), fileName).exists();
    }

    private static ItemStack icon(String material) {
        return ItemBuilder.of(material(material)).addItemFlags(Constants.ITEM_FLAGS).build();
    }

    /** Defaults as the plugin writes them, the preset on top. */
    private static <T extends Configuration> T overlay(T target, ConfigurationSection preset) throws InvalidConfigurationException {
        // The target's current values are written to YAML and reloaded from a string into a
        // separate configuration, which receives the preset's values next.
        YamlConfiguration defaults = new YamlConfiguration();
        new ConfigurationWriter(target).writeConfiguration(defaults);

        YamlConfiguration merged = new YamlConfiguration();
        merged.loadFromString(defaults.saveToString());

        if (preset != null) {
            // Only leaf values are copied, so a preset section merges into the default section key
            // by key and default keys it does not mention stay.
            for (String path : preset.getKeys(true)) {
                if (!preset.isConfigurationSection(path))
                    merged.set(path, preset.get(path));
            }
        }

        // The merged YAML is injected back into the same target object, which is then returned.
        new ConfigurationReader().injectYamlSection(merged, target);
        return target;
    }

    private static void assignCategory(ModesManager modes, ModePreset preset, Mode mode) throws Exception {
        // Outside the premium edition, or with no category identifier in the preset, the mode
        // stays uncategorised.
        if (Duels.getEdition() != Edition.PREMIUM || preset.getCategoryIdentifier() == null)
            return;

        for (ModeCategory category : modes.getModeCategories()) {
            // Matching is case-insensitive; the mode is appended to the first matching category
            // and all categories are saved.
            if (category.getIdentifier().equalsIgnoreCase(preset.getCategoryIdentifier())) {
                category.getModeIdentifiers().add(mode.getIdentifier());
                modes.saveModeCategories();
                return;
            }
        }

        // When no category matches, a new one is created with the preset's icon (PAPER by default)
        // and its name, or the identifier when the name is null.
        ModeCategory category = ModeCategory.empty();
        category.setIdentifier(preset.getCategoryIdentifier());
        category.setDisplay(ItemBuilder.of(material(preset.getCategoryIcon())).addItemFlags(Constants.ITEM_FLAGS)
                .setDisplayName(color(preset.getCategoryName() == null ? preset.getCategoryIdentifier() : preset.getCategoryName()))
                .build());
        category.getModeIdentifiers().add(mode.getIdentifier());
        modes.registerModeCategory(category);
    }
}
