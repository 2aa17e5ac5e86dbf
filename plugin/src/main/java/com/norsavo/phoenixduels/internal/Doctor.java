/*
 * Builds a health report for the server, one coloured line per check, and renders it for chat or a
 * file. Only run creates a Doctor: it schedules check on the main thread, and check fills lines
 * and counts problems in one pass. A Doctor must come from run before render or writeFile is
 * called, since nothing else fills lines. render wraps the lines in a translated title and a
 * summary chosen by the problem count, and writeFile saves that rendered text without colours.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.facades.MapValidator;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;

/**
 * The self-check of /phoenixduels doctor: versions, edition and limited mode, database, hooks,
 * loaded content, maps that would not run a match, and worlds where duels are off. Each line is
 * marked as fine or as a problem.
 */
public class Doctor {

    /**
     * The prefixes keep & codes, which become colours only in render; OK and PROBLEM come from
     * line, while INFO lines never count as a problem.
     */
    private static final String OK = "&a✔ &7";
    private static final String PROBLEM = "&c✖ &7";
    private static final String INFO = "&8• &7";

    private final PhoenixDuels plugin;
    private final List<String> lines = new ArrayList<>();
    /**
     * The number of lines recorded with fine false; render shows the healthy summary only when it
     * is zero.
     */
    private int problems;

    private Doctor(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs the checks on the main thread; the future completes there.
     */
    public static CompletableFuture<Doctor> run(PhoenixDuels plugin) {
        CompletableFuture<Doctor> future = new CompletableFuture<>();
        Duels.getScheduler().runSync(() -> {
            // Catching Throwable means the future completes even when a check fails, so a caller
            // waiting on it is not left hanging.
            try {
                future.complete(new Doctor(plugin).check());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    private Doctor check() {
        info("Version", plugin.getCurrentVersion() + " (" + plugin.getEdition() + ")");
        info("Server", Bukkit.getVersion() + ", Java " + System.getProperty("java.version"));
        line(!plugin.isSafeMode(), "Mode", plugin.isSafeMode() ? "limited: the license is not valid" : "full");
        // The configured database type is shown either way, but the line counts as a problem when
        // no provider was created.
        line(Duels.getDatabaseProvider() != null, "Database", Duels.getConfiguration().getDatabase().getType());
        line(plugin.isWorldEditInstalled(), "WorldEdit", plugin.isWorldEditInstalled() ? "found" : "missing: arenas cannot be copied with it");
        info("Vault", Duels.isHookEnabled(VaultHookProvider.class) ? "found" : "missing: money wagers are off");
        info("PlaceholderAPI", Duels.isHookEnabled(PlaceholderHookProvider.class) ? "found" : "missing");
        line(Duels.getModesManager().countModes() > 0, "Modes", String.valueOf(Duels.getModesManager().countModes()));
        info("Kits", String.valueOf(Duels.getKitsManager().countKits()));
        line(Duels.getMapsManager().countMaps() > 0, "Maps", String.valueOf(Duels.getMapsManager().countMaps()));
        // A valid map adds no line, and each invalid one adds one problem line with its error
        // count. The Lite edition leaves out the hint to the validate command.
        for (Map map : Duels.getMapsManager().getMaps()) {
            MapValidator.Report report = MapValidator.validate(map, MapValidator.live());
            if (!report.isValid())
                line(false, "Map " + map.getIdentifier(), report.count(MapValidator.Severity.ERROR) + " error(s)"
                        + (plugin.getEdition() == Edition.LITE ? "" : ", see /phoenixduels validate"));
        }
        List<String> disabled = new ArrayList<>();
        // Only disabled worlds are collected; an empty list is shown as "none".
        for (World world : Bukkit.getWorlds())
            if (Duels.getConfiguration().isWorldDisabled(world)) disabled.add(world.getName());
        info("Disabled worlds", disabled.isEmpty() ? "none" : String.join(", ", disabled));
        info("Running matches", String.valueOf(Duels.getMatchsManager().getMatchs().size()));
        info("Queued", String.valueOf(Duels.getMatchsManager().getInQueue().size()));
        return this;
    }

    private void info(String label, String value) {
        lines.add(INFO + label + ": &f" + value);
    }

    private void line(boolean fine, String label, String value) {
        if (!fine) problems++;
        lines.add((fine ? OK : PROBLEM) + label + ": &f" + value);
    }

    public List<String> render() {
        List<String> rendered = new ArrayList<>();
        // Translations.t gives an array of lines, and only the first is used here and in the
        // summary.
        rendered.add(Translations.t("doctor.title")[0]);
        for (String line : lines) rendered.add(ChatColor.translateAlternateColorCodes('&', line));
        // With problems at 2, the summary is doctor.problems with %count% set to 2; at 0 it is
        // doctor.healthy.
        rendered.add(Translations.t(problems == 0 ? "doctor.healthy" : "doctor.problems", "%count%", problems)[0]);
        return rendered;
    }

    /**
     * Writes the report without colours to doctor-<time>.txt in the data folder.
     */
    public File writeFile() throws Exception {
        // The name has the time to the second, so two reports in the same second share a file, and
        // Files.write with no options replaces its content.
        File file = new File(plugin.getDataFolder(), "doctor-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".txt");
        List<String> plain = new ArrayList<>();
        // Going through render puts the title and summary in the file too; stripColor removes the
        // colours render has just applied.
        for (String line : render()) plain.add(ChatColor.stripColor(line));
        Files.write(file.toPath(), plain, StandardCharsets.UTF_8);
        return file;
    }
}
