/*
 * An admin subcommand that turns an installed mode preset into a mode, taking an optional id as
 * its third argument. When the preset is not installed, it tells the sender whether the name is a
 * catalog entry that needs an addon or is unknown altogether. Import and announcement failures are
 * reported to the sender instead of being thrown. Tab completion offers the installed preset
 * identifiers and then the facade's suggested id for the chosen preset.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.facades.ModePresetFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.AdminSubCommandRegistry;
import com.norsavo.phoenixduels.registry.ModePresetRegistry;
import com.norsavo.phoenixduels.registry.preset.ModePreset;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public final class ImportModeCommand implements AdminSubCommandRegistry.AdminSubCommand {

    public static final String NAME = "importMode";

    @Override
    public void execute(CommandSender sender, String lbl, String[] args) {
        if (args.length < 2) {
            Translations.send(sender, "", Translations.t("commands.usage")[0],
                    Translations.t("mode-presets.usage", "%command%", lbl)[0]);
            return;
        }

        // Only installed presets can be imported; the catalog is consulted just to choose the
        // error message.
        ModePreset preset = ModePresetRegistry.getInstalled(args[1]);

        if (preset == null) {
            ModePresetRegistry.CatalogEntry catalogEntry = ModePresetRegistry.getCatalogEntry(args[1]);
            if (catalogEntry != null) {
                // The display name is colorized by the facade and then stripped, so the
                // placeholder receives plain text.
                Translations.send(sender, Translations.t("mode-presets.errors.requires-addon",
                        "%preset%", ChatColor.stripColor(ModePresetFacade.color(catalogEntry.getDisplayName())),
                        "%addon%", catalogEntry.getAddonName()));
            } else {
                Translations.send(sender, Translations.t("mode-presets.errors.unknown", "%preset%", args[1]));
            }
            return;
        }

        // Without a third argument the import receives a null id. IllegalArgumentException and
        // IllegalStateException messages are shown to the sender as they are, while any other
        // exception goes through Translations.error.
        try {
            Mode imported = ModePresetFacade.importPreset(preset, args.length >= 3 ? args[2] : null);
            ModePresetFacade.announce(sender, preset, imported);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Translations.send(sender, e.getMessage());
        } catch (Exception e) {
            Translations.error(sender, e);
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 2) {
            return filter(ModePresetRegistry.getInstalledIdentifiers(), args[1]);
        }

        // The id suggestion appears only when the second argument names an installed preset;
        // otherwise the list is empty.
        if (args.length == 3) {
            ModePreset preset = ModePresetRegistry.getInstalled(args[1]);
            if (preset != null) {
                return filter(Collections.singletonList(ModePresetFacade.suggestId(preset)), args[2]);
            }
        }

        return Collections.emptyList();
    }

    /**
     * Matches prefixes without regard to case and sorts in natural string order: given "nodebuff"
     * and "NoFall" with input "no", it returns "NoFall" then "nodebuff". An empty input matches
     * every option.
     */
    private static List<String> filter(Collection<String> options, String input) {
        String normalized = input.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(normalized))
                .sorted()
                .collect(Collectors.toList());
    }
}
