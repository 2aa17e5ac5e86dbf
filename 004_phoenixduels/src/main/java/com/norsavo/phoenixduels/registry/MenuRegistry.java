/*
 * Holds the plugin's menu layouts and the YAML-backed configuration workers behind them in two
 * string-keyed maps, reached through one static instance. load() registers a queue listener and
 * then creates and validates one worker per config file. For keys registered as menus, it also
 * builds the layout from that worker's configuration and loads it. Premium editions add more
 * entries through a bootstrap class called by name with this registry. reload() unloads every
 * configurable menu, reloads every worker, then loads the menus again. Queue start and stop events
 * refresh the ranked or unranked arena-mode menu. dispose() unloads and drops the instance, after
 * which getInstance() throws.
 */
package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStartEvent;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStopEvent;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.menus.ItemsBettingMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.LeaderboardMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.PlayerKitLayoutMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.StatsMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.ChooseOpponentPartyMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.PartyInvitePlayerMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.PartyManageMemberMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.play.custom.CustomSelectArenaModeMenuConfiguration;
import com.norsavo.phoenixduels.configurations.others.SpectatorHotbarConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable.ConfigurableLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.ReflectiveClasses;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.registry.menus.duels.LostItemsMenu;
import com.norsavo.phoenixduels.registry.menus.generic.LeaderboardLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.OngoingMatchesMenu;
import com.norsavo.phoenixduels.registry.menus.generic.QueueLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.SettingsLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.SpectatorPlayersMenu;
import com.norsavo.phoenixduels.registry.menus.generic.StatsLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.CreateMatchLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.DuelPlayerLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.SelectMapMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.SelectModeMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyFfaLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyInfoLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyMultiTeamLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartySpectatorsListMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyTeamFightLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.ranked.RankedSelectModeMenu;
import com.norsavo.phoenixduels.registry.menus.generic.ranked.RankedSelectPlayerModeMenu;
import com.norsavo.phoenixduels.registry.menus.generic.unranked.UnrankedSelectModeMenu;
import com.norsavo.phoenixduels.registry.menus.generic.unranked.UnrankedSelectPlayerModeMenu;
import com.norsavo.phoenixduels.registry.menus.kit.KitItemsEditorMenu;
import com.norsavo.phoenixduels.registry.menus.kit.KitPreviewMenu;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class MenuRegistry {

    /**
     * Fully qualified name of the class whose static registerMenus method load() invokes in the
     * premium edition.
     */
    private static final String PREMIUM_MENU_BOOTSTRAP_CLASS = "com.norsavo.phoenixduels.internal.PremiumMenuBootstrap";

    /**
     * Created eagerly when the class is initialized, so the constructor's call to
     * PhoenixDuels.getInstance() runs at that moment; dispose() sets it to null and nothing here
     * creates a new one.
     */
    private static MenuRegistry INSTANCE = new MenuRegistry();

    /**
     * Throws NullPointerException with a message once dispose() has run.
     */
    public static MenuRegistry getInstance() {
        Objects.requireNonNull(INSTANCE, "MenuRegistry was not initialized.");
        return INSTANCE;
    }

    /**
     * A second call returns at once, because the first one already set INSTANCE to null.
     */
    public static void dispose() {
        if (INSTANCE == null) {
            return;
        }

        INSTANCE.unload();
        INSTANCE = null;
    }

    /**
     * Works in three passes in a fixed order: unload every configurable menu, reload every worker,
     * then load the menus again, so layouts rebuild only after all files have been reread.
     * Requires a live INSTANCE. If a worker's load throws, the exception leaves the method and the
     * menus unloaded in the first pass are not loaded again.
     */
    public static void reload() throws Exception {
        for (ContainerLayout menu : INSTANCE.menus.values()) {
            if (menu instanceof ConfigurableLayout configurableLayout) {
                configurableLayout.unload();
            }
        }

        for (ConfigurationWorker worker : INSTANCE.configurationWorkers.values()) {
            worker.load();
        }

        for (ContainerLayout menu : INSTANCE.menus.values()) {
            if (menu instanceof ConfigurableLayout configurableLayout) {
                configurableLayout.load();
            }
        }
    }

    /**
     * Factory used by registerMenu to build a layout from the worker's configuration; constructor
     * references such as QueueLayoutMenu::new fit it because each constructor takes its
     * configuration type.
     */
    @FunctionalInterface
    public interface MenuSupplier<T extends Configuration, M extends ContainerLayout> {
        M create(T configuration);
    }

    /**
     * Menus by key; only keys passed to registerMenu appear here, and each entry was loaded before
     * being stored.
     */
    private final Map<String, ContainerLayout> menus = new HashMap<>();

    /**
     * Workers by key, filled by both registerConfiguration and registerMenu, so menu keys resolve
     * here too; unload() leaves this map untouched.
     */
    private final Map<String, ConfigurationWorker> configurationWorkers = new HashMap<>();
    
    /**
     * Registered in load() and removed in unload(); both queue events refresh the arena-mode menu
     * that matches the queued profile's type.
     */
    private final Listener queueMenuRefreshListener = new Listener() {
        @EventHandler
        public void onProfileQueueStart(ProfileQueueStartEvent event) {
            refreshQueueSelectionMenu(event.getProfile().getType());
        }

        @EventHandler
        public void onProfileQueueStop(ProfileQueueStopEvent event) {
            refreshQueueSelectionMenu(event.getProfile().getType());
        }
    };

    /**
     * Creates the menus folder under the plugin data folder when it is missing; the boolean result
     * of mkdirs is ignored.
     */
    private MenuRegistry() {
        File menusFolder = new File(PhoenixDuels.getInstance().getDataFolder(), "menus");
        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
        }
    }

    /**
     * Registers the queue listener first, then each configuration and menu in the order written; a
     * throwing validate or load stops the method, leaving earlier entries registered and later
     * ones absent.
     */
    public void load() throws Exception {
        PhoenixDuels.getInstance().getEventBus().registerListener(queueMenuRefreshListener);

        registerConfiguration("select_map", new SelectMapMenu.SelectMapMenuConfiguration(), "menus/select_map.yml");
        registerConfiguration("select_mode", new SelectModeMenu.SelectModeMenuConfiguration(), "menus/select_mode.yml");
        registerConfiguration("items_betting", new ItemsBettingMenuConfiguration(), "menus/items_betting.yml");
        registerConfiguration("custom_select_arena_mode", new CustomSelectArenaModeMenuConfiguration(), "menus/custom/select_arena_mode.yml");
        registerConfiguration("create_match", new CreateMatchLayoutMenu.CreateMatchConfiguration(), "menus/custom/create_match.yml");
        registerConfiguration("duel_player", new DuelPlayerLayoutMenu.DuelPlayerConfiguration(), "menus/custom/duel_player.yml");
        registerConfiguration("custom_challenge_opponent", new ChooseOpponentPartyMenuConfiguration(), "menus/custom/challenge_opponent.yml");
        // Keys registered through registerMenu get both a built layout and a worker, while
        // registerConfiguration keys such as select_map get only a worker, so getMenu on those
        // keys throws.
        registerMenu("unranked_select_player_mode", new UnrankedSelectPlayerModeMenu.UnrankedSelectPlayerModeMenuConfiguration(), "menus/unranked/select_player_mode.yml", UnrankedSelectPlayerModeMenu::new);
        registerMenu("unranked_select_arena_mode", new UnrankedSelectModeMenu.UnrankedSelectModeMenuConfiguration(), "menus/unranked/select_arena_mode.yml", UnrankedSelectModeMenu::new);
        registerMenu("ranked_select_player_mode", new RankedSelectPlayerModeMenu.RankedSelectPlayerModeMenuConfiguration(), "menus/ranked/select_player_mode.yml", RankedSelectPlayerModeMenu::new);
        registerMenu("ranked_select_arena_mode", new RankedSelectModeMenu.RankedSelectModeMenuConfiguration(), "menus/ranked/select_arena_mode.yml", RankedSelectModeMenu::new);
        registerMenu("queue", new QueueLayoutMenu.QueueMenuConfiguration(), "menus/queue.yml", QueueLayoutMenu::new);
        registerMenu("stats", new StatsMenuConfiguration(), "menus/stats.yml", StatsLayoutMenu::new);
        registerMenu("leaderboard", new LeaderboardMenuConfiguration(), "menus/leaderboard.yml", LeaderboardLayoutMenu::new);
        registerMenu("settings", new SettingsLayoutMenu.SettingsMenuConfiguration(), "menus/settings.yml", SettingsLayoutMenu::new);
        registerMenu("ongoing_matches", new OngoingMatchesMenu.OngoingMatchesMenuConfiguration(), "menus/ongoing_matches.yml", OngoingMatchesMenu::new);
        registerMenu("spectator_players", new SpectatorPlayersMenu.SpectatorPlayersMenuConfiguration(), "menus/spectator_players.yml", SpectatorPlayersMenu::new);
        registerMenu("party", new PartyLayoutMenu.PartyMenuConfiguration(), "menus/party/party.yml", PartyLayoutMenu::new);
        registerMenu("party_info", new PartyInfoLayoutMenu.PartyInfoMenuConfiguration(), "menus/party/info.yml", PartyInfoLayoutMenu::new);
        registerConfiguration("party_multiteam", new PartyMultiTeamLayoutMenu.PartyMultiTeamMenuConfiguration(), "menus/party/multiteam.yml");
        registerConfiguration("party_teamfight", new PartyTeamFightLayoutMenu.PartyTeamFightMenuConfiguration(), "menus/party/teamfight.yml");
        registerConfiguration("party_ffa", new PartyFfaLayoutMenu.PartyFfaMenuConfiguration(), "menus/party/ffa.yml");
        registerConfiguration("party_multiteam_spectators", new PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration(), "menus/party/multiteam_spectators.yml");
        registerConfiguration("party_invite_player", new PartyInvitePlayerMenuConfiguration(), "menus/party/invite_player.yml");
        registerConfiguration("party_manage_member", new PartyManageMemberMenuConfiguration(), "menus/party/manage_member.yml");
        // Unlike the other entries, the spectator_hotbar file path is not under the menus folder.
        registerConfiguration("spectator_hotbar", new SpectatorHotbarConfiguration(), "spectator_hotbar.yml");
        registerConfiguration("player_kit_layout", new PlayerKitLayoutMenuConfiguration(), "menus/player_kit_layout.yml");
        registerConfiguration("kit_items_editor", new KitItemsEditorMenu.KitItemsEditorMenuConfiguration(), "menus/kit/items_editor.yml");

        // Premium-only menus are registered through a class loaded by name
        if (Duels.getEdition() == Edition.PREMIUM) {
            // The static registerMenus method is looked up by name with a MenuRegistry parameter
            // type and called with this instance as its argument.
            ReflectiveClasses.invokeStaticWithArg(
                    PREMIUM_MENU_BOOTSTRAP_CLASS,
                    "registerMenus",
                    MenuRegistry.class,
                    this);
        }
        
        registerConfiguration("confirmation_menu", new ConfirmationMenu.ConfirmationMenuConfiguration(), "menus/confirmation.yml");
        registerMenu("lost_items", new LostItemsMenu.LostItemsMenuConfiguration(), "menus/lost_items.yml", LostItemsMenu::new);
        registerConfiguration("select_option_menu", new SelectOptionMenu.SelectOptionMenuConfiguration(), "menus/select_option.yml");
        registerConfiguration("kit_preview", new KitPreviewMenu.KitPreviewMenuConfiguration(), "menus/kit/preview.yml");
    }

    /**
     * Removes the listener and unloads each configurable menu before clearing the map, so getMenu
     * fails until load() runs again; workers are kept.
     */
    public void unload() {
        PhoenixDuels.getInstance().getEventBus().unregisterListener(queueMenuRefreshListener);

        for (ContainerLayout menu : menus.values()) {
            if (menu instanceof ConfigurableLayout configurableLayout) {
                configurableLayout.unload();
            }
        }

        menus.clear();
    }

    private void refreshQueueSelectionMenu(ProfileType profileType) {
        String menuKey;
        // RANKED maps to ranked_select_arena_mode and UNRANKED to unranked_select_arena_mode; any
        // other profile type returns without refreshing anything.
        switch (profileType) {
            case RANKED -> menuKey = "ranked_select_arena_mode";
            case UNRANKED -> menuKey = "unranked_select_arena_mode";
            default -> {
                return;
            }
        }

        // The menu can be missing, for example after unload() cleared the map, so a missing key is
        // ignored instead of throwing.
        ContainerLayout menu = getMenuOrNull(menuKey);
        if (menu != null) {
            menu.updateViews();
        }
    }

    /**
     * Builds a worker for the file at path, validates it, and stores it under key; validation runs
     * before the put, so a throwing validate leaves the map unchanged, and a repeated key replaces
     * the earlier worker.
     */
    public ConfigurationWorker registerConfiguration(String key, Configuration configuration, String path) throws Exception {
        ConfigurationWorker worker = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration, null, path);
        worker.validate();
        configurationWorkers.put(key, worker);
        return worker;
    }

    /**
     * Like registerConfiguration, but also builds the layout with the supplier and loads it; both
     * maps are written only after load() succeeds, and a repeated key replaces the earlier menu
     * without unloading it.
     */
    public <T extends Configuration, M extends ConfigurableLayout> void registerMenu(String key, T configuration, String path, MenuSupplier<T, M> supplier) throws Exception {
        ConfigurationWorker worker = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration, null, path);
        worker.validate();
        // The cast is unchecked: the supplier receives whatever configuration the worker holds,
        // typed as T.
        M menu = supplier.create((T) worker.getConfiguration());
        menu.load();
        menus.put(key, menu);
        configurationWorkers.put(key, worker);
    }

    private <T extends Configuration> ConfigurationWorker createConfigurationWorker(String key, T configuration, String path) throws Exception {
        ConfigurationWorker worker = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration, null, path);
        worker.validate();
        configurationWorkers.put(key, worker);
        return worker;
    }

    /**
     * True only for registerMenu keys; keys added through registerConfiguration alone report
     * false.
     */
    public boolean isMenuRegistered(String key) {
        return menus.containsKey(key);
    }

    public ContainerLayout getMenuOrNull(String key) {
        return menus.get(key);
    }

    /**
     * Throws NullPointerException naming the key when no menu is stored, as for a
     * configuration-only key like select_map.
     */
    public ContainerLayout getMenu(String key) {
        return Objects.requireNonNull(getMenuOrNull(key), "Menu with key \"" + key + "\" not found");
    }

    /**
     * Returns the configuration held by the key's worker; a key with no worker throws
     * NullPointerException with the key in its message.
     */
    public Configuration getConfiguration(String key) {
        return Objects.requireNonNull(configurationWorkers.get(key), "Configuration with key \"" + key + "\" not found").getConfiguration();
    }

    /**
     * Same lookup and failure as getConfiguration, but returns the worker itself.
     */
    public ConfigurationWorker getConfigurationWorker(String key) {
        return Objects.requireNonNull(configurationWorkers.get(key), "Configuration with key \"" + key + "\" not found");
    }

}
