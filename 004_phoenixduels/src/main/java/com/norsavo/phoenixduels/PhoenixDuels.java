/*
 * Bootstraps the duels plugin on top of a Bukkit platform and ties its subsystems together. The
 * constructor publishes the singleton, runs premium-only reflective setup, reads the YAML
 * configurations and builds every handler and manager without loading them. onInit enables UI
 * components and services and registers hook providers. onLoad then handles migration, patches,
 * listeners, the command, optional plugin hooks and the database, loads components in a fixed
 * order and exposes the facades. onUnload tears components down, onReload reopens workers and
 * reloads, and many getters simply read from the platform.
 */
package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.api.DuelsPlugin;
import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.commands.PhoenixDuelsCommand;
import com.norsavo.phoenixduels.configurations.EloRankingConfiguration;
import com.norsavo.phoenixduels.configurations.FeatureTogglesConfiguration;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.configurations.TemplatesConfiguration;
import com.norsavo.phoenixduels.configurations.cache.DuelsStorage;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.handler.MatchTablistHandler;
import com.norsavo.phoenixduels.handler.NametagHandler;
import com.norsavo.phoenixduels.handler.VanisherHandler;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.bstats.bukkit.Metrics;
import com.norsavo.phoenixduels.lib.bstats.charts.SimplePie;
import com.norsavo.phoenixduels.lib.common.services.Services;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.AsyncQueueMultiWorker;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.PluginMigration;
import com.norsavo.phoenixduels.limbo.ReflectiveClasses;
import com.norsavo.phoenixduels.limbo.StringKeyStore;
import com.norsavo.phoenixduels.limbo.hooks.CombatLogXHook;
import com.norsavo.phoenixduels.limbo.hooks.DeluxeCombatHook;
import com.norsavo.phoenixduels.limbo.hooks.expansions.PlaceholdersExpansion;
import com.norsavo.phoenixduels.limbo.hooks.vanish.MetadataVanishHookProvider;
import com.norsavo.phoenixduels.limbo.hooks.worldedit.WorldEdit;
import com.norsavo.phoenixduels.listeners.EditorListener;
import com.norsavo.phoenixduels.managers.BlobManager;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.PartyManager;
import com.norsavo.phoenixduels.managers.PlayersManager;
import com.norsavo.phoenixduels.managers.RegenStateManager;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.patches.DuelsPatches;
import com.norsavo.phoenixduels.registry.CommandsRegistry;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;
import com.norsavo.phoenixduels.sdk.hooks.essentials.EssentialsHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.minimessage.MiniMessageHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import lombok.Getter;

import org.bukkit.event.Listener;

public class PhoenixDuels extends ServerPlugin implements DuelsPlugin {

    /**
     * Assigned in the constructor, so it is null until a PhoenixDuels has been built and is
     * replaced if another one is built.
     */
    private static PhoenixDuels INSTANCE;

    /**
     * Returns the same singleton as getInstance.
     */
    @Deprecated
    public static PhoenixDuels getLegacyInstance() {
        return INSTANCE;
    }

    public static PhoenixDuels getInstance() {
        return INSTANCE;
    }

    /**
     * These classes are named only as strings and resolved at run time through ReflectiveClasses.
     * registerListenerIfPresent and initPremiumConfiguration skip any class that newInstanceOrNull
     * cannot create.
     */
    private static final String DISCORD_LISTENER_CLASS = "com.norsavo.phoenixduels.discord.DiscordMatchLogListener";
    private static final String KILL_EFFECT_LISTENER_CLASS = "com.norsavo.phoenixduels.listeners.KillEffectListener";
    private static final String TRIMS_LISTENER_CLASS = "com.norsavo.phoenixduels.listeners.TrimsListener";
    private static final String REPLAY_LISTENER_CLASS = "com.norsavo.phoenixduels.listeners.ReplayListener";
    private static final String REPLAY_SERVICE_CLASS = "com.norsavo.phoenixduels.replay.ReplayService";
    private static final String DISCORD_WEBHOOK_QUEUE_CLASS = "com.norsavo.phoenixduels.discord.DiscordWebhookQueue";
    private static final String BUNDLED_ADDONS_INSTALLER_CLASS = "com.norsavo.phoenixduels.internal.BundledAddonsInstaller";
    private static final String PREMIUM_EDITOR_BOOTSTRAP_CLASS = "com.norsavo.phoenixduels.internal.PremiumEditorBootstrap";

    /**
     * Source of the edition, settings, configuration worker and version data that the delegating
     * getters below return.
     */
    private final BukkitPlatform platform;

    @Getter
    private TemplatesConfiguration templatesConfiguration;
    @Getter
    private EloRankingConfiguration eloConfiguration;
    @Getter
    private FeatureTogglesConfiguration featureTogglesConfiguration;
    /**
     * Set only in the premium edition, and left null when the class cannot be instantiated; onLoad
     * and onReload check for null before validating them.
     */
    @Getter
    private ConfigurationFile replayConfiguration;
    @Getter
    private ConfigurationFile discordConfiguration;
    /**
     * Opened in onLoad, closed and reopened by onReload, and closed in onUnload.
     */
    @Getter
    private final AsyncQueueMultiWorker filesWorker;
    @Getter
    private final DuelsStorage storage;
    @Getter
    private final VanisherHandler vanisherHandler;
    @Getter
    private final NametagHandler nametagHandler;
    @Getter
    private final MatchTablistHandler matchTablistHandler;

    @Getter
    private final BlobManager blobManager;
    @Getter
    private final RegenStateManager regenStateManager;
    @Getter
    private final PlayersManager playersManager;
    @Getter
    private final PartyManager partyManager;
    @Getter
    private final ModesManager modesManager;
    @Getter
    private final KitsManager kitsManager;
    @Getter
    private final MapsManager mapsManager;
    @Getter
    private final MatchsManager matchsManager;
    @Getter
    private final StatsManager statsManager;
    /**
     * Stays null until onLoad reaches its database step.
     */
    @Getter
    private DatabaseProvider databaseProvider;
    /**
     * True once onLoad finds either WorldEdit or its asynchronous fork among the loaded plugins.
     */
    @Getter
    private boolean worldEditInstalled;

    /**
     * INSTANCE and the API instance are set first, so the singleton is already available while the
     * configurations, handlers and managers below are being constructed.
     */
    public PhoenixDuels(BukkitPlatform platform) throws Exception {
        super(platform);
        this.platform = platform;

        INSTANCE = this;
        PhoenixDuelsAPI.setPluginInstance(this);

        // In the premium edition, bundled addons are installed and editors are registered before
        // any configuration file is read.
        if (getEdition() == Edition.PREMIUM) {
            ReflectiveClasses.invokeStaticWithArg(BUNDLED_ADDONS_INSTALLER_CLASS, "ensurePresent", PhoenixDuels.class, this);
            ReflectiveClasses.invokeStaticNoArgs(PREMIUM_EDITOR_BOOTSTRAP_CLASS, "registerEditors");
        }

        // init reads the named file and returns a more general type, hence the cast back to each
        // concrete configuration class.
        this.templatesConfiguration = (TemplatesConfiguration) new TemplatesConfiguration().init("templates.yml");
        this.eloConfiguration = (EloRankingConfiguration) new EloRankingConfiguration().init("elo.yml");
        this.featureTogglesConfiguration = (FeatureTogglesConfiguration) new FeatureTogglesConfiguration().init("feature_toggles.yml");
        if (getEdition() == Edition.PREMIUM) {
            // The configuration classes are named as strings, so a build without them leaves both
            // fields null.
            this.replayConfiguration = initPremiumConfiguration("com.norsavo.phoenixduels.configurations.ReplayConfiguration", "replay.yml");
            this.discordConfiguration = initPremiumConfiguration("com.norsavo.phoenixduels.discord.DiscordConfiguration", "discord.yml");
        }
        // Managers are only constructed here; each one is loaded later in onLoad. PlayersManager
        // is the only one built without a reference to this plugin.
        this.filesWorker = new AsyncQueueMultiWorker(this);
        this.storage = new DuelsStorage(this);
        this.vanisherHandler = new VanisherHandler(this);
        this.nametagHandler = new NametagHandler(this);
        this.matchTablistHandler = new MatchTablistHandler(this);
        this.blobManager = new BlobManager(this);
        this.regenStateManager = new RegenStateManager(this);
        this.playersManager = new PlayersManager();
        this.partyManager = new PartyManager(this);
        this.modesManager = new ModesManager(this);
        this.kitsManager = new KitsManager(this);
        this.mapsManager = new MapsManager(this);
        this.matchsManager = new MatchsManager(this);
        this.statsManager = new StatsManager(this);
    }

    /**
     * Checked throughout this class to gate the premium-only steps.
     */
    public Edition getEdition() {
        return platform.getEdition();
    }

    @Override
    public void onInit() throws Exception {
        // Legacy files are copied only when the platform reports that the data folder was created
        // on this enable.
        if (platform.isPluginFolderCreatedOnEnable()) {
            moveLegacyFiles();
        }

        // UiComponents and Services are enabled before the hook providers are registered, and
        // onLoad later draws the database service from Services.
        UiComponents.enable(this);
        Services.enable(this);
        getHookRegistry().registerProvider(new VaultHookProvider());
        getHookRegistry().registerProvider(new MiniMessageHookProvider());
        getHookRegistry().registerProvider(new PlaceholderHookProvider(new PlaceholdersExpansion()));

        // The premium edition registers two extra hook providers on top of the three shared ones.
        if (getEdition() == Edition.PREMIUM) {
            getHookRegistry().registerProvider(new EssentialsHookProvider());
            getHookRegistry().registerProvider(new MetadataVanishHookProvider());
        }

        StringKeyStore.initialize(this);
    }

    @Override
    public void onLoad() throws Exception {
        // Migration runs only in the premium edition. A ".ongoing-migration" marker resumes an
        // unfinished migration. Otherwise, when manual migration is required, the operator must
        // create ".start-migration", or the plugin prints guidance and disables itself.
        if (getEdition() == Edition.PREMIUM) {
            // Perform data migrations
            if (new File(getDataFolder(), ".ongoing-migration").exists()) {
                // Each failed migration disables the plugin, and the return stops onLoad before
                // any listener, command or database is set up.
                if (!PluginMigration.migrate(this)) {
                    org.bukkit.Bukkit.getPluginManager().disablePlugin(platform);
                    return;
                }
            } else if (PluginMigration.requiresManualMigration()) {
                if (!new File(getDataFolder(), ".start-migration").exists()) {
                    sendConsoleMessage("§c§nThis version requires manual migration of your previous data folder.");
                    sendConsoleMessage("§c§nNot all data will be transferred automatically, so proceed carefully.");
                    sendConsoleMessage("§c§nIf you’re not ready to migrate, switch back to the legacy jar.");
                    sendConsoleMessage("§7Please follow the migration guide at:");
                    sendConsoleMessage("§7- https://docs.example/migration");
                    org.bukkit.Bukkit.getPluginManager().disablePlugin(platform);
                    return;
                }
                if (!PluginMigration.migrate(this)) {
                    org.bukkit.Bukkit.getPluginManager().disablePlugin(platform);
                    return;
                }
            }
        }

        // Patches run before listeners, storage and managers are loaded.
        sendConsoleMessage("§eChecking for possible migrations...");
        // Execute patch
        new DuelsPatches(this).load();

        // Register free listeners
        getEventBus().registerListener(new EditorListener());

        if (getEdition() == Edition.PREMIUM) {
            registerListenerIfPresent(DISCORD_LISTENER_CLASS);
        }

        // Register the command executor
        PhoenixDuelsCommand duelsCommand = new PhoenixDuelsCommand();
        // One PhoenixDuelsCommand instance serves as both executor and tab completer for the
        // "phoenixduels" command.
        original.getCommand("phoenixduels").setExecutor(duelsCommand);
        original.getCommand("phoenixduels").setTabCompleter(duelsCommand);

        // Optional plugin hooks
        this.worldEditInstalled = org.bukkit.Bukkit.getServer().getPluginManager().getPlugin("WorldEdit") != null
                || org.bukkit.Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") != null;
        // When neither editing plugin is present, only console hints are printed and
        // WorldEdit.initialize is skipped.
        if (worldEditInstalled) {
            sendConsoleMessage("§7WorldEdit founded. Preparing placeholders...");
            WorldEdit.initialize(original);
        } else {
            sendConsoleMessage("§7WorldEdit is not installed. If you want to support arena regen in this plugin install it.");
            sendConsoleMessage("§7-> See more at: https://www.spigotmc.org/resources/fastasyncworldedit.13932/ §e(Recommended)");
            sendConsoleMessage("§7-> See more at: https://dev.bukkit.org/projects/worldedit");
        }
        // Each combat hook is initialized only when its matching plugin is loaded on the server.
        if (org.bukkit.Bukkit.getServer().getPluginManager().getPlugin("CombatLogX") != null) {
            sendConsoleMessage("§7CombatLogX founded. Enabling hook...");
            CombatLogXHook.initialize(this);
        }
        if (org.bukkit.Bukkit.getServer().getPluginManager().getPlugin("DeluxeCombat") != null) {
            sendConsoleMessage("§7DeluxeCombat founded. Enabling hook...");
            DeluxeCombatHook.initialize(this);
        }
        // The replay listener needs both the premium edition and the replay plugin. Even then it
        // is registered only if its class can be created.
        if (getEdition() == Edition.PREMIUM && org.bukkit.Bukkit.getServer().getPluginManager().getPlugin("BetterReplay") != null) {
            sendConsoleMessage("§7BetterReplay founded. Enabling hook...");
            registerListenerIfPresent(REPLAY_LISTENER_CLASS);
        }

        // Initialize underlying systems
        filesWorker.open();
        Translations.register(this);
        storage.load();

        sendConsoleMessage("§eLoading commands...");
        new CommandsRegistry().register();

        sendConsoleMessage("§eLoading database...");
        // Premium builds the provider from the configured database type, which is humanized and
        // lowercased for the console line. Lite always uses the configuration from
        // DatabaseConfiguration.sqlite().
        if (getEdition() == Edition.PREMIUM) {
            sendConsoleMessage("§eInitializing " + StringUtil.humanize(getConfiguration().getDatabase().getType()).toLowerCase() + " database provider...");
            this.databaseProvider = Services.getDatabaseService().createProvider(this, getConfiguration().getDatabase());
        } else {
            this.databaseProvider = Services.getDatabaseService().createProvider(this, DatabaseConfiguration.sqlite());
        }

        if (getEdition() == Edition.PREMIUM) {
            registerListenerIfPresent(KILL_EFFECT_LISTENER_CLASS);
            registerListenerIfPresent(TRIMS_LISTENER_CLASS);
        }

        // Load essential components
        vanisherHandler.load();
        nametagHandler.load();
        matchTablistHandler.load();

        sendConsoleMessage("§eLoading main components...");
        // Every configuration worker is validated here. The two optional configurations are
        // validated only when they were created.
        templatesConfiguration.getWorker().validate();
        eloConfiguration.getWorker().validate();
        featureTogglesConfiguration.getWorker().validate();
        if (replayConfiguration != null) {
            replayConfiguration.getWorker().validate();
        }
        if (discordConfiguration != null) {
            discordConfiguration.getWorker().validate();
        }

        sendConsoleMessage("§eLoading menus...");
        // Menus load first, then player data, blobs and regen state, and then the duel managers in
        // a fixed order: party, kits, modes, maps, matches and stats.
        MenuRegistry.getInstance().load();

        sendConsoleMessage("§eLoading players data...");
        this.playersManager.load();

        sendConsoleMessage("§eLoading blobs...");
        blobManager.load();
        regenStateManager.load();

        // Initialize duels engine managers
        sendConsoleMessage("§eLoading duels settings...");
        this.partyManager.load();
        this.kitsManager.load();
        // Counts are logged right after each load, so they reflect what that load produced.
        sendConsoleMessage("§7Loaded " + kitsManager.countKits() + " kits.");
        this.modesManager.load();
        sendConsoleMessage("§7Loaded " + modesManager.countModes() + " modes.");
        this.mapsManager.load();
        sendConsoleMessage("§7Loaded " + mapsManager.countMaps() + " arenas.");
        this.matchsManager.load();
        this.statsManager.load();

        // sounds.yml is validated through a fresh ConfigurationWorker, both here and in onReload.
        new ConfigurationWorker(this, SoundRegistry.getConfiguration(), "sounds.yml").validate();

        // The premium background tasks start only after every manager has loaded.
        if (getEdition() == Edition.PREMIUM) {
            ReflectiveClasses.invokeStaticNoArgs(REPLAY_SERVICE_CLASS, "startRetentionTask");
            ReflectiveClasses.invokeStaticNoArgs(DISCORD_WEBHOOK_QUEUE_CLASS, "startFlushTask");
        }

        // Expose the public API
        PartiesFacade.initialize(this.partyManager);
        MatchFacade.initialize(this.modesManager, this.mapsManager, this.matchsManager);

        // The system property turns off the metrics library's relocation check before Metrics is
        // constructed. The pie chart reports "Premium" or "Lite" from getEdition.
        System.setProperty("bstats.relocatecheck", "false");
        Metrics metrics = new Metrics(original, 17854);
        metrics.addCustomChart(new SimplePie("premium_vs_lite", () -> getEdition() == Edition.PREMIUM ? "Premium" : "Lite"));
    }

    /**
     * Returns null when the class cannot be instantiated; otherwise returns the result of init on
     * the named file.
     */
    private ConfigurationFile initPremiumConfiguration(String className, String fileName) throws Exception {
        ConfigurationFile configuration = (ConfigurationFile) ReflectiveClasses.newInstanceOrNull(className);
        return configuration == null ? null : configuration.init(fileName);
    }

    /**
     * Registers the listener on the event bus only when the class can be created, and silently
     * skips it otherwise.
     */
    private void registerListenerIfPresent(String className) {
        Listener listener = (Listener) ReflectiveClasses.newInstanceOrNull(className);
        if (listener != null) {
            getEventBus().registerListener(listener);
        }
    }

    @Override
    public void onUnload() throws Exception {
        // Managers unload roughly in reverse of their load order, stats first, and each one is
        // null-checked before unload is called.
        if (statsManager != null)
            statsManager.unload();
        if (matchsManager != null)
            matchsManager.unload();
        if (mapsManager != null)
            mapsManager.unload();
        if (modesManager != null)
            modesManager.unload();
        if (partyManager != null)
            partyManager.unload();

        if (playersManager != null)
            playersManager.unload();

        if (blobManager != null)
            blobManager.unload();

        if (regenStateManager != null)
            regenStateManager.unload();

        if (nametagHandler != null)
            nametagHandler.unload();
        if (vanisherHandler != null)
            vanisherHandler.unload();

        // Menus, storage and the files worker are released after the managers. UiComponents and
        // Services are disabled last, reversing the order in onInit.
        MenuRegistry.dispose();
        storage.unload();
        filesWorker.close();

        UiComponents.disable();
        Services.disable();
    }

    @Override
    public void onReload() throws Exception {
        // Closing and reopening the files worker and the platform configuration worker restarts
        // them before the platform configuration is validated again.
        filesWorker.close();
        filesWorker.open();

        platform.getConfigurationWorker().close();
        platform.getConfigurationWorker().open();
        platform.getConfigurationWorker().validate();

        // Translations and menus reload before the managers. The managers then reload in this
        // order: blobs, players, matches, kits, modes and maps.
        Translations.reload();
        MenuRegistry.reload();

        blobManager.reload();
        playersManager.reload();
        matchsManager.reload();
        kitsManager.reload();
        modesManager.reload();
        mapsManager.reload();

        // Configuration files are revalidated through new ConfigurationWorker instances, and the
        // optional ones only when they are non-null.
        new ConfigurationWorker(this, SoundRegistry.getConfiguration(), "sounds.yml").validate();
        new ConfigurationWorker(this, featureTogglesConfiguration, "feature_toggles.yml").validate();
        if (replayConfiguration != null) {
            new ConfigurationWorker(this, replayConfiguration, "replay.yml").validate();
        }
        if (discordConfiguration != null) {
            new ConfigurationWorker(this, discordConfiguration, "discord.yml").validate();
        }

        // Addons are disabled and then loaded again, but only when an addon registry exists.
        if (addonRegistry != null) {
            addonRegistry.disableAddons();
            addonRegistry.loadAddons();
        }

    }

    @Override
    public boolean isDebugEnabled() {
        // Read from the settings configuration on each call, so the debug flag follows any reload.
        return getConfiguration().isDebug();
    }

    private void moveLegacyFiles() {
        // The legacy folder is a sibling directory named "PhoenixDuels" beside the data folder.
        // The copy returns early when that folder is absent or is not a directory.
        final File legacyFolder = new File(getDataFolder().getParentFile(), "PhoenixDuels");
        final File targetFolder = getDataFolder();
        if (!(legacyFolder.exists() && legacyFolder.isDirectory())) {
            return;
        }
        try {
            if (!targetFolder.exists()) {
                targetFolder.mkdirs();
            }
            // Files are copied rather than moved, and REPLACE_EXISTING lets legacy content
            // overwrite same-named entries in the data folder.
            for (File file : legacyFolder.listFiles()) {
                final Path path = file.toPath();
                final Path targetPath = new File(targetFolder, file.getName()).toPath();
                if (file.isDirectory()) {
                    // Directories named "menus" or "translations", matched without regard to case,
                    // are not carried over.
                    if (file.getName().equalsIgnoreCase("menus") || file.getName().equalsIgnoreCase("translations")) {
                        continue;
                    }
                    // Files.walk visits a directory before its contents, so each folder is created
                    // before the files inside it are copied. For example, source
                    // ".../PhoenixDuels/arenas/x/y.yml" relativized against
                    // ".../PhoenixDuels/arenas" gives "x/y.yml", which resolves to
                    // "<dataFolder>/arenas/x/y.yml".
                    try (Stream<Path> walk = Files.walk(path)) {
                        walk.forEach(source -> {
                                try {
                                    Path destination = targetPath.resolve(path.relativize(source));
                                    Files.copy(source, destination, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                    }
                } else {
                    Files.copy(path, targetPath, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            getLogger().error("Error moving legacy files", e);
        }
    }

    /**
     * Sends the raw string to the console, so the § colour codes used in this class are passed
     * through unchanged.
     */
    public void sendConsoleMessage(String message) {
        org.bukkit.Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * This accessor and the ones below delegate to the platform, so settings, the configuration
     * worker, update state and versions all come from it.
     */
    @Override
    public SettingsConfiguration getConfiguration() {
        return platform.getConfiguration();
    }

    public AsyncQueueConfigurationWorker getConfigurationWorker() {
        return platform.getConfigurationWorker();
    }

    public boolean isPluginFolderCreatedOnEnable() {
        return platform.isPluginFolderCreatedOnEnable();
    }

    public boolean needUpdate() {
        return platform.needUpdate();
    }

    public ProductVersion getCurrentVersion() {
        return platform.getCurrentVersion();
    }

    public ProductVersion getAvailableVersion() {
        return platform.getAvailableVersion();
    }

    @Override
    public BukkitPlatform getPlatform() {
        return platform;
    }

}
