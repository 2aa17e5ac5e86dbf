/*
 * Holds one duel map's settings, most of them fields marked @ConfigField with their config paths,
 * plus a UUID identity and a registration flag that carry no such mark. Several getters repair
 * state as they read it: getArenas prunes arenas without a reference, getTeamColors pads the list
 * to four colours, getAssistanceStage moves stage 3 to 4 on free-mode maps, and getRegenEngine
 * forces WorldEdit on the lite edition. equals and hashCode use only the UUID, and clone keeps
 * that UUID, so a copy equals its source. buildDefault creates a new map whose generated
 * identifier is not yet taken.
 */
package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.managers.modes.Mode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Represents a map in the game.
 */
@Getter
public class Map extends Configuration {

    /**
     * Sole identity used by equals and hashCode; the plugin-only constructor gives each new map a
     * random one, and clone passes it on unchanged.
     */
    @Setter
    private UUID uniqueId;

    // Not serialized.
    private final PhoenixDuels plugin;

    // Indicates whether the map has been registered.
    @Setter
    private boolean registered;

    @ConfigField
    @Setter
    private int sortOrder = 1000;

    @ConfigField
    @Setter
    private boolean enabled = true;

    @ConfigField
    @Setter
    private MapType type = MapType.FREE_MODE;

    /**
     * No generated setter here: setIdentifier is written by hand so every assigned identifier is
     * normalised, while this time-based default is kept as is.
     */
    @ConfigField
    private String identifier = "random_identifier_" + System.currentTimeMillis();

    @ConfigField
    @Setter
    private String displayName = "Map";

    @ConfigField(path = "display", legacyPaths = "display-icon")
    @Setter
    private ItemStack displayIcon = ItemBuilder.of(Material.MINECART)
            .addItemFlags(Constants.ITEM_FLAGS)
            .build();

    @ConfigField
    @Setter
    private MapTemplate template = new MapTemplate();

    @ConfigField(path = "regeneration")
    @Setter
    private boolean regenerationEnabled = false;

    /**
     * Whether the map is regenerated after a round. On by default.
     */
    @ConfigField(path = "post-round-regeneration")
    @Setter
    private boolean postRoundRegeneration = true;

    /**
     * Run a regeneration before the match starts. Off by default.
     */
    @ConfigField(path = "pre-match-regeneration")
    @Setter
    private boolean preMatchRegeneration = false;

    /**
     * Which restore backend this map uses ({@link RegenEngine#INTERNAL}
     * by default).
     *
     * The lite edition is locked to {@link RegenEngine#WORLDEDIT};
     * {@link #getRegenEngine()} forces it there regardless of this field.
     */
    @ConfigField(path = "regen-engine")
    @Setter
    private RegenEngine regenEngine = RegenEngine.INTERNAL;

    /**
     * Whether players are sent back to the lobby on this map.
     * Defaults to {@code false}.
     */
    @ConfigField
    @Setter
    private boolean teleportToLobby = false;

    /**
     * Stored as raw mode ids and resolved only when getAllowedModes is called, so ids that no mode
     * currently matches are kept but skipped.
     */
    @ConfigField(path = "allowed-modes")
    @Setter
    private List<String> allowedModeIds = new ArrayList<>();

    @ConfigField(path = "team-colors", legacyPaths = "teams-color")
    @Setter
    private List<TeamColor> teamColors = new ArrayList<>(Arrays.asList(TeamColor.RED, TeamColor.BLUE, TeamColor.GREEN, TeamColor.YELLOW));

    /**
     * The generated getter is suppressed because getArenas prunes the list before returning it.
     */
    @Getter(AccessLevel.NONE)
    @ConfigField(path = "arenas", legacyPaths = "instances")
    @Setter
    private List<VirtualArena> arenas = new ArrayList<>();

    /**
     * May be rewritten from 3 to 4 by getAssistanceStage, so the stored value can change on read.
     */
    @ConfigField(path = "dont-edit.assistance-stage")
    @Setter
    private int assistanceStage = 1;

    /**
     * Per-map blob-store namespace key, generated randomly at map
     * creation (a dash-less random UUID).
     */
    @ConfigField(path = "dont-edit.blob-key")
    @Setter
    private String blobKey = UUID.randomUUID().toString().replace("-", "");

    /**
     * Per-map auto-generation settings: whether it is enabled, the
     * source world name and the minimum spacing between instances.
     */
    @ConfigField(path = "auto-generation.enabled")
    @Setter
    private boolean autoGenerationEnabled = false;

    @ConfigField(path = "auto-generation.world")
    @Setter
    private String autoGenerationWorldName = "";

    @ConfigField(path = "auto-generation.min-spacing")
    @Setter
    private int autoGenerationMinSpacing = 250;

    /** Name of the map group this map belongs to (empty = ungrouped). */
    @ConfigField
    @Setter
    private String group = "";

    /**
     * Padding source for getTeamColors; a short list is filled from the index where it ends, not
     * from the start.
     */
    private static final List<TeamColor> DEFAULT_TEAM_COLORS = Arrays.asList(TeamColor.RED, TeamColor.BLUE, TeamColor.GREEN, TeamColor.YELLOW);

    /**
     * A null identifier draws "map_" plus a number from MathUtil.random(1000, 9999) until it is
     * not among the manager's current identifiers. A supplied identifier skips that check and is
     * only normalised by setIdentifier.
     */
    public static Map buildDefault(PhoenixDuels plugin, String identifier) throws Exception {
        if (identifier == null) {
            Set<String> identifiers = plugin.getMapsManager().getMapsIdentifier();
            while (identifier == null || identifiers.contains(identifier)) {
                identifier = String.format("map_%s", MathUtil.random(1000, 9999));
            }
        }

        Map map = new Map(plugin);
        map.setIdentifier(identifier);
        return map;
    }

    /**
     * Only the returned value is overridden; the stored field keeps its configured engine.
     * MapArenasPool reads the engine through this getter, so on the lite edition its regeneration
     * wait never applies.
     */
    public RegenEngine getRegenEngine() {
        // Lite is WorldEdit-only: override even an explicit INTERNAL.
        return Duels.getEdition() == Edition.LITE
                ? RegenEngine.WORLDEDIT : regenEngine;
    }

    /** Group name. Null-safe: a missing group reads as the ungrouped
     *  empty name. */
    public String getGroup() {
        return group == null ? "" : group;
    }

    /**
     * Arenas with a null reference are removed from the stored list itself, not from a copy, and
     * the live list is returned, so callers' edits change this map.
     */
    public List<VirtualArena> getArenas() {
        arenas.removeIf(t -> t.getReference() == null);

        return arenas;
    }

    /**
     * Appends the default colour at each missing index until there are four. For example, [BLUE]
     * becomes [BLUE, BLUE, GREEN, YELLOW], because index 1 of the defaults is BLUE.
     */
    public List<TeamColor> getTeamColors() {
        while (teamColors.size() < DEFAULT_TEAM_COLORS.size())
            teamColors.add(DEFAULT_TEAM_COLORS.get(teamColors.size()));

        return teamColors;
    }

    /**
     * The promotion is written back to the field, so a FREE_MODE map stored at stage 3 reports 4
     * on this and every later read.
     */
    public int getAssistanceStage() {
        if (assistanceStage == 3 && type == MapType.FREE_MODE)
            assistanceStage = 4;
        return assistanceStage;
    }

    /**
     * Every other field keeps its initialiser: registered is false, and blobKey and the time-based
     * identifier are freshly generated.
     */
    public Map(PhoenixDuels plugin) {
        this.uniqueId = UUID.randomUUID();
        this.plugin = plugin;
    }

    /**
     * Fields outside this parameter list (sortOrder, type, preMatchRegeneration, assistanceStage,
     * auto-generation settings and group) keep their field defaults. The lists and template passed
     * in are stored as given.
     */
    public Map(PhoenixDuels plugin, UUID uniqueId, boolean registered, boolean enabled, String identifier,
               String displayName, Material displayIcon, MapTemplate template, boolean regenerationEnabled,
               boolean postRoundRegeneration, RegenEngine regenEngine, boolean teleportToLobby,
               List<String> allowedModeIds, List<TeamColor> teamColors, List<VirtualArena> arenas,
               String blobKey) {
        this.plugin = plugin;
        this.uniqueId = uniqueId;
        this.registered = registered;
        this.enabled = enabled;
        this.identifier = identifier;
        this.displayName = displayName;
        // Builds a new icon from the bare material with the standard item flags, so any name or
        // lore is lost; clone sets the full icon afterwards.
        this.displayIcon = ItemBuilder.of(displayIcon)
                .addItemFlags(Constants.ITEM_FLAGS)
                .build();
        this.template = template;
        this.regenerationEnabled = regenerationEnabled;
        this.postRoundRegeneration = postRoundRegeneration;
        this.regenEngine = regenEngine;
        this.teleportToLobby = teleportToLobby;
        this.allowedModeIds = allowedModeIds;
        this.teamColors = teamColors;
        this.arenas = arenas;
        this.blobKey = blobKey;
    }

    public void setIdentifier(String newIdentifier) {
        this.identifier = formatIdentifier(newIdentifier);
    }

    /**
     * Turns spaces into underscores, lower-cases the text and strips colour codes, so "My Map"
     * becomes "my_map". A null identifier throws NullPointerException at replace.
     */
    private String formatIdentifier(String identifier) {
        return ChatColor.stripColor(identifier.replace(" ", "_").toLowerCase());
    }

    /**
     * Resolves each id through the modes manager, keeping the stored order and silently skipping
     * ids with no mode. Returns a new list on every call.
     */
    public List<Mode> getAllowedModes() {
        List<Mode> modes = new ArrayList<>();

        for (String rawMode : allowedModeIds) {
            Mode mode = plugin.getModesManager().getModeOrNull(rawMode);
            if (mode == null) continue;
            modes.add(mode);
        }
        return modes;
    }

    public void markRegistered() {
        this.registered = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Map that = (Map) o;
        return Objects.equals(uniqueId, that.uniqueId);
    }

    @Override public int hashCode() {
        return uniqueId.hashCode();
    }

    /**
     * allowedModeIds and arenas are put into new lists, so adding or removing entries on the copy
     * leaves this map's lists unchanged. The template and team colour list are passed as they are.
     */
    @Override public Map clone() {
        Map copy = new Map(plugin, uniqueId, registered, enabled, identifier, displayName,
                Material.GOLD_INGOT, template, regenerationEnabled, postRoundRegeneration,
                regenEngine, teleportToLobby, new ArrayList<>(allowedModeIds), teamColors,
                new ArrayList<>(arenas), blobKey);
        // These fields are not constructor parameters, so they are copied separately.
        copy.setDisplayIcon(displayIcon == null ? null : displayIcon.clone());
        copy.setSortOrder(sortOrder);
        copy.setType(type);
        copy.setPreMatchRegeneration(preMatchRegeneration);
        copy.setAssistanceStage(assistanceStage);
        copy.setAutoGenerationEnabled(autoGenerationEnabled);
        copy.setAutoGenerationWorldName(autoGenerationWorldName);
        copy.setAutoGenerationMinSpacing(autoGenerationMinSpacing);
        copy.setGroup(getGroup());
        return copy;
    }
}
