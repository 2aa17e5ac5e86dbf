/*
 * Keeps the plugin's menus by string key: each key gets a ConfigurationWorker bound to a YAML
 * path, and keys registered through registerMenu also get a ConfigurableLayout built from that
 * worker's configuration. One instance is created when the class is initialised. load fills both
 * maps, lets an optional premium module add its own entries, and subscribes a listener that
 * redraws the ranked or unranked arena mode menu when a profile starts or stops queueing. reload
 * and reloadMenu follow the same order: unload the layouts, make the workers re-read their files,
 * then load the layouts again, so each layout is rebuilt from fresh values. The editor methods
 * copy, save and reload a single menu through the target file name of its stored worker.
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
import com.norsavo.phoenixduels.internal.PremiumModule;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable.ConfigurableLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class MenuRegistry {

    /**
     * Keys listed here are left out of getEditableMenuKeys even when their configuration is a
     * ContainerConfiguration; the match is exact, so only "kit_items_editor" is excluded.
     */
    private static final Set<String> ADMIN_MENUS = Collections.singleton("kit_items_editor");

    /**
     * Created eagerly at class initialisation, so the constructor's PhoenixDuels.getInstance()
     * call needs the plugin instance to exist before MenuRegistry is first used. dispose sets this
     * to null, and nothing in this class assigns a new instance afterwards.
     */
    private static MenuRegistry INSTANCE = new MenuRegistry();

    public static MenuRegistry getInstance() {
        // After dispose this throws a NullPointerException with this message rather than returning
        // null.
        Objects.requireNonNull(INSTANCE, "MenuRegistry was not initialized.");
        return INSTANCE;
    }

    public static void dispose() {
        // A second call returns at once because INSTANCE is already null, so unload runs only
        // once.
        if (INSTANCE == null) return;

        INSTANCE.unload();
        INSTANCE = null;
    }

    /**
     * Static, and reads INSTANCE directly, so it needs load to have run and dispose not to have
     * run yet.
     */
    public static void reload() throws Exception {
        // Layouts are unloaded before the workers re-read their files and are loaded only
        // afterwards, so each layout's load sees the new values. Configuration-only keys have no
        // layout and are only re-read in the second loop.
        for (ContainerLayout menu : INSTANCE.menus.values()) {
            if (menu instanceof ConfigurableLayout) {
                ((ConfigurableLayout) menu).unload();
            }
        }

        for (ConfigurationWorker worker : INSTANCE.configurationWorkers.values()) {
            worker.load();
        }

        for (ContainerLayout menu : INSTANCE.menus.values()) {
            if (menu instanceof ConfigurableLayout) {
                ((ConfigurableLayout) menu).load();
            }
        }
    }

    /**
     * Layouts by key; only registerMenu adds entries here, so configuration-only keys are absent
     * from this map.
     */
    private final Map<String, ContainerLayout> menus = new HashMap<>();
    /**
     * Workers for every registered key, whether menu or configuration-only; registering the same
     * key again replaces the earlier worker, because this is a plain HashMap put.
     */
    private final Map<String, ConfigurationWorker> configurationWorkers = new HashMap<>();

    /**
     * Refreshes the ranked/unranked arena mode menus whenever a profile starts or stops queueing.
     */
    private final Listener queueMenuRefreshListener = new Listener() {

        @EventHandler
        public void onProfileQueueStart(ProfileQueueStartEvent event) {
            // The profile's type decides which menu is redrawn; refreshQueueSelectionMenu ignores
            // every type other than ranked and unranked.
            refreshQueueSelectionMenu(event.getProfile().getType());
        }

        @EventHandler
        public void onProfileQueueStop(ProfileQueueStopEvent event) {
            refreshQueueSelectionMenu(event.getProfile().getType());
        }
    };

    private MenuRegistry() {
        // Creates <data folder>/menus at construction; mkdirs also creates the data folder itself
        // when it is missing.
        File menusFolder = new File(PhoenixDuels.getInstance().getDataFolder(), "menus");

        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
        }
    }

    public void load() throws Exception {
        // If a queue event arrives before the arena mode menus are registered, getMenuOrNull
        // returns null and the refresh is skipped.
        PhoenixDuels.getInstance().getEventBus().registerListener(queueMenuRefreshListener);

        // registerConfiguration keys get only a worker, and getMenuOrNull returns null for them;
        // registerMenu keys also build and load a layout straight away. Any call that throws stops
        // the rest of load, leaving the registrations made before it in place.
        registerConfiguration("select_map", new SelectMapMenu.SelectMapMenuConfiguration(), "menus/select_map.yml");
        registerConfiguration("select_mode", new SelectModeMenu.SelectModeMenuConfiguration(),
                "menus/select_mode.yml");
        registerConfiguration("items_betting", new ItemsBettingMenuConfiguration(),
                "menus/items_betting.yml");
        registerConfiguration("custom_select_arena_mode", new CustomSelectArenaModeMenuConfiguration(),
                "menus/custom/select_arena_mode.yml");
        registerConfiguration("create_match", new CreateMatchLayoutMenu.CreateMatchConfiguration(),
                "menus/custom/create_match.yml");
        registerConfiguration("duel_player", new DuelPlayerLayoutMenu.DuelPlayerConfiguration(),
                "menus/custom/duel_player.yml");
        registerConfiguration("custom_challenge_opponent", new ChooseOpponentPartyMenuConfiguration(),
                "menus/custom/challenge_opponent.yml");
        // The supplier receives the validated configuration and returns the layout. For example,
        // UnrankedSelectPlayerModeMenu::new is called with this
        // UnrankedSelectPlayerModeMenuConfiguration.
        registerMenu("unranked_select_player_mode",
                new UnrankedSelectPlayerModeMenu.UnrankedSelectPlayerModeMenuConfiguration(),
                "menus/unranked/select_player_mode.yml",
                (UnrankedSelectPlayerModeMenu::new));
        registerMenu("unranked_select_arena_mode", new UnrankedSelectModeMenu.UnrankedSelectModeMenuConfiguration(),
                "menus/unranked/select_arena_mode.yml",
                (UnrankedSelectModeMenu::new));
        registerMenu("ranked_select_player_mode",
                new RankedSelectPlayerModeMenu.RankedSelectPlayerModeMenuConfiguration(),
                "menus/ranked/select_player_mode.yml",
                (RankedSelectPlayerModeMenu::new));
        registerMenu("ranked_select_arena_mode", new RankedSelectModeMenu.RankedSelectModeMenuConfiguration(),
                "menus/ranked/select_arena_mode.yml",
                (RankedSelectModeMenu::new));
        registerMenu("queue", new QueueLayoutMenu.QueueMenuConfiguration(),
                "menus/queue.yml",
                (QueueLayoutMenu::new));
        registerMenu("stats", new StatsMenuConfiguration(), "menus/stats.yml",
                (StatsLayoutMenu::new));
        registerMenu("leaderboard", new LeaderboardMenuConfiguration(),
                "menus/leaderboard.yml",
                (LeaderboardLayoutMenu::new));
        registerMenu("settings", new SettingsLayoutMenu.SettingsMenuConfiguration(),
                "menus/settings.yml",
                (SettingsLayoutMenu::new));
        registerMenu("ongoing_matches", new OngoingMatchesMenu.OngoingMatchesMenuConfiguration(),
                "menus/ongoing_matches.yml",
                (OngoingMatchesMenu::new));
        registerMenu("spectator_players",
                new SpectatorPlayersMenu.SpectatorPlayersMenuConfiguration(),
                "menus/spectator_players.yml",
                (SpectatorPlayersMenu::new));
        registerMenu("party", new PartyLayoutMenu.PartyMenuConfiguration(),
                "menus/party/party.yml",
                (PartyLayoutMenu::new));
        registerMenu("party_info", new PartyInfoLayoutMenu.PartyInfoMenuConfiguration(),
                "menus/party/info.yml",
                (PartyInfoLayoutMenu::new));
        registerConfiguration("party_multiteam",
                new PartyMultiTeamLayoutMenu.PartyMultiTeamMenuConfiguration(),
                "menus/party/multiteam.yml");
        registerConfiguration("party_teamfight",
                new PartyTeamFightLayoutMenu.PartyTeamFightMenuConfiguration(), "menus/party/teamfight.yml");
        registerConfiguration("party_ffa", new PartyFfaLayoutMenu.PartyFfaMenuConfiguration(),
                "menus/party/ffa.yml");
        registerConfiguration("party_multiteam_spectators",
                new PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration(),
                "menus/party/multiteam_spectators.yml");
        registerConfiguration("party_invite_player", new PartyInvitePlayerMenuConfiguration(),
                "menus/party/invite_player.yml");
        registerConfiguration("party_manage_member", new PartyManageMemberMenuConfiguration(),
                "menus/party/manage_member.yml");
        // Its path lacks the menus/ prefix that every other key in this method uses.
        registerConfiguration("spectator_hotbar", new SpectatorHotbarConfiguration(), "spectator_hotbar.yml");
        registerConfiguration("player_kit_layout",
                new PlayerKitLayoutMenuConfiguration(), "menus/player_kit_layout.yml");
        registerConfiguration("kit_items_editor",
                new KitItemsEditorMenu.KitItemsEditorMenuConfiguration(), "menus/kit/items_editor.yml");
        // Runs only when a premium module is present; the module receives this registry, so
        // whatever it registers goes into the same two maps.
        PremiumModule premium = Duels.getPremiumModule();
        if (premium != null) {
            premium.registerMenus(this);
        }
        registerConfiguration("confirmation_menu", new ConfirmationMenu.ConfirmationMenuConfiguration(),
                "menus/confirmation.yml");
        registerMenu("lost_items", new LostItemsMenu.LostItemsMenuConfiguration(),
                "menus/lost_items.yml", (LostItemsMenu::new));
        registerConfiguration("select_option_menu", new SelectOptionMenu.SelectOptionMenuConfiguration(),
                "menus/select_option.yml");
        registerConfiguration("kit_preview", new KitPreviewMenu.KitPreviewMenuConfiguration(),
                "menus/kit/preview.yml");
    }

    public void unload() {
        // Only the layout map is cleared. configurationWorkers keeps its entries, so
        // getConfiguration and getConfigurationWorker still answer after unload.
        PhoenixDuels.getInstance().getEventBus().unregisterListener(queueMenuRefreshListener);
        for (ContainerLayout menu : menus.values()) {
            if (menu instanceof ConfigurableLayout) {
                ((ConfigurableLayout) menu).unload();
            }
        }

        menus.clear();
    }

    private void refreshQueueSelectionMenu(ProfileType profileType) {
        String menuKey;
        // Example: a RANKED profile redraws "ranked_select_arena_mode", an UNRANKED one redraws
        // "unranked_select_arena_mode", and any other type returns without touching a menu.
        switch (profileType) {
            case RANKED:
                menuKey = "ranked_select_arena_mode";
                break;
            case UNRANKED:
                menuKey = "unranked_select_arena_mode";
                break;
            default:
                return;
        }
        ContainerLayout menu = getMenuOrNull(menuKey);
        if (menu != null) {
            // updateViews is called on the single layout instance shared under that key.
            menu.updateViews();
        }
    }

    public ConfigurationWorker registerConfiguration(String key, Configuration configuration, String path)
            throws Exception {
        // Every ConfigurationWorker in this class is built with null as its third argument.
        // validate runs before the put, so a configuration that fails throws and leaves the key
        // unregistered.
        ConfigurationWorker worker = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration, null, path);

        worker.validate();

        this.configurationWorkers.put(key, worker);
        return worker;
    }

    @SuppressWarnings("unchecked")
    public <T extends Configuration, M extends ConfigurableLayout> void registerMenu(String key, T configuration,
                                                                                     String path, MenuSupplier<T, M> menuSupplier) throws Exception {
        ConfigurationWorker worker = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration, null, path);

        worker.validate();

        // The cast assumes the worker returns a configuration of the type it was given. The layout
        // is loaded before it is stored, so an exception from create or load leaves neither map
        // holding the key.
        M layout = menuSupplier.create(((T) worker.getConfiguration()));
        layout.load();
        menus.put(key, layout);
        this.configurationWorkers.put(key, worker);
    }

    /**
     * Same steps as registerConfiguration, typed on the configuration.
     */
    private <T extends Configuration> ConfigurationWorker createConfigurationWorker(String key, T configuration, String path) throws Exception {
        ConfigurationWorker worker = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration, null, path);
        worker.validate();
        this.configurationWorkers.put(key, worker);
        return worker;
    }

    public void reloadMenu(String key) throws Exception {
        // For a configuration-only key, menu is null and instanceof is false, so only the worker
        // re-reads its file. An unknown key throws from getConfigurationWorker before anything is
        // loaded.
        ContainerLayout menu = menus.get(key);
        if (menu instanceof ConfigurableLayout) ((ConfigurableLayout) menu).unload();

        getConfigurationWorker(key).load();

        if (menu instanceof ConfigurableLayout) ((ConfigurableLayout) menu).load();
    }

    /** @return the menu keys editable through the editor, alphabetically sorted (never admin-only menus) */
    public List<String> getEditableMenuKeys() {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, ConfigurationWorker> entry : configurationWorkers.entrySet()) {
            // Keys come from configurationWorkers rather than menus, so configuration-only keys
            // are listed as well whenever their configuration is a ContainerConfiguration.
            if (!(entry.getValue().getConfiguration() instanceof ContainerConfiguration)) continue;
            if (ADMIN_MENUS.contains(entry.getKey())) continue;
            keys.add(entry.getKey());
        }
        // Sorting gives a stable order, because HashMap iteration order is unspecified.
        Collections.sort(keys);
        return keys;
    }

    /** @return a copy of the menu's configuration, cloned and then re-read silently from the menu's file */
    public ContainerConfiguration copyMenu(String key) throws Exception {
        ConfigurationWorker live = getConfigurationWorker(key);
        // Cloning first means the reader fills a separate object, and the live worker's
        // configuration is not re-read here.
        ContainerConfiguration copy = (ContainerConfiguration) live.getConfiguration().clone();
        ConfigurationWorker reader = new ConfigurationWorker(PhoenixDuels.getInstance(), copy,
                null, live.getTargetFileName());
        // Set before load so that it applies to this read.
        reader.setSilent(true);
        reader.load();
        return copy;
    }

    /** Saves the edited configuration onto the menu's file and reloads the menu. */
    public void replaceMenu(String key, ContainerConfiguration configuration) throws Exception {
        // A throwaway worker writes the edited object to the stored worker's target file.
        // reloadMenu then makes the stored worker re-read that file and reloads any layout, so the
        // live configuration is refreshed from disk rather than swapped for the argument.
        new ConfigurationWorker(PhoenixDuels.getInstance(), configuration,
                null, getConfigurationWorker(key).getTargetFileName()).save();
        reloadMenu(key);
    }

    public boolean isMenuRegistered(String key) {
        return menus.containsKey(key);
    }

    public ContainerLayout getMenuOrNull(String key) {
        return menus.get(key);
    }

    public Set<String> getMenuKeys() {
        // A read-only view over the live key set, so it reflects later registrations and the clear
        // in unload.
        return Collections.unmodifiableSet(menus.keySet());
    }

    public ContainerLayout getMenu(String key) {
        // Throws a NullPointerException naming the key when the key has no layout, which includes
        // configuration-only keys.
        return Objects.requireNonNull(getMenuOrNull(key), "Menu with key \"" + key + "\" not found");
    }

    public Configuration getConfiguration(String key) {
        return Objects.requireNonNull(configurationWorkers.get(key), "Configuration with key \"" + key + "\" not found")
                .getConfiguration();
    }

    public ConfigurationWorker getConfigurationWorker(String key) {
        return Objects.requireNonNull(configurationWorkers.get(key), "Configuration with key \"" + key + "\" not found");
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends Configuration, M  extends ContainerLayout> {
        M create(T configuration);
    }

}
