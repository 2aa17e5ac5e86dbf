/*
 * Holds the plugin's main settings as fields, each bound to a configuration key through
 * @ConfigField. The constructor fills in the defaults, and several of them depend on
 * Duels.getEdition(). Lombok generates the getters and setters, but three getters are written by
 * hand so that values outside PREMIUM are fixed whatever the configuration holds. isWorldDisabled
 * combines the worlds mode with the matching world list. Nested types give the enum choices, the
 * party slot permission entries and the text that describes the rounds format.
 */
package com.norsavo.phoenixduels.configurations;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.settings.CommandsConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PluginConfiguration;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.World;

@Getter
public class SettingsConfiguration extends PluginConfiguration implements com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration {
    @ConfigField
    @Setter private boolean notifyIfNewVersion;
    @ConfigField(path = "join-reminder") @Setter private boolean joinReminder;
    @ConfigField @Setter private boolean debug;
    /**
     * Outside PREMIUM the constructor leaves this null, so read it through getDatabase rather than
     * the field.
     */
    @ConfigField @Setter private DatabaseConfigurationSettings database;
    @ConfigField(path = "performance.internal-pool-size") @Setter private int internalPoolSize;
    @ConfigField(path = "performance.text-cache-size") @Setter private int performanceTextCacheSize;
    @Override
    public DatabaseConfiguration getDatabase() { return database != null ? database : DatabaseConfiguration.sqlite(); }

    /**
     * Selects which one of enabledWorlds or disabledWorlds isWorldDisabled reads; the other list
     * is ignored while this mode is active.
     */
    @ConfigField(path = "worlds.should-use") @Setter private WorldsMode worldsMode;
    @ConfigField(path = "worlds.enabled") @Setter private List<String> enabledWorlds;
    @ConfigField(path = "worlds.disabled") @Setter private List<String> disabledWorlds;
    @ConfigField(path = "worlds.allow-challenges-from-disabled-worlds") @Setter private boolean allowChallengesFromDisabledWorlds;

    @ConfigField(path = "party.require-permission-to-create") @Setter private boolean partyRequirePermissionToCreate;

    /**
     * The older key party.max-allowed-slots is listed in legacyPaths for this same value, so keep
     * both keys when renaming.
     */
    @ConfigField(path = "party.default-slots", legacyPaths = "party.max-allowed-slots")
    @Setter
    private int partyDefaultSlots;

    /**
     * Outside PREMIUM the loaded value is ignored and 4 is returned. For example, a configured 8
     * still gives 4. This matches the non-PREMIUM constructor default.
     */
    public int getPartyDefaultSlots() { return Duels.getEdition() == Edition.PREMIUM ? partyDefaultSlots : 4; }

    @ConfigField(path = "party.permission-slots")
    @Setter
    private List<PartySlotsPermission> partyPermissionSlots;

    /**
     * Outside PREMIUM this returns an empty list, so callers do not receive the null that the
     * constructor stores for that edition.
     */
    public List<PartySlotsPermission> getPartyPermissionSlots() { return Duels.getEdition() == Edition.PREMIUM ? partyPermissionSlots : Collections.emptyList(); }

    @ConfigField(path = "party.chat-format") @Setter private String partyChatFormat;
    /**
     * Defaults to all three of CHALLENGE, UNRANKED and RANKED.
     */
    @ConfigField(path = "allowed-types") @Setter private List<ProfileType> allowedTypes;

    @ConfigField(path = "match.default-finishing-seconds") @Setter private int matchDefaultFinishingSeconds;
    @ConfigField(path = "match.extended-finishing-seconds") @Setter private int matchExtendedFinishingSeconds;
    @ConfigField(path = "match.maximum-allowed-rounds") @Setter private int matchMaximumAllowedRounds;
    /**
     * Chooses between matchWhitelistCommands and matchBlacklistCommands; both lists start empty.
     */
    @ConfigField(path = "match.commands.mode") @Setter private CommandsMode matchCommandsMode;
    @ConfigField(path = "match.commands.whitelist-commands") @Setter private List<String> matchWhitelistCommands;
    @ConfigField(path = "match.commands.blacklist-commands") @Setter private List<String> matchBlacklistCommands;
    @ConfigField(path = "match.restore-last-inventory") @Setter private boolean matchRestoreLastInventory;
    @ConfigField(path = "match.require-empty-inventory") @Setter private boolean matchRequireEmptyInventory;
    @ConfigField(path = "match.launch-fireworks-for-winner") @Setter private boolean matchLaunchFireworksForWinner;
    @ConfigField(path = "match.spectator-engine") @Setter private SpectatorEngineType matchSpectatorEngine;
    @ConfigField(path = "betting.money-enabled") @Setter private boolean moneyBettingEnabled;
    @ConfigField(path = "betting.items-enabled") @Setter private boolean itemsBettingEnabled;
    /**
     * This key sits under items-betting, while the two betting flags above sit under betting.
     */
    @ConfigField(path = "items-betting.max-items-per-player") @Setter private int itemsBettingMaxItemsPerPlayer;
    /**
     * The older flat key match.show-custom-nametags is listed in legacyPaths for this value.
     */
    @ConfigField(path = "match.custom-nametags.enabled", legacyPaths = "match.show-custom-nametags") @Setter private boolean matchCustomNametagsEnabled;

    @ConfigField(path = "match.custom-nametags.prefix") @Setter private String matchCustomNametagsPrefix;
    @ConfigField(path = "match.spectator-tablist-prefix") @Setter private String matchSpectatorTablistPrefix;

    @ConfigField(path = "match.chat.enabled") @Setter private boolean matchChatEnabled;
    @ConfigField(path = "match.chat.format") @Setter private String matchChatFormat;
    @ConfigField(path = "match.chat.scope") @Setter private MatchChatScope matchChatScope;
    @ConfigField(path = "match.rounds-format") @Setter private MatchRoundsFormat matchRoundsFormat;
    @ConfigField(path = "cache.use-memory-for-performance") @Setter private boolean useMemoryForPerformance;
    /**
     * The field name is statsUpdateInternal and its key is stats-update-interval, so the generated
     * getter is getStatsUpdateInternal. The default is 60.
     */
    @ConfigField(path = "stats-update-interval") @Setter private int statsUpdateInternal;

    @ConfigField @Setter private CommandsConfiguration commands;
    @ConfigField @Setter private int invitationExpirationTime;
    @ConfigField(path = "ranked.unranked-requirement.enabled") @Setter private boolean rankedUnrankedGamesRequirementEnabled;
    @ConfigField(path = "ranked.unranked-requirement.amount") @Setter private int rankedUnrankedGamesRequirementAmount;
    @ConfigField(path = "ranked.unranked-requirement.bypass-permission") @Setter private String rankedUnrankedGamesRequirementBypassPermission;

    @ConfigField @Setter private int leaderboardFetchInterval;

    @ConfigField(path = "regeneration.internal.blocks-per-cycle") @Setter private int regenInternalBlocksPerCycle;
    @ConfigField(path = "regeneration.internal.max-chunks-per-cycle") @Setter private int regenInternalMaxChunksPerCycle;
    @ConfigField(path = "regeneration.grid.ticks-between-maps") @Setter private int gridTicksBetweenMaps;
    @ConfigField(path = "regeneration.grid.ticks-between-pastes") @Setter private int gridTicksBetweenPastes;

    @ConfigField(path = "bedrock.forms") @Setter private boolean bedrockForms;
    @ConfigField(path = "bedrock.opt-out") @Setter private boolean bedrockOptOut;
    @ConfigField(path = "bedrock.resize-menus") @Setter private boolean bedrockResizeMenus;
    @ConfigField(path = "bedrock.icons") @Setter private boolean bedrockIcons;

    @ConfigField(path = "match.tablist-scoping-enabled") @Setter private boolean matchTablistScopingEnabled;

    @ConfigField(path = "match.prevent-same-ip-ranked") @Setter private boolean matchPreventSameIpRanked;

    @ConfigField(path = "match.sneak-to-ready") @Setter private boolean matchSneakToReadyEnabled;

    @ConfigField(path = "match.prevent-party-queueing") @Setter private boolean matchPreventPartyQueueing;

    @ConfigField(path = "match.floor-kill") @Setter private boolean matchFloorKillEnabled;

    /**
     * Sets every default. Edition-dependent values call Duels.getEdition() again at each use, so
     * they all reflect the edition at the moment this object is built.
     */
    public SettingsConfiguration() {
        // productLicense is inherited rather than declared here. Only PREMIUM gets a non-null
        // default.
        productLicense = Duels.getEdition() == Edition.PREMIUM ? "XXXXX-XXXXX-XXXXX-XXXXX" : null;
        notifyIfNewVersion = true;
        joinReminder = true;
        debug = false;
        // Non-PREMIUM editions get null here, and getDatabase turns that into the SQLite
        // configuration.
        database = Duels.getEdition() == Edition.PREMIUM ? new DatabaseConfigurationSettings() : null;
        internalPoolSize = 5;
        performanceTextCacheSize = 2048;
        worldsMode = WorldsMode.DISABLED_WORLDS;
        enabledWorlds = Lists.newArrayList();
        // With the default DISABLED_WORLDS mode, only world_nether starts blocked and every other
        // world is allowed.
        disabledWorlds = Lists.newArrayList("world_nether");
        allowChallengesFromDisabledWorlds = false;
        partyRequirePermissionToCreate = false;
        // The non-PREMIUM default of 4 equals the value that getPartyDefaultSlots forces for those
        // editions.
        partyDefaultSlots = Duels.getEdition() == Edition.PREMIUM ? 5 : 4;
        // Entries are built with (amount, permission): holding the permission ending in .10 maps
        // to 10 slots, and the one ending in .15 maps to 15.
        partyPermissionSlots = Duels.getEdition() == Edition.PREMIUM ? Lists.newArrayList(
                new PartySlotsPermission(10, "phoenixduels.partymembers.10"),
                new PartySlotsPermission(15, "phoenixduels.partymembers.15")
        ) : null;
        partyChatFormat = "&7[Party] &f%player%&7: &f%message%";
        allowedTypes = Lists.newArrayList(ProfileType.CHALLENGE, ProfileType.UNRANKED, ProfileType.RANKED);
        matchDefaultFinishingSeconds = 5;
        matchExtendedFinishingSeconds = 60;
        matchMaximumAllowedRounds = 10;
        matchCommandsMode = CommandsMode.WHITELIST;
        matchWhitelistCommands = new ArrayList<>();
        matchBlacklistCommands = new ArrayList<>();
        matchRestoreLastInventory = true;
        matchRequireEmptyInventory = false;
        matchLaunchFireworksForWinner = true;
        // PREMIUM defaults to the DEFAULT spectator engine and other editions to LEGACY.
        matchSpectatorEngine = Duels.getEdition() == Edition.PREMIUM ? SpectatorEngineType.DEFAULT : SpectatorEngineType.LEGACY;
        matchCustomNametagsEnabled = true;
        matchCustomNametagsPrefix = "%color%[%team%] ";
        matchSpectatorTablistPrefix = "&e[S] ";
        matchChatEnabled = true;
        matchChatFormat = "&8[&a&lArena&8] &e%player%&8: &f%message%";
        matchChatScope = MatchChatScope.TEAM;
        matchRoundsFormat = MatchRoundsFormat.FIRST_TO;
        moneyBettingEnabled = true;
        itemsBettingEnabled = true;
        itemsBettingMaxItemsPerPlayer = 10;
        useMemoryForPerformance = true;
        statsUpdateInternal = 60;
        commands = new CommandsConfiguration();
        invitationExpirationTime = 60;
        rankedUnrankedGamesRequirementEnabled = false;
        rankedUnrankedGamesRequirementAmount = 10;
        rankedUnrankedGamesRequirementBypassPermission = "phoenixduels.ranked.bypass";
        leaderboardFetchInterval = 60;
        regenInternalBlocksPerCycle = 4096;
        regenInternalMaxChunksPerCycle = 16;
        gridTicksBetweenMaps = 20;
        gridTicksBetweenPastes = 2;
        bedrockForms = true;
        bedrockOptOut = true;
        bedrockResizeMenus = true;
        bedrockIcons = true;
        matchTablistScopingEnabled = true;
        matchPreventSameIpRanked = false;
        matchSneakToReadyEnabled = false;
        matchPreventPartyQueueing = false;
        matchFloorKillEnabled = true;
    }


    @Override
    public Configuration clone() {
        return new SettingsConfiguration();
    }

    /**
     * Decides whether a world is excluded from the plugin, comparing world names
     * case-insensitively against the list chosen by getWorldsMode().
     */
    public boolean isWorldDisabled(World world) {
        // A null world is treated as not disabled, whatever the mode.
        if (world == null) return false;

        switch (getWorldsMode()) {
            // In allow-list mode, a world is disabled unless it is named. With enabledWorlds
            // ["arena"], a world named "Arena" returns false and "lobby" returns true; an empty
            // list disables every world.
            case ENABLED_WORLDS:
                for (String enabledWorld : getEnabledWorlds())
                    if (enabledWorld.equalsIgnoreCase(world.getName()))
                        return false;
                return true;
            // In block-list mode, only named worlds are disabled. With the default
            // ["world_nether"], "World_Nether" returns true and "world" returns false.
            case DISABLED_WORLDS:
                for (String disabledWorld : getDisabledWorlds())
                    if (disabledWorld.equalsIgnoreCase(world.getName()))
                        return true;
                return false;
            default:
                // Reached only by a WorldsMode constant that has no case above.
                throw new IllegalStateException();
        }
    }

    public enum WorldsMode {
        ENABLED_WORLDS,
        DISABLED_WORLDS
    }

    /**
     * The all-args constructor takes amount first and then permission, as used by the constructor
     * defaults; the no-args constructor and setters allow building an entry field by field.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @Getter @Setter
    public static class PartySlotsPermission {
        /**
         * Number of party slots granted to players who hold the permission below.
         */
        @ConfigField private int amount;
        @ConfigField private String permission;
    }

    public enum CommandsMode {
        WHITELIST,
        BLACKLIST
    }

    public enum SpectatorEngineType {
        LEGACY,
        DEFAULT
    }

    public enum MatchChatScope {
        TEAM,
        ARENA
    }

    /**
     * Each constant supplies its own describe text, in which ampersand formatting codes are left
     * as-is for later handling.
     */
    public enum MatchRoundsFormat {
        FIRST_TO {
            @Override
            public String describe(int rounds) {
                // For example, describe(3) gives "&7First to &e3 &7round win(s) wins the match."
                return "&7First to &e" + rounds + " &7round win(s) wins the match.";
            }
        },
        BEST_OF {
            @Override
            public String describe(int rounds) {
                // For example, describe(5) gives "&7Best of &e5&7: majority of rounds wins." This
                // is text only; the method does not compute a majority.
                return "&7Best of &e" + rounds + "&7: majority of rounds wins.";
            }
        };

        public abstract String describe(int rounds);
    }

}
