/*
 * Implements the plugin's admin command: onCommand routes the first argument to a built-in
 * sub-command or to an extension from AdminSubCommandRegistry, and onTabComplete suggests
 * sub-command names and their arguments. Every sub-command except "forms" first passes an
 * AdminPermissions check, and while plugin.isSafeMode() is true only the names in
 * SAFE_MODE_ALLOWED run, with "reload" turned into a license retry. Rating, ELO and reset edits go
 * through editPlayerData: it resolves the target and loads their data asynchronously, applies the
 * edit on the scheduler that owns the player, saves, fires a global rating change event and
 * replies on the sender's scheduler. Kill edits and resets also touch the match history repository
 * on the async service and then re-read the cached stats.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.PlayerGlobalEloChangeEvent;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorChangelogLayout;
import com.norsavo.phoenixduels.editor.layouts.menus.DuelsMenuTarget;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.AdminPermissions;
import com.norsavo.phoenixduels.internal.Doctor;
import com.norsavo.phoenixduels.internal.PlayerTargets;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.ServerLinks;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.lib.book.BookUtil;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.StringKeyStore;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.history.HistoryRecordDatabaseModel;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;
import com.norsavo.phoenixduels.registry.AdminSubCommandRegistry;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One instance serves as both executor and tab completer, so both paths share the same manager
 * references and the same BUILT_IN and registry rules for deciding which sub-command a name
 * belongs to.
 */
public class PhoenixDuelsCommand implements CommandExecutor, TabCompleter {

    /**
     * Field initializers run in textual order, so plugin is set before the two managers below read
     * from it; all three hold whatever the legacy instance returned when this command was
     * constructed.
     */
    private final PhoenixDuels plugin = PhoenixDuels.getLegacyInstance();
    private final ModesManager modesManager = plugin.getModesManager();
    private final MapsManager arenasManager = plugin.getMapsManager();

    /** Commands that keep working while the plugin runs in safe mode. */
    private static final Set<String> SAFE_MODE_ALLOWED = new HashSet<>(java.util.Arrays.asList(
            "doctor", "setrating", "addrating", "removerating", "resetrating",
            "set", "reset", "setlobby", "changelog", "link"));

    /** The sub-commands the plugin itself implements, so no extension can take their place. */
    private static final List<String> BUILT_IN = java.util.Arrays.asList(
            "createMap", "deleteMap", "createMode", "deleteMode", "tpArena",
            "setRating", "addRating", "removeRating", "resetRating",
            "set", "reset", "setLobby", "editor", "editLayout", "changelog", "doctor", "reload",
            "undoArena", "undoGrid", "link");

    /**
     * The sub-commands owned by extensions. Each maps to the translation holding its
     * usage line; only those present in the registry are listed.
     */
    private static final Map<String, String> REGISTERED_USAGE = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so sendCommandInfo lists these extension usages in
        // this order; the keys are also the names passed to AdminSubCommandRegistry.get, and each
        // value is a translation key whose first line becomes the usage line.
        REGISTERED_USAGE.put("matches", "commands.matches");
        REGISTERED_USAGE.put("endmatch", "commands.end-match");
        REGISTERED_USAGE.put("queue", "commands.queue-admin");
        REGISTERED_USAGE.put("validate", "commands.validate");
        REGISTERED_USAGE.put("clonemode", "commands.clone-mode");
        REGISTERED_USAGE.put("clonekit", "commands.clone-kit");
        REGISTERED_USAGE.put("importmode", "mode-presets.usage");
        REGISTERED_USAGE.put("group", "commands.group");
        REGISTERED_USAGE.put("category", "commands.category");
        REGISTERED_USAGE.put("goldenhead", "commands.golden-head");
        REGISTERED_USAGE.put("addons", "commands.addons");
    }

    /**
     * Registers one permission per built-in name, spelled as in BUILT_IN; extension sub-commands
     * are not registered here, so their permission handling depends on AdminPermissions alone.
     */
    public PhoenixDuelsCommand() {
        for (String name : BUILT_IN) {
            AdminPermissions.register(name);
        }
    }

    /**
     * Suggestions come in three stages: sub-command names for the first argument, then the
     * extension's own completer for extension names, and otherwise builtInTabComplete for the
     * later arguments of built-ins.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // With no arguments there is no prefix to match, so nothing is suggested.
        if (args.length == 0) return Lists.newArrayList();

        // For the first argument only names the sender holds the permission for are offered, plus
        // "forms" for Bedrock players when opting out is allowed, which mirrors onCommand where
        // "forms" skips the permission check entirely.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            for (String name : subCommandNames()) {
                if (AdminPermissions.has(sender, name)) {
                    options.add(name);
                }
            }
            if (sender instanceof Player && Bedrock.canOptOut() && Bedrock.isBedrock((Player) sender)) {
                options.add("forms");
            }
            return filter(options, args[0]);
        }

        // Lower-cased with Locale.ROOT so the lower-case case labels in builtInTabComplete match
        // whatever casing the user typed, independent of the server's default locale.
        String sub = args[0].toLowerCase(java.util.Locale.ROOT);
        // A sender without the permission for this sub-command gets no argument suggestions, even
        // though the name itself was typed.
        if (!AdminPermissions.has(sender, sub)) {
            return Lists.newArrayList();
        }
        // isBuiltIn compares without case, so "TPARENA" and "tpArena" are both treated as the
        // built-in and never reach an extension.
        if (!isBuiltIn(sub)) {
            // Extensions complete their own arguments: only they know what follows
            // their sub-command.
            AdminSubCommandRegistry.AdminSubCommand extension = AdminSubCommandRegistry.get(sub);
            if (extension == null) {
                return Lists.newArrayList();
            }
            // The extension receives the full argument array, including the sub-command at index
            // 0; its result is narrowed to entries starting with the last argument, and a null
            // result is read as no suggestions.
            List<String> options = extension.tabComplete(sender, args);
            return options == null ? Lists.newArrayList() : filter(options, args[args.length - 1]);
        }
        // Here sub is already lower-case and known to be built in.
        return builtInTabComplete(sender, sub, args);
    }

    /**
     * Suggests arguments for built-ins by position: args.length 2 means the user is typing the
     * first argument after the sub-command, 3 the second, and so on; rating is true when
     * AdminCommandArguments recognises sub as one of the rating sub-commands.
     */
    private List<String> builtInTabComplete(CommandSender sender, String sub, String[] args) {
        boolean rating = AdminCommandArguments.ratingAction(sub) != null;

        // ------------ First argument ------------ //
        if (args.length == 2) {
            // Each case names a lower-case sub-command; any built-in not listed here falls to
            // default and gets player names only if it is a rating command.
            switch (sub) {
                // tparena and deletemap both take a map identifier as their first argument, so
                // they share the map list.
                case "tparena":
                case "deletemap":
                    return filter(arenasManager.getMapsIdentifier(), args[1]);
                case "deletemode":
                    return filter(modesManager.getModesIdentifier(), args[1]);
                case "reload":
                    return filter(AdminCommandArguments.RELOAD_PARTS, args[1]);
                case "editlayout":
                    return filter(MenuRegistry.getInstance().getEditableMenuKeys(), args[1]);
                case "doctor":
                    // "file" is the only option for doctor; onCommand writes the report to disk
                    // when it is present.
                    return filter(Lists.newArrayList("file"), args[1]);
                // "set" needs a field name first, and only elo and kills are handled by onCommand.
                case "set":
                    return filter(Lists.newArrayList("elo", "kills"), args[1]);
                case "reset":
                    return PlayerTargets.suggest(sender, args[1]);
                default:
                    // The rating commands complete player names.
                    return rating ? PlayerTargets.suggest(sender, args[1]) : Lists.newArrayList();
            }
        }

        // ------------ Further arguments ------------ //
        if (args.length == 3) {
            // Arena numbers are only asked for when the map has more than one arena, matching
            // onCommand, which reads args[2] only in that case; for a map with 3 arenas the
            // candidates are "1", "2" and "3" before filtering.
            if (sub.equals("tparena")) {
                com.norsavo.phoenixduels.managers.maps.Map map = arenasManager.getMapOrNull(args[1]);
                if (map != null && map.getArenas().size() > 1) {
                    return filter(IntStream.range(1, map.getArenas().size() + 1).mapToObj(String::valueOf), args[2]);
                }
            } else if (sub.equals("deletemap") || sub.equals("deletemode")) {
                // The destructive commands accept "confirm" as their third word to skip the
                // confirmation step.
                return filter(Lists.newArrayList("confirm"), args[2]);
            } else if (sub.equals("reload") && args[1].equalsIgnoreCase("map")) {
                // Only "reload map" takes a further argument, the identifier of the map to reload.
                return filter(arenasManager.getMapsIdentifier(), args[2]);
            } else if (rating) {
                // Rating commands take player then mode, so the third word is a mode identifier.
                return filter(modesManager.getModesIdentifier(), args[2]);
            } else if (sub.equals("set") && (args[1].equalsIgnoreCase("elo") || args[1].equalsIgnoreCase("kills"))) {
                // The layout is set <elo|kills> <player> ..., so the third word is the player.
                return PlayerTargets.suggest(sender, args[2]);
            }
        } else if (args.length == 4) {
            // The value for setrating is suggested as the configured default rating and is not
            // filtered against what the user typed.
            if (sub.equals("setrating")) {
                return Lists.newArrayList(String.valueOf(getDefaultRating()));
            } else if (sub.equals("set") && args[1].equalsIgnoreCase("elo")) {
                // The layout is set elo <player> <mode> <score>, so the fourth word is a mode
                // identifier.
                return filter(modesManager.getModesIdentifier(), args[3]);
            } else if (sub.equals("set") && args[1].equalsIgnoreCase("kills")) {
                return Lists.newArrayList("0");
            }
        } else if (args.length == 5) {
            // The fifth word of set elo is the score, suggested as the default rating.
            if (sub.equals("set") && args[1].equalsIgnoreCase("elo")) {
                return Lists.newArrayList(String.valueOf(getDefaultRating()));
            }
        }

        // Any position not handled above yields an empty, mutable list.
        return Lists.newArrayList();
    }

    /**
     * What must be suggested: the built-ins (without "link" on Premium) and the
     * extension sub-commands.
     */
    private List<String> subCommandNames() {
        // Built from BUILT_IN first and then extension display names, so built-ins always appear
        // before extensions in the first-argument suggestions.
        List<String> names = new ArrayList<>();
        for (String name : BUILT_IN) {
            // "link" is dropped on Premium, where onCommand answers it as an unknown argument.
            if (!name.equals("link") || !Duels.isPremium()) {
                names.add(name);
            }
        }
        // Extension names that equal a built-in when case is ignored are left out, since onCommand
        // would route them to the built-in case and the extension could never run under that name.
        for (String name : AdminSubCommandRegistry.getDisplayNames()) {
            // Skip names that clash with a built-in.
            if (!isBuiltIn(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Linear, case-insensitive scan of BUILT_IN; a null name returns false because
     * equalsIgnoreCase returns false for null.
     */
    private static boolean isBuiltIn(String name) {
        for (String builtIn : BUILT_IN) {
            if (builtIn.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private int getDefaultRating() {
        return Duels.getEloRanking().getDefaultRating();
    }

    /**
     * An empty filter returns every input in its original order; otherwise only names that start
     * with the filter, ignoring case, are kept and then sorted by where the filter occurs, with
     * Stream.sorted keeping the input order among equal keys. For example, the filter "de" over
     * createMap, deleteMap, deleteMode yields deleteMap and deleteMode.
     */
    private List<String> filter(Stream<String> stream, String filter) {
        if (!filter.isEmpty()) {
            stream = stream.filter(name -> name.toLowerCase().startsWith(filter.toLowerCase()))
                    .sorted(Comparator.comparing(name -> name.toLowerCase().indexOf(filter.toLowerCase())));
        }
        return stream.collect(Collectors.toList());
    }

    /**
     * Collection overload used by the callers that already hold a list.
     */
    private List<String> filter(Collection<String> inputs, String filter) {
        return filter(inputs.stream(), filter);
    }

    /**
     * Order of checks: bare command shows help, "forms" bypasses permissions, then the permission
     * check, then the isSafeMode gate, then dispatch; each refusal sends its own message before
     * returning.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // ------------ Level = 0 (no sub-command) ------------ //
        if (args.length == 0) {
            // With no sub-command the sender gets the help list built from the usages they are
            // allowed to see.
            sendCommandInfo(sender, label);
            return false;
        }

        // "forms" is handled before requiresAdmin so any Bedrock player can switch between forms
        // and chest menus without an admin permission; toggleForms does its own checks.
        if (args[0].equalsIgnoreCase("forms")) {
            toggleForms(sender);
            return true;
        }

        // ------------ Level > 0 (sub-commands) ------------ //
        if (requiresAdmin(sender, args[0])) return false;

        // The permission check on the line above has already run, so a sender lacking permission
        // is refused with command-not-allowed even here.
        if (plugin.isSafeMode()) {
            // In safe mode, reload retries the license instead of reloading.
            if (args[0].equalsIgnoreCase("reload")) {
                // Under isSafeMode, "reload" retries the license through the platform and never
                // reaches handleReload.
                plugin.getPlatform().retryLicense(sender);
                return true;
            }
            // SAFE_MODE_ALLOWED holds lower-case names, so the argument is lower-cased with
            // Locale.ROOT before the lookup; anything else, extensions included, gets the locked
            // message.
            if (!SAFE_MODE_ALLOWED.contains(args[0].toLowerCase(java.util.Locale.ROOT))) {
                plugin.getSafeModeGuard().tellLocked(sender, "safe-mode.admin-locked");
                return false;
            }
        }

        // Case labels are lower-case, so "CreateMap" and "createmap" reach the same branch;
        // unmatched names go to the extension registry in default.
        switch (args[0].toLowerCase()) {

            case "doctor":
                // The report is also written to a file only when the second word is "file", in any
                // case.
                runDoctor(sender, args.length >= 2 && args[1].equalsIgnoreCase("file"));
                break;

            // Creating a map takes only an identifier; everything else comes from
            // Map.buildDefault.
            case "createmap":
                if (args.length <= 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.create-map", "%command%", label)[0]);
                    return false;
                } else {
                    // An existing map with the same identifier blocks creation rather than
                    // overwriting it.
                    com.norsavo.phoenixduels.managers.maps.Map map = arenasManager.getMapOrNull(args[1]);
                    if (map != null) {
                        Translations.send(sender, Translations.t("errors.map-already-exist", "%identifier%", args[1]));
                        return false;
                    }
                    // The Lite cap is checked after the duplicate check, so a duplicate name
                    // reports the duplicate even at the cap.
                    if (arenasManager.isAtLiteMapLimit()) {
                        Translations.send(sender, Translations.t("errors.lite-map-limit", "%limit%", MapsManager.liteMaxMaps()));
                        ServerLinks.sendLimitHint(sender);
                        PremiumTeasers.send(sender, "unlimited-maps");
                        return false;
                    }
                    // Any exception from building or registering is reported to the sender through
                    // Translations.error instead of propagating to Bukkit.
                    try {
                        map = com.norsavo.phoenixduels.managers.maps.Map.buildDefault(plugin, args[1]);
                        arenasManager.registerMap(map, true);
                        Translations.send(sender, Translations.t("successfully-created"));
                    } catch (Exception ex) {
                        Translations.error(sender, ex);
                    }
                }
                break;

            // Creating a mode also creates a kit of the same name and points the mode's loadout at
            // it.
            case "createmode":
                if (args.length <= 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.create-mode", "%command%", label)[0]);
                    return false;
                } else {
                    // A mode with the same identifier blocks creation.
                    Mode mode = modesManager.getModeOrNull(args[1]);
                    if (mode != null) {
                        Translations.send(sender, Translations.t("errors.mode-already-exist", "%identifier%", args[1]));
                        return false;
                    }
                    if (modesManager.isAtLiteModeLimit()) {
                        Translations.send(sender, Translations.t("errors.lite-mode-limit", "%limit%", 5));
                        PremiumTeasers.send(sender, "unlimited-modes");
                        return false;
                    }
                    try {
                        // The mode object is only built here; it is registered after its kit, as
                        // the existing comment explains.
                        mode = ModeFacade.buildDefault(modesManager, args[1]);
                        // Every new mode gets a kit with the same identifier. The kit is
                        // registered first, so a refused kit (Lite cap) leaves no mode without it.
                        Kit kit = Kit.buildDefault(Duels.getKitsManager(), args[1]);
                        Duels.getKitsManager().registerKit(kit, true);
                        // The loadout refers to the kit by identifier, so the mode follows
                        // whatever kit is registered under that name.
                        mode.setLoadout(new PremadeKitLoadout(kit.getIdentifier()));
                        modesManager.registerMode(mode, true);
                        Translations.send(sender, Translations.t("successfully-created"));
                    } catch (IllegalStateException ex) {
                        Translations.send(sender, ex.getMessage());
                        PremiumTeasers.send(sender, "unlimited-kits");
                    } catch (Exception ex) {
                        Translations.error(sender, ex);
                    }
                }
                break;

            // Deleting a map requires the map to exist and a confirmation, either the "confirm"
            // word or the menu.
            case "deletemap":
                if (args.length <= 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.delete-map", "%command%", label)[0]);
                    return false;
                } else {
                    com.norsavo.phoenixduels.managers.maps.Map map = arenasManager.getMapOrNull(args[1]);
                    if (map == null) {
                        Translations.send(sender, Translations.t("errors.arena-does-not-exist", "%identifier%", args[1]));
                        return false;
                    }
                    // Without the confirmation word at index 2 nothing is deleted here: players
                    // get a menu whose accept button runs deleteMap later, and the console gets a
                    // message telling it how to confirm.
                    if (!AdminCommandArguments.isConfirmed(args, 2)) {
                        if (sender instanceof Player) {
                            // The lambda captures the map found now, so accepting the menu deletes
                            // that object even if the map list changed in the meantime.
                            openDeleteConfirmation((Player) sender,
                                    Translations.t("editor.maps.delete.confirm", "%map%", map.getIdentifier())[0],
                                    () -> deleteMap(sender, map));
                        } else {
                            Translations.send(sender, Translations.t("admin-commands.confirm.delete-map",
                                    "%command%", label, "%identifier%", map.getIdentifier()));
                        }
                        return false;
                    }
                    deleteMap(sender, map);
                }
                break;

            // Same flow as deletemap, with a mode and deleteMode.
            case "deletemode":
                if (args.length <= 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.delete-mode", "%command%", label)[0]);
                    return false;
                } else {
                    Mode mode = modesManager.getModeOrNull(args[1]);
                    if (mode == null) {
                        Translations.send(sender, Translations.t("errors.mode-does-not-exist", "%identifier%", args[1]));
                        return false;
                    }
                    // Index 2 is the confirmation word; the tab completion offers "confirm" there.
                    if (!AdminCommandArguments.isConfirmed(args, 2)) {
                        if (sender instanceof Player) {
                            openDeleteConfirmation((Player) sender,
                                    Translations.t("admin-commands.confirm.mode-title", "%mode%", mode.getIdentifier())[0],
                                    () -> deleteMode(sender, mode));
                        } else {
                            Translations.send(sender, Translations.t("admin-commands.confirm.delete-mode",
                                    "%command%", label, "%identifier%", mode.getIdentifier()));
                        }
                        return false;
                    }
                    deleteMode(sender, mode);
                }
                break;

            // Teleports a player to one arena instance of a map; the console is refused because
            // there is no one to move.
            case "tparena":
                if (requiresPlayer(sender)) return false;
                if (args.length <= 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.tp-arena", "%command%", label)[0]);
                    return false;
                } else {
                    com.norsavo.phoenixduels.managers.maps.Map map = arenasManager.getMapOrNull(args[1]);
                    if (map == null) {
                        Translations.send(sender, Translations.t("errors.arena-does-not-exist", "%identifier%", args[1]));
                        return false;
                    }
                    // The number of words needed depends on the map: with zero or one arena only
                    // the identifier is needed (2 words), with more the arena number is required
                    // (3 words). For a map with 3 arenas, "tparena castle" has 2 words, 2 <= 2, so
                    // usage is shown.
                    if (args.length <= (map.getArenas().size() <= 1 ? 1 : 2)) {
                        Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.tp-arena", "%command%", label)[0]);
                        return false;
                    }
                    // Single-arena maps always use arena 1 and ignore any extra word.
                    int arenaInstanceNumber = 1;
                    if (map.getArenas().size() > 1) {
                        Integer parsed = AdminCommandArguments.parseInt(args[2]);
                        if (parsed == null) {
                            Translations.send(sender, Translations.t("admin-commands.invalid-number", "%value%", args[2]));
                            return false;
                        }
                        arenaInstanceNumber = parsed;
                    }
                    // Also catches maps with no arenas at all, since the default number 1 is then
                    // greater than the size 0; numbers outside 1..size are refused.
                    if (map.getArenas().isEmpty() || arenaInstanceNumber < 1 || arenaInstanceNumber > map.getArenas().size()) {
                        Translations.send(sender, Translations.t("errors.unknown-arena-instance"));
                        return false;
                    }
                    // User-facing arena numbers start at 1 while the list index starts at 0, so
                    // arena 3 is get(2).
                    VirtualArena instance = map.getArenas().get(arenaInstanceNumber - 1);
                    // The teleport position needs the template's universal region, so a map
                    // without one is refused before any arena object is built.
                    if (map.getTemplate().getUniversalRegion() == null) {
                        Translations.send(sender, Translations.t("errors.no-region-set"));
                        return false;
                    }
                    Player player = (Player) sender;
                    // PhysicalArena combines the map with the chosen instance to give the position
                    // to teleport to; the scheduler performs the teleport.
                    PhysicalArena physicalArena = new PhysicalArena(map, instance);
                    Duels.getScheduler().teleport(player, physicalArena.getPositionReference());
                    Translations.send(player, Translations.t("successfully-teleported"));
                }
                break;

            // All four rating sub-commands share handleRating, which works out the action from
            // args[0].
            case "setrating":
            case "addrating":
            case "removerating":
            case "resetrating":
                handleRating(sender, label, args);
                break;

            // "set" needs a field word; the usage shown when it is missing is the set-elo line.
            case "set":
                if (args.length <= 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.set-elo", "%command%", label)[0]);
                    return false;
                }
                // Lower-cased so "ELO" and "Kills" are accepted; any other field gets
                // unknown-argument.
                switch (args[1].toLowerCase()) {
                    case "elo":
                        handleSetElo(sender, label, args);
                        break;
                    case "kills":
                        handleSetKills(sender, label, args);
                        break;
                    default:
                        Translations.send(sender, Translations.t("unknown-argument"));
                        break;
                }
                break;

            // Resets a player's ratings, streaks, unranked wins and match history; only the player
            // word is needed.
            case "reset":
                if (args.length <= 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.reset-player", "%command%", label)[0]);
                    return false;
                }
                handleResetPlayer(sender, args);
                break;

            // Sets the lobby to where the player stands, centred on the block horizontally.
            case "setlobby":
                if (requiresPlayer(sender)) return false;

                Player player = (Player) sender;
                Location location = player.getLocation();
                // getBlockX floors, so x = 10.7 becomes 10.5 and x = -3.2 becomes -3.5; Y, yaw and
                // pitch stay as they are.
                location.setX(location.getBlockX() + 0.5);
                location.setZ(location.getBlockZ() + 0.5);
                plugin.getStorage().setLobbyLocation(location);
                Translations.send(sender, Translations.t("lobby-set"));
                break;

            // Opens the editor, except for the first call on Lite by a non-Bedrock player, which
            // shows a welcome book instead.
            case "editor":
                if (requiresPlayer(sender)) return false;

                Player editorPlayer = (Player) sender;
                // The welcome book is shown once: the key is stored before the book opens, so the
                // book's start button, which runs the editor command again, then reaches
                // openEditor.
                if (Duels.getEdition() == Edition.LITE
                        && !Bedrock.isBedrock(editorPlayer)
                        && !StringKeyStore.contains("welcome-message")) {
                    StringKeyStore.add("welcome-message");

                    ItemStack book = BookUtil.writtenBook()
                            .author(Translations.t("plans.welcome-book.author")[0])
                            .title(Translations.t("plans.welcome-book.title")[0])
                            .pages(
                                    new BookUtil.PageBuilder()
                                            .add(new TextComponent(ChatColor.DARK_GREEN + Translations.t("plans.welcome-book.thanks")[0]))
                                            .add(new TextComponent(ChatColor.RESET + Translations.t("plans.welcome-book.hope")[0]))
                                            .newLine()
                                            .newLine()
                                            .add(new TextComponent(Translations.t("plans.welcome-book.lite-info")[0]))
                                            .add(BookUtil.TextBuilder.of(Translations.t("plans.welcome-book.purchase")[0])
                                                    .color(ChatColor.DARK_PURPLE)
                                                    .onClick(BookUtil.ClickAction.openUrl("https://store.example/products/arena-plugin"))
                                                    .onHover(BookUtil.HoverAction.showText(Translations.t("plans.welcome-book.purchase-hover")[0]))
                                                    .build())
                                            .add(new TextComponent(Translations.t("plans.welcome-book.additional")[0]))
                                            .newLine()
                                            .newLine()
                                            .add(BookUtil.TextBuilder.of(Translations.t("plans.welcome-book.start")[0])
                                                    .color(ChatColor.DARK_AQUA)
                                                    .style(ChatColor.BOLD)
                                                    .onClick(BookUtil.ClickAction.runCommand("/phoenixduels editor"))
                                                    .onHover(BookUtil.HoverAction.showText(Translations.t("plans.welcome-book.start-hover")[0]))
                                                    .build())
                                            .build()
                            )
                            .build();
                    // The book is opened for the player directly rather than placed in their
                    // inventory.
                    BookUtil.openPlayer(editorPlayer, book);
                } else {
                    // Bedrock players, Lite users who already saw the book and every other edition
                    // go straight to the editor.
                    EditorFacade.openEditor(editorPlayer);
                }
                break;

            case "changelog":
                if (requiresPlayer(sender)) return false;
                // The changelog layout is built with null and opened for the sending player.
                new EditorChangelogLayout(null).open((Player) sender);
                break;

            // Opens the layout editor for one editable menu; the braces scope the locals to this
            // case.
            case "editlayout": {
                if (requiresPlayer(sender)) return false;
                if (args.length <= 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.edit-layout", "%command%", label)[0]);
                    return false;
                }
                Player layoutPlayer = (Player) sender;
                // The name is lower-cased before the lookup, so the match only succeeds for keys
                // stored in lower case in MenuRegistry.
                String menuName = args[1].toLowerCase();
                List<String> options = MenuRegistry.getInstance().getEditableMenuKeys();
                if (!options.contains(menuName)) {
                    // On an unknown name the reply lists every editable menu key, joined with
                    // commas.
                    plugin.getLayoutEditor().message(layoutPlayer, "layout-editor.unknown-menu",
                            "%menu%", args[1], "%menus%", String.join(", ", options));
                    return false;
                }
                // The menu is wrapped in a DuelsMenuTarget and passed to the layout editor, with
                // null as the third argument.
                plugin.getLayoutEditor().open(layoutPlayer, new DuelsMenuTarget(menuName), null);
                break;
            }

            // Undo is keyed by the player's UUID, so a player can only undo their own pending
            // arena creation, and only while it is still pending.
            case "undoarena":
                if (requiresPlayer(sender)) return false;
                Player undoPlayer = (Player) sender;
                if (!arenasManager.hasPendingArenaUndo(undoPlayer.getUniqueId())) {
                    Translations.send(undoPlayer, Translations.t("actions.undo-arena.expired"));
                    return false;
                }
                try {
                    // The success message is sent through the callback, once the undo reports
                    // completion; exceptions thrown while starting the undo are reported to the
                    // player.
                    arenasManager.undoLastArenaCreation(undoPlayer,
                            () -> Translations.send(undoPlayer, Translations.t("actions.undo-arena.success")));
                } catch (Exception ex) {
                    Translations.error(undoPlayer, ex);
                }
                break;

            // Same check-then-undo flow for grid generation, keyed by the player's UUID.
            case "undogrid":
                if (requiresPlayer(sender)) return false;
                Player undoGridPlayer = (Player) sender;
                if (!arenasManager.hasPendingGridUndo(undoGridPlayer.getUniqueId())) {
                    Translations.send(undoGridPlayer, Translations.t("actions.undo-grid.expired"));
                    return false;
                }
                arenasManager.undoLastGridGeneration(undoGridPlayer,
                        () -> Translations.send(undoGridPlayer, Translations.t("actions.undo-grid.success")));
                break;

            // On Premium "link" is answered like an unknown sub-command, together with the help
            // list.
            case "link":
                // Linking is only offered outside Premium.
                if (Duels.isPremium()) {
                    Translations.send(sender, Translations.t("unknown-argument"));
                    sendCommandInfo(sender, label);
                } else {
                    ServerLinks.request(sender);
                }
                break;

            case "reload":
                handleReload(sender, label, args);
                break;

            // Unmatched names are looked up in the extension registry with the argument as typed;
            // the extension gets the sender, label and full argument array.
            default: {
                AdminSubCommandRegistry.AdminSubCommand extra = AdminSubCommandRegistry.get(args[0]);
                if (extra != null) {
                    extra.execute(sender, label, args);
                    break;
                }
                // Neither a built-in nor a registered extension, so the sender gets
                // unknown-argument and the help list.
                Translations.send(sender, Translations.t("unknown-argument"));
                sendCommandInfo(sender, label);
            }
        }
        return false;
    }

    /**
     * Shared by the "confirm" path and the confirmation menu; unregistering errors become a reply
     * instead of an exception.
     */
    private void deleteMap(CommandSender sender, com.norsavo.phoenixduels.managers.maps.Map map) {
        try {
            arenasManager.unregisterMap(map, true);
            Translations.send(sender, Translations.t("successfully-deleted"));
        } catch (Exception ex) {
            Translations.error(sender, ex);
        }
    }

    /**
     * Shared by the "confirm" path and the confirmation menu for modes.
     */
    private void deleteMode(CommandSender sender, Mode mode) {
        try {
            modesManager.unregisterMode(mode, true);
            Translations.send(sender, Translations.t("successfully-deleted"));
        } catch (Exception ex) {
            Translations.error(sender, ex);
        }
    }

    /** The destructive sub-commands keep their command-line confirmation: this is the graphical one. */
    private void openDeleteConfirmation(Player player, String subtitle, Runnable onAccept) {
        // Built from the "confirmation_menu" configuration; accepting runs the action and then
        // closes the inventory, and declining only closes it.
        ConfirmationMenu confirmation = new ConfirmationMenu(
                (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                subtitle, () -> {
                    onAccept.run();
                    player.closeInventory();
                }, player::closeInventory);
        confirmation.open(player);
    }

    /**
     * AdminCommandArguments.reloadPart reads which part to reload from the arguments; a null
     * result means the word was not recognised and only the usage is shown.
     */
    private void handleReload(CommandSender sender, String label, String[] argument) {
        String part = AdminCommandArguments.reloadPart(argument);
        if (part == null) {
            Translations.send(sender, Translations.t("unknown-argument"));
            Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.reload-parts", "%command%", label)[0]);
            return;
        }
        try {
            // Each branch reloads one part and confirms with its own message; the whole switch is
            // wrapped so a failing reload is reported to the sender.
            switch (part) {
                case "menus":
                    MenuRegistry.reload();
                    Translations.send(sender, Translations.t("admin-commands.reload.menus"));
                    break;
                case "translations":
                    Translations.reload();
                    Translations.send(sender, Translations.t("admin-commands.reload.translations"));
                    break;
                case "config":
                    plugin.reloadSettings();
                    Translations.send(sender, Translations.t("admin-commands.reload.config"));
                    break;
                // Modes and kits share the guard against live matches and differ only in which
                // manager reloads.
                case "modes":
                case "kits": {
                    // Refuse while matches are running.
                    int live = plugin.countLiveMatches();
                    // With matches in progress nothing is reloaded; the busy message names the
                    // count and the part, using a key built from the part, e.g.
                    // admin-commands.reload.part-kits.
                    if (live > 0) {
                        Translations.send(sender, Translations.t("admin-commands.reload.busy",
                                "%count%", live, "%part%", Translations.t("admin-commands.reload.part-" + part)[0], "%command%", label));
                        return;
                    }
                    if (part.equals("modes")) {
                        modesManager.reload();
                    } else {
                        Duels.getKitsManager().reload();
                    }
                    // The success key is built from the part name too, e.g.
                    // admin-commands.reload.modes.
                    Translations.send(sender, Translations.t("admin-commands.reload." + part));
                    break;
                }
                case "map": {
                    // "reload map" needs the map identifier as the third word, so two words are
                    // not enough.
                    if (argument.length <= 2) {
                        Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.reload-parts", "%command%", label)[0]);
                        return;
                    }
                    com.norsavo.phoenixduels.managers.maps.Map map = arenasManager.getMapOrNull(argument[2]);
                    if (map == null) {
                        Translations.send(sender, Translations.t("errors.arena-does-not-exist", "%identifier%", argument[2]));
                        return;
                    }
                    // Only this map's matches block the reload, unlike modes and kits, which check
                    // every live match.
                    if (arenasManager.hasLiveMatch(map)) {
                        Translations.send(sender, Translations.t("admin-commands.reload.map-busy", "%identifier%", map.getIdentifier()));
                        return;
                    }
                    arenasManager.reloadMap(map);
                    Translations.send(sender, Translations.t("admin-commands.reload.map", "%identifier%", map.getIdentifier()));
                    break;
                }
                // Any other part reloadPart accepts reloads the whole plugin.
                default:
                    plugin.reload();
                    Translations.send(sender, Translations.t("plugin-reloaded"));
                    break;
            }
        } catch (Exception ex) {
            Translations.error(sender, ex);
        }
    }

    /**
     * Rating command layout: <sub> <player> <mode> [value], where the value is left out for the
     * reset action.
     */
    private void handleRating(CommandSender sender, String label, String[] args) {
        // The action comes from the sub-command word; every caller reaches here through one of the
        // four rating cases.
        AdminCommandArguments.RatingAction action = AdminCommandArguments.ratingAction(args[0]);

        String usageKey;
        String successKey;
        // Each action picks its usage line and success message; RESET is handled by the default
        // branch.
        switch (action) {
            case SET:
                usageKey = "commands.set-rating";
                successKey = "successfully-set";
                break;
            case ADD:
                usageKey = "commands.add-rating";
                successKey = "successfully-added";
                break;
            case REMOVE:
                usageKey = "commands.remove-rating";
                successKey = "successfully-removed";
                break;
            default:
                usageKey = "commands.reset-rating";
                successKey = "successfully-reset";
        }

        // The number of words needed depends on the action, so reset can do without the value that
        // the others require.
        if (args.length < AdminCommandArguments.requiredArguments(action)) {
            Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t(usageKey, "%command%", label)[0]);
            return;
        }

        // The mode is checked before the player is resolved, so a bad mode is reported without any
        // lookup.
        Mode mode = modesManager.getModeOrNull(args[2]);
        if (mode == null) {
            Translations.send(sender, Translations.t("errors.mode-does-not-exist", "%identifier%", args[2]));
            return;
        }

        // Reset keeps amount 0 and never reads args[3]; the other actions refuse a value that is
        // not a number.
        int rating = 0;
        if (action != AdminCommandArguments.RatingAction.RESET) {
            Integer parsed = AdminCommandArguments.parseInt(args[3]);
            if (parsed == null) {
                Translations.send(sender, Translations.t("admin-commands.invalid-number", "%value%", args[3]));
                return;
            }
            rating = parsed;
        }

        // Copies into effectively final locals so the lambda below can capture them.
        String modeId = mode.getIdentifier();
        int amount = rating;
        // The edit runs later on the player's scheduler: it reads the current score with the
        // default rating as fallback and stores what nextRating derives from the action, the
        // current score, the amount and the default.
        editPlayerData(sender, args[1], data -> {
            int defaultRating = getDefaultRating();
            int current = data.getRankingScore(modeId, defaultRating);
            data.setRankingScore(modeId, AdminCommandArguments.nextRating(action, current, amount, defaultRating));
        }, successKey, null);
    }

    /**
     * Layout: set elo <player> <mode> <score>, so five words are needed and the player is args[2].
     */
    private void handleSetElo(CommandSender sender, String label, String[] args) {
        if (args.length <= 4) {
            Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.set-elo", "%command%", label)[0]);
            return;
        }
        // The mode and score are both validated before any player lookup starts.
        Mode mode = modesManager.getModeOrNull(args[3]);
        if (mode == null) {
            Translations.send(sender, Translations.t("errors.mode-does-not-exist", "%identifier%", args[3]));
            return;
        }
        Integer score = AdminCommandArguments.parseInt(args[4]);
        if (score == null) {
            Translations.send(sender, Translations.t("admin-commands.invalid-number", "%value%", args[4]));
            return;
        }

        String modeId = mode.getIdentifier();
        // Overwrites the score for that mode outright, with no relation to the current value.
        editPlayerData(sender, args[2], data -> data.setRankingScore(modeId, score), "successfully-set", null);
    }

    /**
     * Layout: set kills <player> <amount>, so four words are needed.
     */
    private void handleSetKills(CommandSender sender, String label, String[] args) {
        if (args.length <= 3) {
            Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.set-kills", "%command%", label)[0]);
            return;
        }
        Integer parsedKills = AdminCommandArguments.parseInt(args[3]);
        if (parsedKills == null) {
            Translations.send(sender, Translations.t("admin-commands.invalid-number", "%value%", args[3]));
            return;
        }
        int targetKills = parsedKills;
        String input = args[2];
        // The player is resolved asynchronously; a failed or empty lookup ends with the not-found
        // reply.
        PlayerTargets.resolve(input).whenComplete((target, failure) -> {
            if (failure != null || target == null) {
                replyNotFound(sender, input, failure);
                return;
            }
            UUID uniqueId = target.getUniqueId();
            String playerName = target.getName();

            // Store the delta between the recorded total and the requested value as an
            // adjustment record, so the total matches from now on.
            Utilities.getAsyncService().execute(() -> {
                // The total is computed from the stored history records on the async service, not
                // from cached stats.
                DatabaseRepository<HistoryRecordDatabaseModel> repository = Duels.getPlayersManager().getHistoryRepository();
                int currentTotal = 0;
                // Sums the kills of every history record for this UUID, earlier adjustment records
                // included.
                for (HistoryRecordDatabaseModel record : repository.fetchAllNowBy("uniqueId", uniqueId.toString())) {
                    currentTotal += record.getKills();
                }

                // Only the difference is written: a total of 12 with a target of 20 stores +8, a
                // target of 5 stores -7, and a target equal to the total writes nothing.
                int delta = targetKills - currentTotal;
                // Starting from a completed future lets the zero-delta case share the
                // refresh-and-reply path below.
                CompletableFuture<Boolean> write = CompletableFuture.completedFuture(true);
                if (delta != 0) {
                    // The adjustment record is tagged "manual-adjustment" and filed under the
                    // unranked match type with the current time as its timestamp.
                    HistoryRecordDatabaseModel adjustment = new HistoryRecordDatabaseModel(
                            -1,
                            uniqueId.toString(),
                            playerName,
                            "manual-adjustment",
                            "manual-adjustment",
                            PlayerStats.MatchType.UNRANKED.name().toLowerCase(),
                            delta,
                            0,
                            0,
                            System.currentTimeMillis()
                    );
                    write = repository.insertLater(adjustment);
                }
                // Runs on the async service once the insert finishes; on failure the error is
                // logged and the sender gets no reply.
                write.whenCompleteAsync((ok, writeFailure) -> {
                    if (writeFailure != null) {
                        Duels.getLogger().error("Could not store the kills adjustment for " + playerName, writeFailure);
                        return;
                    }
                    // Stats are re-read only after the write completes, so they include the new
                    // adjustment record.
                    refreshCachedStats(uniqueId);
                    reply(sender, () -> Translations.send(sender, Translations.t("successfully-set")));
                }, Utilities.getAsyncService());
            });
        });
    }

    /**
     * Resets the rating of every mode currently registered to the default, every streak for every
     * match type and the unranked wins; ratings of modes no longer registered are not touched.
     */
    private void handleResetPlayer(CommandSender sender, String[] args) {
        editPlayerData(sender, args[1], data -> {
            int defaultRating = getDefaultRating();
            for (Mode mode : modesManager.getModes()) {
                data.setRankingScore(mode.getIdentifier(), defaultRating);
            }
            for (PlayerStats.MatchType type : PlayerStats.MatchType.values()) {
                data.getPlayerHolder().setKillStreak(type, 0);
                data.getPlayerHolder().setDeathStreak(type, 0);
                data.getPlayerHolder().setWinStreak(type, 0);
                data.getPlayerHolder().setLostStreak(type, 0);
            }
            // successKey is null, so editPlayerData sends no message; the reply comes from the
            // afterSave callback once the history is cleared.
            data.setUnrankedWins(0);
        }, null, target -> {
            // Besides the player data above, clear the match history.
            Utilities.getAsyncService().execute(() -> {
                // Deleting every history record for the UUID also removes manual kill adjustments,
                // so the kill total starts from zero.
                Duels.getPlayersManager().getHistoryRepository()
                        .deleteBy("uniqueId", target.getUniqueId().toString());
                // Refreshing after the delete makes the cached stats reflect the empty history
                // before the sender is told it worked.
                refreshCachedStats(target.getUniqueId());
                reply(sender, () -> Translations.send(sender, Translations.t("successfully-reset")));
            });
        });
    }

    /**
     * Resolves the input, loads the player's data, applies the change on the player's
     * scheduler, saves it and confirms.
     */
    private void editPlayerData(CommandSender sender, String input, Consumer<PlayerData> edit,
                                String successKey, Consumer<PlayerTargets.Target> afterSave) {
        // Three asynchronous steps in order: resolve the player, load their data, then edit and
        // save on the player's scheduler.
        PlayerTargets.resolve(input).whenComplete((target, failure) -> {
            // A lookup failure is logged; both a failure and an unknown player end with the
            // not-found reply.
            if (failure != null || target == null) {
                replyNotFound(sender, input, failure);
                return;
            }
            // Data is loaded by UUID, so offline players can be edited too.
            Duels.getPlayersManager().fetchPlayerDataAsync(target.getUniqueId()).whenComplete((data, playerFailure) -> {
                // A null result without an exception is not logged; the sender only gets
                // data-not-available.
                if (playerFailure != null || data == null) {
                    if (playerFailure != null) {
                        Duels.getLogger().error("Could not load the data of " + target.getUniqueId(), playerFailure);
                    }
                    reply(sender, () -> Translations.send(sender, Translations.t("data-not-available")));
                    return;
                }
                // The edit, save and event happen together on one scheduler thread, after the data
                // has loaded.
                runForTarget(target, () -> {
                    GlobalRatingCalculator globalRatingCalculator = new GlobalRatingCalculator(Duels.getModesManager());
                    // The global score is computed before and after the edit so the event carries
                    // both values; an edit that changes no ranking score still fires the event
                    // with equal scores.
                    int oldGlobalScore = globalRatingCalculator.calculate(data.getRankingScores());
                    edit.accept(data);
                    int newGlobalScore = globalRatingCalculator.calculate(data.getRankingScores());
                    new PlayerGlobalEloChangeEvent(target.getOfflinePlayer(), oldGlobalScore, newGlobalScore).callEvent();

                    // Saved before the cache entry is dropped, so an offline player's change is
                    // stored first.
                    Duels.getPlayersManager().savePlayerData(data);
                    releaseIfOffline(target.getUniqueId());
                    // Callers such as handleResetPlayer pass null to send their own reply after
                    // extra work.
                    if (successKey != null) {
                        reply(sender, () -> Translations.send(sender, Translations.t(successKey)));
                    }
                    // afterSave runs on the same scheduler thread, after the save and the success
                    // reply.
                    if (afterSave != null) {
                        afterSave.accept(target);
                    }
                });
            });
        });
    }

    /**
     * Logs the lookup failure, if any, and tells the sender the player was not found.
     */
    private void replyNotFound(CommandSender sender, String input, Throwable failure) {
        // Only a real exception is logged; an unknown player produces the reply alone.
        if (failure != null) {
            Duels.getLogger().error("Could not look up the player " + input, failure);
        }
        reply(sender, () -> Translations.send(sender, Translations.t("admin-commands.player-not-found", "%name%", input)));
    }

    /**
     * Runs the change on the scheduler that owns the player when they are online, and
     * on the global scheduler when they are not.
     */
    private static void runForTarget(PlayerTargets.Target target, Runnable work) {
        // getOnline is null for offline players, who have no player scheduler, so their work runs
        // on the global one.
        Player player = target.getOnline();
        if (player != null) {
            Duels.getScheduler().runSync(player, work);
        } else {
            Duels.getScheduler().runSync(work);
        }
    }

    /**
     * Drops the cached data of a player who is not online.
     */
    private static void releaseIfOffline(UUID uniqueId) {
        // Bukkit.getPlayer(UUID) returns null when the player is not online, and only then is the
        // cached data disposed.
        if (Bukkit.getPlayer(uniqueId) == null) {
            Duels.getPlayersManager().disposeCachedPlayerData(uniqueId);
        }
    }

    /** Replies to a player on their scheduler, to the console on the global one. */
    private static void reply(CommandSender sender, Runnable message) {
        // Messages to a player run on that player's scheduler and console messages on the global
        // one, since these replies are sent from asynchronous callbacks.
        if (sender instanceof Player) {
            Duels.getScheduler().runSync((Player) sender, message);
        } else {
            Duels.getScheduler().runSync(message);
        }
    }

    /**
     * Re-reads the player's cached stats straight from the database.
     */
    private void refreshCachedStats(UUID uniqueId) {
        // Re-reads the stats of every match type; a SQL failure for one type is printed and the
        // loop continues with the next.
        StatsManager statsManager = Duels.getStatsManager();
        for (PlayerStats.MatchType type : PlayerStats.MatchType.values()) {
            PlayerStats stats = statsManager.getPlayerStats(uniqueId, type);
            try {
                statsManager.updateStatsNow(stats);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the help from the usage lines the sender may use; an empty list means the sender
     * holds no admin permission at all.
     */
    private void sendCommandInfo(CommandSender sender, String label) {
        List<String> commands = new ArrayList<>();
        addUsage(commands, sender, label, "createMap", "commands.create-map");
        addUsage(commands, sender, label, "deleteMap", "commands.delete-map");
        addUsage(commands, sender, label, "createMode", "commands.create-mode");
        addUsage(commands, sender, label, "deleteMode", "commands.delete-mode");
        addUsage(commands, sender, label, "tpArena", "commands.tp-arena");
        addUsage(commands, sender, label, "setRating", "commands.set-rating");
        addUsage(commands, sender, label, "addRating", "commands.add-rating");
        addUsage(commands, sender, label, "removeRating", "commands.remove-rating");
        addUsage(commands, sender, label, "resetRating", "commands.reset-rating");
        // "set" has two usage lines, ELO and kills, both gated by the same permission.
        addUsage(commands, sender, label, "set", "commands.set-elo");
        addUsage(commands, sender, label, "set", "commands.set-kills");
        addUsage(commands, sender, label, "reset", "commands.reset-player");
        addUsage(commands, sender, label, "setLobby", "commands.set-lobby");
        addUsage(commands, sender, label, "editor", "commands.editor");
        addUsage(commands, sender, label, "editLayout", "commands.edit-layout");
        addUsage(commands, sender, label, "changelog", "commands.changelog");
        // Only list extension sub-commands that are registered.
        for (Map.Entry<String, String> entry : REGISTERED_USAGE.entrySet()) {
            // Each extension from REGISTERED_USAGE is shown only while it is registered, in the
            // map's order.
            if (AdminSubCommandRegistry.get(entry.getKey()) != null) {
                addUsage(commands, sender, label, entry.getKey(), entry.getValue());
            }
        }
        // Other registered extensions supply their own usage key and are listed after those; names
        // already in REGISTERED_USAGE are skipped so no line appears twice.
        for (String name : AdminSubCommandRegistry.getRegisteredNames()) {
            String key = AdminSubCommandRegistry.getUsageKey(name);
            if (key != null && !REGISTERED_USAGE.containsKey(name)) {
                addUsage(commands, sender, label, name, key);
            }
        }
        // "link" is left out of the help on Premium, matching its refusal in onCommand.
        if (!Duels.isPremium()) {
            addUsage(commands, sender, label, "link", "commands.link");
        }
        addUsage(commands, sender, label, "doctor", "commands.doctor");
        addUsage(commands, sender, label, "reload", "commands.reload-parts");

        // Computed before the forms line is added, so it only reflects admin usages.
        boolean isAdmin = !commands.isEmpty();
        // When opting out is allowed, the forms line goes to admins and to Bedrock players, who
        // can use "forms" without any permission.
        if (Bedrock.canOptOut() && (isAdmin || sender instanceof Player && Bedrock.isBedrock((Player) sender))) {
            commands.add(Translations.t("commands.forms", "%command%", label)[0]);
        }

        // A sender with no admin usages and no forms line is told the command is not allowed
        // instead of getting an empty list.
        if (commands.isEmpty()) {
            Translations.send(sender, Translations.t("command-not-allowed"));
            return;
        }
        // All collected lines are passed as one list placeholder to the info translation.
        Translations.send(sender, Translations.t("commands.info", "%commands%", commands));
    }

    /**
     * Adds the first line of the translated usage, with %command% replaced by the label the sender
     * typed, only when the sender has the permission for that sub-command.
     */
    private static void addUsage(List<String> commands, CommandSender sender, String label, String subCommand, String key) {
        if (AdminPermissions.has(sender, subCommand)) {
            commands.add(Translations.t(key, "%command%", label)[0]);
        }
    }

    /**
     * Switches a Bedrock player between forms and chest menus; console senders and Java players
     * get a refusal.
     */
    private void toggleForms(CommandSender sender) {
        if (requiresPlayer(sender)) return;
        Player player = (Player) sender;
        if (!Bedrock.canOptOut()) {
            Translations.send(player, Translations.t("bedrock.opt-out.not-allowed"));
            return;
        }
        if (!Bedrock.isBedrock(player)) {
            Translations.send(player, Translations.t("bedrock.opt-out.not-bedrock"));
            return;
        }
        // Flips the current choice: a player not yet opted out becomes opted out, and the message
        // names the menu style now in use.
        boolean off = !Bedrock.isOptedOut(player);
        Bedrock.setOptedOut(player, off);
        Translations.send(player, Translations.t(off ? "bedrock.opt-out.to-chest" : "bedrock.opt-out.to-forms"));
    }

    /**
     * Returns true when the caller must stop, having already told the sender that only in-game
     * players can run it.
     */
    private boolean requiresPlayer(CommandSender sender) {
        boolean out = !(sender instanceof Player);
        if (out) Translations.send(sender, Translations.t("only-ingame-players"));
        return out;
    }

    /** Runs the health check and answers on the sender's scheduler. */
    private void runDoctor(CommandSender sender, boolean toFile) {
        // The running message goes out at once; the result comes later, once the health check
        // completes.
        Translations.send(sender, Translations.t("doctor.running"));
        // The report file is written on whatever thread completes the health check, before the
        // reply is handed to a scheduler.
        Doctor.run(plugin).whenComplete((doctor, failure) -> {
            File written = null;
            Throwable writeFailure = null;
            // A file is only attempted when the check succeeded and "file" was asked for; a write
            // error is kept to be shown in the reply instead of being thrown.
            if (failure == null && toFile) {
                try {
                    written = doctor.writeFile();
                } catch (Exception e) {
                    writeFailure = e;
                }
            }
            // Copies into final locals so the reply lambda can capture them.
            final File file = written;
            final Throwable fileFailure = writeFailure;

            Runnable reply = () -> {
                // A failed check sends its message, logs the error and skips the rendered report.
                if (failure != null) {
                    Translations.send(sender, Translations.t("error-processing", "%message%", String.valueOf(failure.getMessage())));
                    Duels.getLogger().error("The health check failed", failure);
                    return;
                }
                // The rendered report lines are sent together as one message.
                Translations.send(sender, doctor.render().toArray(new String[0]));
                if (file != null) {
                    // The saved path is shown relative to the plugin folder, as folder name and
                    // file name.
                    Translations.send(sender, Translations.t("doctor.file-saved", "%path%",
                            plugin.getDataFolder().getName() + "/" + file.getName()));
                } else if (fileFailure != null) {
                    Translations.send(sender, Translations.t("doctor.file-failed", "%error%", String.valueOf(fileFailure.getMessage())));
                } else {
                    // No file was asked for, so the sender gets the hint about the file option.
                    Translations.send(sender, Translations.t("doctor.file-hint"));
                }
            };

            // The reply runs on the sending player's scheduler, or on the global one for the
            // console.
            if (sender instanceof Player) {
                Duels.getScheduler().execute((Player) sender, reply);
            } else {
                Duels.getScheduler().execute(reply);
            }
        });
    }

    /**
     * Tells the sender when they lack the permission for the sub-command.
     */
    private boolean requiresAdmin(CommandSender sender, String subCommand) {
        // Returns true when the caller must stop, having told the sender the command is not
        // allowed.
        boolean out = !AdminPermissions.has(sender, subCommand);
        if (out) Translations.send(sender, Translations.t("command-not-allowed"));
        return out;
    }
}
