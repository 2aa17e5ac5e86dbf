/*
 * Gives any code a static path to the running duels plugin and its parts without passing them
 * around. Each getter reads a singleton at call time and returns the part asked for; nothing is
 * cached here. The edition and the settings are read through BukkitPlatform's instance. That
 * platform builds the settings in onEnable before it constructs PhoenixDuels, so they can be read
 * while the plugin is still being built. Every other getter goes through
 * PhoenixDuels.getInstance(), and the two arena generators go one step further through the maps
 * manager.
 */
package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.configurations.EloRankingConfiguration;
import com.norsavo.phoenixduels.configurations.FeatureTogglesConfiguration;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.configurations.TemplatesConfiguration;
import com.norsavo.phoenixduels.configurations.cache.DuelsStorage;
import com.norsavo.phoenixduels.handler.NametagHandler;
import com.norsavo.phoenixduels.handler.VanisherHandler;
import com.norsavo.phoenixduels.internal.PremiumModule;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.trims.TrimsService;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.BlobManager;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.PartyManager;
import com.norsavo.phoenixduels.managers.PlayersManager;
import com.norsavo.phoenixduels.managers.RegenStateManager;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.maps.AutoArenaGenerator;
import com.norsavo.phoenixduels.managers.maps.GridArenaGenerator;
import com.norsavo.phoenixduels.sdk.hooks.vanish.VanishHook;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerScheduler;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import java.io.File;

import org.bukkit.entity.Player;

/**
 * Static access to the running plugin and its parts. The edition and the settings come from the
 * platform, because they exist before the plugin is built; everything else from the plugin.
 */
public final class Duels {

    private Duels() {
    }

    /**
     * The single point that reaches the plugin singleton; every plugin-side getter below goes
     * through it, so each one depends on what this returns when it is called.
     */
    private static PhoenixDuels plugin() {
        return PhoenixDuels.getInstance();
    }

    /**
     * Set in BukkitPlatform.onEnable from whether the premium bootstrap class can be loaded from
     * the plugin's class loader.
     */
    public static Edition getEdition() {
        return BukkitPlatform.getInstance().getEdition();
    }

    public static boolean isPremium() {
        return getEdition() == Edition.PREMIUM;
    }

    /**
     * Read from the platform rather than the plugin because onEnable creates the settings before
     * constructing PhoenixDuels, so code running inside that constructor can already use them.
     */
    public static SettingsConfiguration getConfiguration() {
        return BukkitPlatform.getInstance().getConfiguration();
    }

    public static ServerScheduler getScheduler() {
        return plugin().getScheduler();
    }

    /** Runs the task on the player's thread after the delay. */
    public static void runSyncFor(ServerScheduler scheduler, Player player, Runnable task, long delayTicks) {
        // Uses the scheduler it is given, not getScheduler(), so the caller chooses which one runs
        // the task.
        scheduler.runSync(player, task, delayTicks);
    }

    public static ServerLogger getLogger() {
        return plugin().getLogger();
    }

    /** Logs the message only when debug is on in the settings. */
    public static void debug(String message) {
        // The debug flag is read from the settings on every call, not kept here; the message goes
        // out at info level behind a "[Debug] " prefix.
        if (getConfiguration().isDebug()) getLogger().info("[Debug] " + message);
    }

    public static ServerEventBus getEventBus() {
        return plugin().getEventBus();
    }

    public static File getDataFolder() {
        return plugin().getDataFolder();
    }

    /** Throws when no such hook is enabled; check isHookEnabled first. */
    public static <H extends ServerHook> H getHook(Class<H> hookClass) {
        return plugin().getHookRegistry().getHook(hookClass);
    }

    public static boolean isHookEnabled(Class<? extends AbstractHookProvider> providerClass) {
        return plugin().getHookRegistry().isHookEnabled(providerClass);
    }

    public static boolean isVanishHookAvailable() {
        // Scans the registered hooks and answers true at the first one that is a VanishHook and is
        // enabled; with no hooks registered it answers false. Call this before getVanishHook,
        // which goes through getHook.
        for (ServerHook hook : plugin().getHookRegistry().getRegisteredHooks()) {
            if (hook instanceof VanishHook && hook.isEnabled()) return true;
        }
        return false;
    }

    public static VanishHook getVanishHook() {
        return getHook(VanishHook.class);
    }

    public static boolean isAddonEnabled(String name) {
        return plugin().getAddonRegistry().isAddonEnabled(name);
    }

    public static MapsManager getMapsManager() {
        return plugin().getMapsManager();
    }

    public static ModesManager getModesManager() {
        return plugin().getModesManager();
    }

    public static KitsManager getKitsManager() {
        return plugin().getKitsManager();
    }

    public static PlayersManager getPlayersManager() {
        return plugin().getPlayersManager();
    }

    public static PartyManager getPartyManager() {
        return plugin().getPartyManager();
    }

    public static MatchsManager getMatchsManager() {
        return plugin().getMatchsManager();
    }

    public static StatsManager getStatsManager() {
        return plugin().getStatsManager();
    }

    public static BlobManager getBlobManager() {
        return plugin().getBlobManager();
    }

    public static RegenStateManager getRegenStateManager() {
        return plugin().getRegenStateManager();
    }

    public static NametagHandler getNametagHandler() {
        return plugin().getNametagHandler();
    }

    public static VanisherHandler getGhostHandler() {
        return plugin().getVanisherHandler();
    }

    public static FeatureTogglesConfiguration getFeatureToggles() {
        return plugin().getFeatureTogglesConfiguration();
    }

    public static EloRankingConfiguration getEloRanking() {
        return plugin().getEloConfiguration();
    }

    public static TemplatesConfiguration getTemplate() {
        return plugin().getTemplatesConfiguration();
    }

    public static DuelsStorage getStorage() {
        return plugin().getStorage();
    }

    public static DatabaseProvider getDatabaseProvider() {
        return plugin().getDatabaseProvider();
    }

    public static GridArenaGenerator getGridArenaGenerator() {
        // Reached through the maps manager, so this works only once getMapsManager() returns a
        // manager.
        return getMapsManager().getGridArenaGenerator();
    }

    public static AutoArenaGenerator getAutoArenaGenerator() {
        return getMapsManager().getAutoArenaGenerator();
    }

    /** Null outside the premium edition. */
    public static PremiumModule getPremiumModule() {
        return plugin().getPremiumModule();
    }

    /** Null when there is no premium module or it offers no trims. */
    public static TrimsService getTrimsService() {
        // Outside the premium edition the module is null, so this returns null without touching
        // it; otherwise the module decides the result.
        PremiumModule module = getPremiumModule();
        return module == null ? null : module.getTrimsService();
    }
}
