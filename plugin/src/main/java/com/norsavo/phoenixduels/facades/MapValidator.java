/*
 * Builds a report of errors and warnings for a map by checking its template regions and spawn
 * points, its arenas' worlds, its allowed modes and whether its reset source is available. Runtime
 * lookups go through an Environment, so validate itself only reads the map, and live() supplies
 * the Environment backed by the running plugin. validate fills one Report in a fixed order:
 * template, arenas, modes, then regeneration. send and sendSummary turn reports into translated
 * chat lines, and a map counts as valid whenever it has no ERROR issue, whatever its warnings.
 */
package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;
import com.norsavo.phoenixduels.managers.modes.Mode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

/**
 * Checks how completely a {@link Map} is set up. Runtime-only facts (loaded
 * worlds, mode registry, blob existence) arrive through {@link Environment}.
 */
public final class MapValidator {

    /**
     * Prefix joined to each Issue key in send to find the issue's translation, so keys are stored
     * as suffixes such as "no-arenas".
     */
    private static final String ISSUES = "map-validation.issues.";

    /**
     * Team slots below this index must have spawns and yield an error when empty; later slots only
     * warn, and only when a multi-team mode is allowed.
     */
    private static final int REQUIRED_TEAMS = 2;

    public enum Severity { ERROR, WARNING; }

    /** How the reset of a map is satisfied right now. */
    public enum RegenSource { NOT_REQUIRED, READY, MISSING, WORLDEDIT_MISSING; }

    /** Runtime facts a standalone extraction cannot see. */
    public interface Environment {

        boolean modeExists(String modeIdentifier);

        boolean modeAllows(String modeIdentifier, PlayerMode playerMode);

        boolean worldExists(String worldName);

        /**
         * Tells whether the map needs a reset source and whether that source is present; validate
         * turns MISSING and WORLDEDIT_MISSING into errors and ignores the other two values.
         */
        RegenSource regenSource(Map map);
    }

    @Getter
    public static final class Issue {

        private final Severity severity;

        /** Resolvable against {@code map-validation.issues.*} of the locale. */
        private final String key;

        /**
         * Alternating placeholder and value, e.g. "%team%", "#1", handed as given to
         * Translations.t in send.
         */
        private final Object[] replacements;

        Issue(Severity severity, String key, Object... replacements) {
            this.severity = severity;
            this.key = key;
            this.replacements = replacements;
        }
    }

    @Getter
    public static final class Report {

        private final String mapId;

        /**
         * Kept in the order validate reported them, which is also the order send prints them.
         */
        private final List<Issue> issues = new ArrayList<>();

        Report(String mapId) {
            this.mapId = mapId;
        }

        void error(String key, Object... replacements) {
            issues.add(new Issue(Severity.ERROR, key, replacements));
        }

        void warning(String key, Object... replacements) {
            issues.add(new Issue(Severity.WARNING, key, replacements));
        }

        public int count(Severity severity) {
            int amount = 0;
            for (Issue issue : issues) {
                if (issue.getSeverity() == severity)
                    amount++;
            }
            return amount;
        }

        /**
         * Warnings never affect validity; a report with only warnings is valid.
         */
        public boolean isValid() {
            return count(Severity.ERROR) == 0;
        }

        /** Whether an issue with the given key was reported. */
        public boolean hasIssue(String key) {
            for (Issue issue : issues) {
                // Exact, case-sensitive match on the stored suffix, e.g. "no-arenas", not on the
                // prefixed translation path.
                if (issue.getKey().equals(key))
                    return true;
            }
            return false;
        }
    }

    private MapValidator() {}

    public static Report validate(Map map, Environment environment) {
        Report report = new Report(map.getIdentifier());

        MapTemplate template = map.getTemplate();
        // A null mode list is treated as empty, so validateAllowedModes warns "no-allowed-modes"
        // and every anyAllows check returns false.
        List<String> allowedModes = map.getAllowedModeIds() == null ? Collections.emptyList() : map.getAllowedModeIds();

        // A missing template skips only the template checks; the arena, mode and regeneration
        // checks below still run.
        if (template == null) {
            report.error("template-missing");
        } else {
            validateTemplate(map, template, allowedModes, environment, report);
        }

        validateArenas(map, environment, report);
        validateAllowedModes(allowedModes, environment, report);

        // NOT_REQUIRED and READY add no issue.
        RegenSource regenSource = environment.regenSource(map);
        if (regenSource == RegenSource.MISSING) {
            report.error("regen-source-missing", "%engine%", String.valueOf(map.getRegenEngine()));
        } else if (regenSource == RegenSource.WORLDEDIT_MISSING) {
            report.error("worldedit-missing");
        }

        return report;
    }

    private static void validateTemplate(Map map, MapTemplate template, List<String> allowedModes, Environment environment, Report report) {
        TemplateRegion universal = template.getUniversalRegion();
        // Computed once; when false, every spawn and spectator containment check below is skipped,
        // because contains reads the region's bounds without checking them.
        boolean regionValid = isValid(universal);

        if (universal == null) {
            report.error("universal-region-missing");
        } else if (!regionValid) {
            report.error("universal-region-invalid");
        } else {
            TemplateRegion battle = template.getBattleRegion();
            // Reached only with a valid universal region; a battle region that is invalid or has
            // either corner outside it is a warning, not an error.
            if (battle != null && (!isValid(battle) || !contains(universal, battle))) {
                report.warning("battle-region-outside");
            }
        }

        List<MapTemplate.TemplateTeam> teams = template.getTeams();
        // True when any existing allowed mode permits PARTY_MULTI_TEAM_FIGHT; it decides whether
        // empty teams beyond the first two are reported at all.
        boolean multiTeam = anyAllows(allowedModes, environment, PlayerMode.PARTY_MULTI_TEAM_FIGHT);

        // Runs over at least two slots so missing required teams are reported even when the list
        // is short; e.g. one team gives indices 0 and 1, and index 1 gets a null team and a
        // "team-spawns-missing" error.
        for (int index = 0; index < Math.max(teams.size(), REQUIRED_TEAMS); index++) {
            MapTemplate.TemplateTeam team = index < teams.size() ? teams.get(index) : null;
            String teamName = teamName(map, index);

            List<MapTemplate.DirectionalVector> positions = team == null || team.getPositions() == null
                    ? Collections.emptyList() : team.getPositions();

            if (positions.isEmpty()) {
                if (index < REQUIRED_TEAMS) {
                    report.error("team-spawns-missing", "%team%", teamName);
                } else if (multiTeam) {
                    report.warning("team-spawns-missing-multi", "%team%", teamName);
                }
                continue;
            }

            // The invalid or missing region was already reported, and its bounds cannot be tested
            // against.
            if (!regionValid)
                continue;

            for (int position = 0; position < positions.size(); position++) {
                if (!contains(universal, positions.get(position))
                        ) {
                    // Position is reported one-based, so the first spawn is position 1.
                    report.error("team-spawn-outside", "%team%", teamName, "%position%", position + 1);
                }
            }
        }

        List<MapTemplate.DirectionalVector> ffaPositions = template.getFreeForAllPositions() == null
                ? Collections.emptyList() : template.getFreeForAllPositions();

        // Having no FFA spawns is only a warning, and only when some allowed mode permits
        // PARTY_FFA or FFA_QUEUE.
        if (ffaPositions.isEmpty()) {
            if (anyAllows(allowedModes, environment, PlayerMode.PARTY_FFA)
                    || anyAllows(allowedModes, environment, PlayerMode.FFA_QUEUE)) {
                report.warning("ffa-spawns-missing");
            }
        } else if (regionValid) {
            for (int position = 0; position < ffaPositions.size(); position++) {
                if (!contains(universal, ffaPositions.get(position))
                        ) {
                    report.error("ffa-spawn-outside", "%position%", position + 1);
                }
            }
        }

        MapTemplate.DirectionalVector spectator = template.getSpectatorLocation();
        // The spectator location is optional; a null one is not reported.
        if (spectator != null && regionValid && !contains(universal, spectator)
                ) {
            report.error("spectator-outside");
        }
    }

    private static void validateArenas(Map map, Environment environment, Report report) {
        List<VirtualArena> arenas = map.getArenas();

        // Without arenas the per-arena world check has nothing to run on, so only this error is
        // added.
        if (arenas == null || arenas.isEmpty()) {
            report.error("no-arenas");
            return;
        }

        for (int index = 0; index < arenas.size(); index++) {
            ArenaLocation reference = arenas.get(index).getReference();
            // Arenas without a reference are skipped without any issue.
            if (reference == null)
                continue;

            // Arena numbers are one-based; an unloaded world is a warning rather than an error.
            if (!environment.worldExists(reference.getWorldName()))
                report.warning("arena-world-missing", "%arena%", index + 1, "%world%", reference.getWorldName());
        }
    }

    private static void validateAllowedModes(List<String> allowedModes, Environment environment, Report report) {
        if (allowedModes.isEmpty()) {
            report.warning("no-allowed-modes");
            return;
        }

        // Each unknown identifier warns on its own, so a duplicated unknown identifier warns once
        // per occurrence.
        for (String modeId : allowedModes) {
            if (!environment.modeExists(modeId))
                report.warning("allowed-mode-missing", "%mode%", modeId);
        }
    }

    private static boolean anyAllows(Collection<String> modeIds, Environment environment, PlayerMode playerMode) {
        for (String modeId : modeIds) {
            // Existence is checked first, so unknown identifiers never count as allowing a player
            // mode.
            if (environment.modeExists(modeId) && environment.modeAllows(modeId, playerMode))
                return true;
        }
        return false;
    }

    /** Name of the team's colour, or its one-based number when it has none. */
    private static String teamName(Map map, int index) {
        List<TeamColor> colors = map.getTeamColors();
        // Falls back to the number when the colour list is null, too short or holds null at that
        // index; e.g. index 2 with two colours gives "#3".
        if (colors != null && index < colors.size() && colors.get(index) != null)
            return colors.get(index).getName();
        return "#" + (index + 1);
    }

    static boolean isValid(TemplateRegion region) {
        if (region == null || region.getMinimumPosition() == null || region.getMaximumPosition() == null)
            return false;

        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();
        // Equal minimum and maximum on an axis pass, so a single-block region is valid.
        return min.getX() <= max.getX() && min.getY() <= max.getY() && min.getZ() <= max.getZ();
    }

    /**
     * A coordinate lies inside the region when it falls within the blocks
     * spanned from {@code floor(min)} up to and including {@code floor(max)}.
     */
    static boolean contains(TemplateRegion region, MapTemplate.DirectionalVector position) {
        return contains(region, position.getX(), position.getY(), position.getZ());
    }

    static boolean contains(TemplateRegion region, double x, double y, double z) {
        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();

        // Bounds are floored to whole blocks and the upper edge is exclusive one block past the
        // floored maximum; e.g. min x 10.7 and max x 12.2 accept 10 ≤ x < 13, so 12.9 is inside
        // and 13.0 is not.
        return x >= Math.floor(min.getX()) && x < Math.floor(max.getX()) + 1
                && y >= Math.floor(min.getY()) && y < Math.floor(max.getY()) + 1
                && z >= Math.floor(min.getZ()) && z < Math.floor(max.getZ()) + 1;
    }

    private static boolean contains(TemplateRegion outer, TemplateRegion inner) {
        Vector min = inner.getMinimumPosition();
        Vector max = inner.getMaximumPosition();
        // Only the two corners of inner are tested; since each axis is checked separately, both
        // corners inside means every point between them is inside too.
        return contains(outer, min.getX(), min.getY(), min.getZ())
                && contains(outer, max.getX(), max.getY(), max.getZ());
    }

    /**
     * Each call queries the plugin's managers and the Bukkit server at that moment; nothing is
     * cached.
     */
    public static Environment live() {
        return new Environment() {

            @Override
            public boolean modeExists(String modeIdentifier) {
                return Duels.getModesManager().getModeOrNull(modeIdentifier) != null;
            }

            @Override
            public boolean modeAllows(String modeIdentifier, PlayerMode playerMode) {
                Mode mode = Duels.getModesManager().getModeOrNull(modeIdentifier);
                return mode != null && mode.getAllowedPlayerType() != null
                        && mode.getAllowedPlayerType().contains(playerMode);
            }

            @Override
            public boolean worldExists(String worldName) {
                return worldName != null && Bukkit.getWorld(worldName) != null;
            }

            @Override
            public RegenSource regenSource(Map map) {
                // A source is needed when either regeneration or auto-generation is enabled.
                if (!map.isRegenerationEnabled() && !map.isAutoGenerationEnabled())
                    return RegenSource.NOT_REQUIRED;

                // The WorldEdit engine needs the WorldEdit plugin and a stored blob; any other
                // engine needs a saved regeneration state under the same blob key.
                if (map.getRegenEngine() == RegenEngine.WORLDEDIT) {
                    if (!PhoenixDuels.getLegacyInstance().isWorldEditInstalled())
                        return RegenSource.WORLDEDIT_MISSING;

                    return Duels.getBlobManager().hasBlob(map.getBlobKey()) ? RegenSource.READY : RegenSource.MISSING;
                }

                return Duels.getRegenStateManager().hasState(map.getBlobKey()) ? RegenSource.READY : RegenSource.MISSING;
            }
        };
    }

    public static void send(CommandSender sender, Report report) {
        int errors = report.count(Severity.ERROR);
        int warnings = report.count(Severity.WARNING);

        // A report without issues sends only the "valid" message, with no header or issue lines.
        if (report.issues.isEmpty()) {
            Translations.send(sender, Translations.t("map-validation.valid", "%map%", report.mapId));
            return;
        }

        Translations.send(sender, Translations.t("map-validation.header", "%map%", report.mapId, "%errors%", errors, "%warnings%", warnings));

        for (Issue issue : report.issues) {
            // Only the first line of the translated issue is embedded in the error-line or
            // warning-line format.
            String line = Translations.t(ISSUES + issue.key, issue.replacements)[0];
            String format = issue.severity == Severity.ERROR
                    ? "map-validation.error-line" : "map-validation.warning-line";

            Translations.send(sender, Translations.t(format, "%issue%", line));
        }
    }

    /**
     * Totals sum errors and warnings over all reports, while a map with warnings but no errors
     * still counts as valid.
     */
    public static void sendSummary(CommandSender sender, List<Report> reports) {
        int valid = 0;
        int errors = 0;
        int warnings = 0;

        for (Report report : reports) {
            if (report.isValid())
                valid++;

            errors += report.count(Severity.ERROR);
            warnings += report.count(Severity.WARNING);
        }

        Translations.send(sender, Translations.t("map-validation.summary",
                "%maps%", reports.size(), "%valid%", valid, "%errors%", errors, "%warnings%", warnings));
    }
}
