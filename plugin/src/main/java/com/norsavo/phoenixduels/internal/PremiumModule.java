/*
 * Defines the contract the plugin uses to reach an optional add-on. A static factory loads an
 * implementing class by name and constructs it with the plugin instance. The instance methods
 * cover registering menus, commands and admin sub-commands, the load, start and reload steps,
 * match shutdown, spectator engine creation, the trims service and a match-log flag.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.settings.CommandsConfiguration;
import com.norsavo.phoenixduels.lib.common.trims.TrimsService;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.handler.spectator.SpectatorEngine;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import java.util.Map;

/**
 * Bridge to the premium add-on, loaded reflectively through its bootstrap
 * class.
 */
public interface PremiumModule {

    /**
     * Fully qualified name passed to Class.forName, so it must match the implementing class
     * exactly.
     */
    String BOOTSTRAP_CLASS = "com.norsavo.phoenixduels.internal.PremiumBootstrap";

    /** Instantiates the bootstrap class; fails when it is absent or cannot be constructed. */
    static PremiumModule create(PhoenixDuels plugin) throws ReflectiveOperationException {
        // Throws ClassNotFoundException when the add-on class is not on the classpath.
        Class<?> type = Class.forName(BOOTSTRAP_CLASS);
        // asSubclass throws ClassCastException, which is not a ReflectiveOperationException, when
        // the class does not implement this interface. getConstructor requires a public
        // constructor taking exactly PhoenixDuels.
        return type.asSubclass(PremiumModule.class)
                .getConstructor(PhoenixDuels.class)
                .newInstance(plugin);
    }

    void registerMenus(MenuRegistry registry) throws Exception;

    void registerCommands(Map<PhoenixCommand, Boolean> premiumCommands, CommandsConfiguration configuration);

    void registerAdminSubCommands();

    void load() throws Exception;

    void start();

    void reload() throws Exception;

    void onMatchShutdown(ArenaMatch match);

    SpectatorEngine createSpectatorEngine();

    TrimsService getTrimsService();

    boolean isDiscordMatchLogEnabled();

    void setDiscordMatchLogEnabled(boolean enabled);
}
