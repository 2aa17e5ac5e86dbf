/*
 * Starts, switches and stops the duels plugin on the server. The constructor builds every
 * configuration, handler and manager up front. The base plugin's lifecycle then calls onInit to
 * register UI, Bedrock form and hook support, onLoad to migrate data, open files and the database
 * and load the managers in a fixed order, and onUnload to dispose of them again. A volatile
 * safeMode flag splits the runtime into full and limited mode: startSafeMode or startFull sets it
 * before init and load, while enterSafeMode and exitSafeMode switch it later. Teardown and mode
 * switches run each action through step, so one failure is logged and the rest still run.
 */
package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.api.DuelsPlugin;
import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.commands.PhoenixDuelsCommand;
import com.norsavo.phoenixduels.configurations.EloRankingConfiguration;
import com.norsavo.phoenixduels.configurations.FeatureTogglesConfiguration;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.configurations.TemplatesConfiguration;
import com.norsavo.phoenixduels.configurations.cache.DuelsStorage;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.handler.BettingHandler;
import com.norsavo.phoenixduels.handler.MatchTablistHandler;
import com.norsavo.phoenixduels.handler.NametagHandler;
import com.norsavo.phoenixduels.handler.VanisherHandler;
import com.norsavo.phoenixduels.internal.PremiumModule;
import com.norsavo.phoenixduels.internal.SafeModeGuard;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffRestoreTask;
import com.norsavo.phoenixduels.lib.bstats.bukkit.Metrics;
import com.norsavo.phoenixduels.lib.bstats.charts.SimplePie;
import com.norsavo.phoenixduels.lib.common.services.Services;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor.LayoutEditorContext;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.AsyncQueueMultiWorker;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.scoreboard.ScoreboardTeams;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.PluginMigration;
import com.norsavo.phoenixduels.limbo.StringKeyStore;
import com.norsavo.phoenixduels.limbo.hooks.CombatLogXHook;
import com.norsavo.phoenixduels.limbo.hooks.DeluxeCombatHook;
import com.norsavo.phoenixduels.limbo.hooks.expansions.PlaceholdersExpansion;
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
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.patches.DuelsPatches;
import com.norsavo.phoenixduels.registry.CommandsRegistry;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;
import com.norsavo.phoenixduels.sdk.hooks.essentials.EssentialsHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.floodgate.FloodgateHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.geyser.GeyserHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.itemsadder.ItemsAdderHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.minimessage.MiniMessageHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.nexo.NexoHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.phoenixcurrencies.PhoenixCurrenciesHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.phoenixpack.PhoenixPackHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.vanish.MetadataVanishHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.worldedit.WorldEditHook;
import com.norsavo.phoenixduels.sdk.hooks.worldedit.WorldEditHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommandManager;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.stream.Stream;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

/**
 * Main class of our plugin on server-side.
 */
public class PhoenixDuels extends ServerPlugin implements DuelsPlugin {

    /**
     * Assigned first thing in the constructor, so both static accessors return null until a plugin
     * has been constructed, and a later construction replaces the reference.
     */
    private static PhoenixDuels INSTANCE;

    /**
     * Gets the instance of the plugin.
     *
     * @return the instance of the plugin
     */
    @Deprecated
    public static PhoenixDuels getLegacyInstance() {
        // Reads the same field as getInstance; the two differ only in the deprecation mark.
        return INSTANCE;
    }

    /**
     * Gets the instance of the plugin.
     *
     * @return the instance of the plugin
     */
    public static PhoenixDuels getInstance() {
        return INSTANCE;
    }

    /**
     * Server-side wrapper that the edition, settings configuration, configuration worker and
     * update data are all read from, which is why it is assigned before getEdition is first
     * called.
     */
    @Getter
    private final BukkitPlatform platform;

    /**
     * The three yml-backed configurations are read in the constructor through init; their workers
     * are validated only later, in onLoad.
     */
    @Getter private TemplatesConfiguration templatesConfiguration;
    @Getter private EloRankingConfiguration eloConfiguration;
    @Getter private FeatureTogglesConfiguration featureTogglesConfiguration;
    /**
     * Null unless the edition is PREMIUM; every use below checks for null first.
     */
    @Getter private final PremiumModule premiumModule;
    /**
     * Shared asynchronous writer: opened in onLoad, closed and reopened by flushPendingSaves, and
     * closed for good in onUnload.
     */
    @Getter private final AsyncQueueMultiWorker filesWorker;

    @Getter private final DuelsStorage storage;
    @Getter private final VanisherHandler vanisherHandler;
    @Getter private final NametagHandler nametagHandler;
    /**
     * Created only in onLoad, so it stays null if loading stops early; onUnload checks for that.
     */
    @Getter private ScoreboardTeams scoreboardTeams;
    @Getter private final MatchTablistHandler matchTablistHandler;

    @Getter private final BlobManager blobManager;
    @Getter private final RegenStateManager regenStateManager;
    @Getter private final PlayersManager playersManager;
    @Getter private final PartyManager partyManager;
    @Getter private final ModesManager modesManager;
    @Getter private final KitsManager kitsManager;
    @Getter private final MapsManager mapsManager;
    @Getter private final MatchsManager matchsManager;
    @Getter private final StatsManager statsManager;

    /**
     * Set in onLoad; closeDatabase clears it before closing, so a second close finds null and does
     * nothing.
     */
    @Getter private DatabaseProvider databaseProvider;

    /**
     * Created in onLoad; onReload calls it without a null check, so a reload needs a completed
     * load first.
     */
    @Getter private CommandsRegistry commandsRegistry;
    /**
     * Non-null exactly while the layout editor is open; openLayoutEditor and closeLayoutEditor
     * keep that rule.
     */
    @Getter private LayoutEditorContext layoutEditor;
    /**
     * True when a WorldEditHook was among the registered hooks during the last onLoad.
     */
    @Getter private boolean worldEditInstalled;
    /**
     * Stays null when no such hook was found; read it through getWorldEdit, which refuses null.
     */
    private WorldEditHook worldEdit;

    /**
     * Created near the end of onLoad and stopped through reflection in shutdownMetrics.
     */
    private Metrics metrics;
    @Getter private final SafeModeGuard safeModeGuard;
    /**
     * Volatile, so a mode switch made on one thread is seen by threads that read the flag
     * afterwards.
     */
    @Getter private volatile boolean safeMode;
    /**
     * Becomes true only at the very end of onLoad; enterSafeMode does nothing before that.
     */
    @Getter private boolean started;
    /**
     * Records whether the add-ons were initialized, so that exitSafeMode can catch up after a
     * safe-mode start.
     */
    private boolean addonsInitialized;

    public WorldEditHook getWorldEdit() {
        // Throws NullPointerException with this message when no WorldEdit hook was found, so check
        // isWorldEditInstalled first.
        return Objects.requireNonNull(worldEdit, "WorldEdit not installed or component not initialized");
    }

    /**
     * The static instance and the API instance are set before any component is built, so code run
     * by the constructors below already finds this plugin through them.
     */
    public PhoenixDuels(BukkitPlatform platform) throws Exception {
        super(platform);
        this.platform = platform;
        INSTANCE = this;

        PhoenixDuelsAPI.setPluginInstance(this);
        // Only a PREMIUM edition gets the module; getEdition reads the platform, which was
        // assigned just above.
        premiumModule = getEdition() == Edition.PREMIUM
                ? PremiumModule.create(this)
                : null;

        // init returns a more general type, hence the casts; each call reads the named yml file.
        templatesConfiguration = (TemplatesConfiguration) new TemplatesConfiguration().init("templates.yml");
        eloConfiguration = (EloRankingConfiguration) new EloRankingConfiguration().init("elo.yml");
        featureTogglesConfiguration = (FeatureTogglesConfiguration) new FeatureTogglesConfiguration().init("feature_toggles.yml");
        filesWorker = new AsyncQueueMultiWorker(this);
        storage = new DuelsStorage(this);
        vanisherHandler = new VanisherHandler(this);
        nametagHandler = new NametagHandler(this);
        matchTablistHandler = new MatchTablistHandler(this);

        blobManager = new BlobManager(this);
        regenStateManager = new RegenStateManager(this);
        // Unlike the other managers, this one is built without a plugin reference.
        playersManager = new PlayersManager();
        partyManager = new PartyManager(this);
        modesManager = new ModesManager(this);
        kitsManager = new KitsManager(this);
        mapsManager = new MapsManager(this);
        matchsManager = new MatchsManager(this);
        statsManager = new StatsManager(this);
        // Built here but inactive; enable and disable are called when limited mode starts and
        // stops.
        safeModeGuard = new SafeModeGuard(this);
    }

    public Edition getEdition() {
        return platform.getEdition();
    }

    /**
     * Safe mode keeps the plugin usable when the license cannot be verified yet.
     *
     * @return whether add-ons may run
     */
    @Override
    protected boolean usesAddons() {
        // The base plugin asks this to decide whether add-ons may run, so add-ons stay off
        // whenever safeMode is set.
        return !safeMode;
    }

    /**
     * Starts the plugin in safe mode, with the duels disabled.
     *
     * @throws Exception if loading fails
     */
    public void startSafeMode() throws Exception {
        // The flag is set before init and load, so onInit's addonsInitialized and onLoad's
        // limited-mode branches see the chosen mode.
        safeMode = true;
        init();
        load();
    }

    /**
     * Loads every manager and starts the add-ons.
     *
     * @throws Exception if loading fails
     */
    public void startFull() throws Exception {
        // Same sequence as startSafeMode, with the flag cleared so add-ons are initialized and the
        // layout editor opens.
        safeMode = false;
        init();
        load();
    }

    /**
     * Drops from full mode back to safe mode while the plugin is running.
     */
    public void enterSafeMode() {
        // Does nothing when already in limited mode or when onLoad has not finished.
        if (safeMode || !started) {
            return;
        }

        // Raised before the teardown, so usesAddons reports limited mode while the steps below
        // run.
        safeMode = true;

        // Queues are emptied first, then running matches are force-shut (not the server-shutdown
        // cancel) and pending bets are returned; each runs through step, so a failure does not
        // stop the later actions.
        step("clear the queues", this::clearQueues);
        endMatches(false);
        step("return the pending bets", BettingHandler::cancelAllSessions);

        // Add-ons are only disabled here, not unloaded, so exitSafeMode can load them again.
        step("stop the add-ons", () -> getAddonRegistry().disableAddons());

        step("close the layout editor", this::closeLayoutEditor);
        step("close the editors", this::closeOpenEditors);
        // Reloads the players manager once the matches and editors are gone.
        step("save the players", playersManager::reload);
        // Last step: only now is the guard enabled and the console told.
        step("start the limited mode", this::enableSafeModeRuntime);
    }

    /**
     * Brings the plugin back to full mode within the same server run.
     *
     * @throws Exception if the add-ons cannot be loaded
     */
    public void exitSafeMode() throws Exception {
        // Does nothing outside limited mode.
        if (!safeMode) {
            return;
        }

        // The guard is switched off before the flag is cleared; any exception thrown by the add-on
        // calls below reaches the caller with full mode already set.
        safeModeGuard.disable();
        safeMode = false;

        if (!addonsInitialized) {
            // A safe-mode start skipped the initialization of the add-ons
            addonsInitialized = true;
            // The flag is set before the call, so add-ons are initialized at most once even if
            // this call throws.
            getAddonRegistry().initializeAddons();
        }

        // Reopens the editor closed by enterSafeMode (a no-op when it is already open) before the
        // add-ons load.
        openLayoutEditor();
        getAddonRegistry().loadAddons();
    }

    /**
     * Installs the runtime guard of the limited mode and tells the console about it.
     */
    private void enableSafeModeRuntime() {
        safeModeGuard.enable();
        // The console line lists what keeps working in limited mode.
        sendConsoleMessage("§c[PhoenixDuels] Running in limited mode: stats, lost items, parties and the admin stat commands keep working. Duels, queues, editors and add-ons are off until the license is valid.");
    }

    /**
     * Removes every queued profile from its queue.
     */
    private void clearQueues() {
        // Both the queue collection and each queue's profiles are copied, so removing profiles
        // never changes a collection while it is being iterated.
        for (QueueMatchmaker<? extends ProfileQueueData> queue : new ArrayList<>(this.matchsManager.getQueues().values())) {
            for (ProfileQueueData data : new ArrayList<>(queue.getQueuedProfiles())) {
                this.matchsManager.removeProfileFromQueue(data.getProfile(), false);
            }
        }
    }

    /**
     * Opens the layout editor unless it is already open.
     */
    private void openLayoutEditor() {
        // Idempotent: a second call while an editor exists keeps the existing one.
        if (this.layoutEditor != null) {
            return;
        }

        // The prefix supplier looks up the first line of the translation each time it is called,
        // so a Translations.reload changes the prefix without a new editor.
        this.layoutEditor = new LayoutEditorContext(this, getTranslationsProvider(),
            () -> Translations.t("plugin-prefix")[0]
        );
        this.layoutEditor.enable();
    }

    private void closeLayoutEditor() {
        // The field is cleared before disable, so the editor counts as closed even if disable
        // throws, and openLayoutEditor can build a fresh one.
        LayoutEditorContext editor = this.layoutEditor;
        this.layoutEditor = null;
        if (editor != null) {
            editor.disable();
        }
    }

    /**
     * Closes the inventory of every player who has an editor layout view open.
     */
    private void closeOpenEditors() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each player's check and close is handed to the scheduler for that player instead of
            // running inside this loop.
            this.getScheduler().runSync(player, () -> {
                // Only inventories held by an EditorLayoutView are closed; any other open
                // inventory is left alone.
                if (player.getOpenInventory().getTopInventory().getHolder() instanceof EditorFacade.EditorLayoutView) {
                    player.closeInventory();
                }
            });
        }
    }

    @Override
    public void onInit() throws Exception {
        // A full start initializes the add-ons right away; a safe-mode start leaves this false so
        // exitSafeMode does it later.
        addonsInitialized = !safeMode;

        if (this.platform.isPluginFolderCreatedOnEnable()) {
            // Only when the platform reports that the data folder was created on this enable, so
            // an existing install is never overwritten by the legacy folder. The settings are read
            // again, as the copied config.yml replaced the one read before the start.
            moveLegacyFiles();
            // Re-validates the settings from the copied config.yml.
            this.platform.getConfigurationWorker().validate();
        }

        // Bound to the current hook registry, so namespaced materials are resolved by whichever
        // hooks are loaded when the lookup runs.
        ComplexMaterial.registerHookResolver(this.getHookRegistry()::resolveNamespacedMaterial);

        // UI foundation
        UiComponents.enable(this);

        // Bedrock players are served through forms instead of click menus
        BedrockClicks.setPicker(new BedrockClicks.Picker() {
            @Override
            public boolean isBedrock(Player player) {
                // The choice between forms and click menus rests on Bedrock.usesForms.
                return Bedrock.usesForms(player);
            }

            @Override
            public void pick(Player player, String title, java.util.List<String> choices,
                             IntConsumer chosen, Runnable dismissed) {
                // Choices are copied and a back button is appended last, so its index equals
                // choices.size(); with three choices, indexes 0 to 2 go to chosen and 3 to
                // dismissed.
                java.util.List<String> buttons = new ArrayList<>(choices);
                buttons.add(BedrockForms.line("bedrock.click-actions.back"));
                boolean sent = BedrockForms.choose(player, title,
                        BedrockForms.line("bedrock.click-actions.content"), buttons, index -> {
                            // Any index past the real choices is the back button.
                            if (index < choices.size()) {
                                chosen.accept(index);
                            } else {
                                dismissed.run();
                            }
                        }, dismissed);
                // When the form could not be sent, dismissed runs at once, so the caller is not
                // left waiting for an answer.
                if (!sent) {
                    dismissed.run();
                }
            }

            @Override
            public boolean ask(Player player, String title, String field, String prompt,
                               String initial, Consumer<String> answer) {
                // The title, prompt and field text are each passed through richText, with the
                // prompt placed before the field label.
                return BedrockForms.ask(player, BedrockForms.richText(title),
                        BedrockForms.richText(prompt), BedrockForms.richText(field),
                        initial, answer);
            }

            @Override
            public boolean askInputs(Player player, String title, String prompt,
                                     java.util.List<String> labels, java.util.List<String> initial,
                                     Consumer<java.util.List<String>> answers) {
                // Passes everything straight through, without richText.
                return BedrockForms.askInputs(player, title, prompt, labels, initial, answers);
            }

            @Override
            public boolean askList(Player player, String title, String field, String prompt,
                                   java.util.List<String> initial, Consumer<java.util.List<String>> answer) {
                // Only the title, the initial list and the callback are forwarded; field and
                // prompt are not passed on.
                return BedrockForms.askList(player, title, initial, answer);
            }
        });

        // Services infrastructure
        Services.enable(this);

        // Hooks
        this.getHookRegistry().registerProvider(new NexoHookProvider());
        // The providers are only registered here; onLoad later searches the registered hooks for
        // the WorldEdit one.
        this.getHookRegistry().registerProvider(new ItemsAdderHookProvider());
        this.getHookRegistry().registerProvider(new PhoenixPackHookProvider());
        this.getHookRegistry().registerProvider(new VaultHookProvider());
        this.getHookRegistry().registerProvider(new PhoenixCurrenciesHookProvider());
        this.getHookRegistry().registerProvider(new MiniMessageHookProvider());
        this.getHookRegistry().registerProvider(new FloodgateHookProvider());
        this.getHookRegistry().registerProvider(new GeyserHookProvider());
        this.getHookRegistry().registerProvider(new PlaceholderHookProvider(new PlaceholdersExpansion()));
        this.getHookRegistry().registerProvider(new WorldEditHookProvider());

        // Two extra providers are registered only in the PREMIUM edition.
        if (this.getEdition() == Edition.PREMIUM) {
            this.getHookRegistry().registerProvider(new EssentialsHookProvider());
            this.getHookRegistry().registerProvider(new MetadataVanishHookProvider());
        }

        // Runs last in onInit, after the hooks are registered.
        StringKeyStore.initialize(this);
    }

    @Override
    public void onLoad() throws Exception {
        // Migration gate, PREMIUM only: each failure disables the plugin and returns before
        // anything else loads, so started stays false.
        if (this.getEdition() == Edition.PREMIUM) {
            // An ongoing-migration marker file means a migration already under way is continued.
            if (new File(this.getDataFolder(), ".ongoing-migration").exists()) {
                if (!PluginMigration.migrate(this)) {
                    Bukkit.getPluginManager().disablePlugin(this.platform);
                    return;
                }
            } else if (PluginMigration.requiresManualMigration()) {
                // When a manual migration is required, loading continues only if the
                // start-migration marker exists; otherwise the console gets instructions and the
                // plugin is disabled.
                if (!new File(getDataFolder(), ".start-migration").exists()) {
                    sendConsoleMessage("§c§nThis version requires manual migration of your previous data folder.");
                    sendConsoleMessage("§c§nNot all data will be transferred automatically, so proceed carefully.");
                    sendConsoleMessage("§c§nIf you’re not ready to migrate, switch back to the legacy jar.");
                    sendConsoleMessage("§7Please follow the migration guide at:");
                    sendConsoleMessage("§7- https://wiki.plugin-docs.example/duels/migration");

                    Bukkit.getPluginManager().disablePlugin(this.platform);
                    return;
                }

                if (!PluginMigration.migrate(this)) {
                    Bukkit.getPluginManager().disablePlugin(this.platform);
                    return;
                }
            }
        }

        this.sendConsoleMessage("§eChecking for possible migrations...");

        // Registering patches
        DuelsPatches patches = new DuelsPatches(this);
        // Patches are loaded before the listener, the commands and any manager.
        patches.load();

        // Registering the editor listener
        this.getEventBus().registerListener(new EditorListener());

        // Registering the command
        PhoenixDuelsCommand commandManager = new PhoenixDuelsCommand();
        // Requires the command to be declared for this plugin, since getCommand's result is used
        // without a null check; one object serves as both executor and tab completer.
        this.original.getCommand("phoenixduels").setExecutor(commandManager);
        this.original.getCommand("phoenixduels").setTabCompleter(commandManager);

        // Trying to find extra plugins
        worldEdit = null;
        // The first registered WorldEditHook wins; the search stops there.
        for (ServerHook hook : getHookRegistry().getRegisteredHooks()) {
            if (!(hook instanceof WorldEditHook)) {
                continue;
            }

            worldEdit = (WorldEditHook) hook;
            break;
        }
        // When no hook was found, the console is told how to add arena regeneration support.
        worldEditInstalled = worldEdit != null;
        if (!worldEditInstalled) {
            sendConsoleMessage("§7WorldEdit is not installed. If you want to support arena regen in this plugin install it.");
            sendConsoleMessage("§7-> See more at: https://www.spigotmc.org/resources/fastasyncworldedit.13932/ §e(Recommended)");
            sendConsoleMessage("§7-> See more at: https://dev.bukkit.org/projects/worldedit");
        }

        // Each combat hook is initialized only when the server reports a plugin of that name;
        // getPlugin returns null otherwise.
        if (Bukkit.getServer().getPluginManager().getPlugin("CombatLogX") != null) {
            sendConsoleMessage("§7CombatLogX founded. Enabling hook...");

            CombatLogXHook.initialize(this);
        }

        if (Bukkit.getServer().getPluginManager().getPlugin("DeluxeCombat") != null) {
            sendConsoleMessage("§7DeluxeCombat founded. Enabling hook...");

            DeluxeCombatHook.initialize(this);
        }

        // Configuration
        filesWorker.open();
        // Translations are registered after the files worker opens and before the layout editor,
        // whose prefix supplier reads them.
        Translations.register(this);
        // The limited mode keeps the layout editor closed
        if (!safeMode) {
            openLayoutEditor();
        }
        // Storage is loaded once the worker and translations are ready.
        storage.load();

        // Registering commands
        sendConsoleMessage("§eLoading commands...");
        commandsRegistry = new CommandsRegistry();
        // Commands are registered before the database and managers are loaded.
        commandsRegistry.register();

        // Loading database
        sendConsoleMessage("§eLoading database...");
        // PREMIUM uses the configured database settings; every other edition gets an SQLite
        // provider no matter what the settings say.
        if (this.getEdition() == Edition.PREMIUM) {
            // Turns the configured type into a readable lower-case name for the console line.
            sendConsoleMessage("§eInitializing " + StringUtil.humanize(this.getConfiguration().getDatabase().getType()).toLowerCase() + " database provider...");
            this.databaseProvider = Services.getDatabaseService().createProvider(this, this.getConfiguration().getDatabase());
        } else {
            this.databaseProvider = Services.getDatabaseService().createProvider(this, DatabaseConfiguration.sqlite());
        }
        // The premium module loads after the database provider is created and starts much later,
        // after every manager.
        if (premiumModule != null) premiumModule.load();

        vanisherHandler.load();
        // Teams are created between the vanish handler and the nametag handler.
        scoreboardTeams = ScoreboardTeams.create(this);
        nametagHandler.load();
        matchTablistHandler.load();

        // Files and configurations
        sendConsoleMessage("§eLoading main components...");
        // Validates the three configurations read in the constructor, now that the files worker is
        // open.
        templatesConfiguration.getWorker().validate();
        eloConfiguration.getWorker().validate();
        featureTogglesConfiguration.getWorker().validate();

        // Loading menus
        sendConsoleMessage("§eLoading menus...");
        // Menus load before any player, party or match data.
        MenuRegistry.getInstance().load();

        // Loading players
        sendConsoleMessage("§eLoading players data...");
        // Players load before the blobs and duel managers.
        this.playersManager.load();

        // Blob
        sendConsoleMessage("§eLoading blobs...");
        // Blob and regeneration states load before kits, modes and maps.
        blobManager.load();
        regenStateManager.load();

        // Loading duels components
        sendConsoleMessage("§eLoading duels settings...");
        // Order: parties, kits, modes, then maps, matches and stats; the counts are printed after
        // each group has loaded.
        this.partyManager.load();
        this.kitsManager.load();
        this.modesManager.load();
        // Counted after the modes: a first start's default modes register their kits.
        sendConsoleMessage("§7Loaded " + this.kitsManager.countKits() + " kits.");
        sendConsoleMessage("§7Loaded " + this.modesManager.countModes() + " modes.");
        // Maps are counted after they load, and before matches load.
        this.mapsManager.load();
        sendConsoleMessage("§7Loaded " + this.mapsManager.countMaps() + " arenas.");
        // Matches load after maps, and stats last.
        this.matchsManager.load();
        this.statsManager.load();

        // Validating files
        new ConfigurationWorker(this,
                SoundRegistry.getConfiguration(),
                "sounds.yml"
        ).validate();

        // Starting the premium module
        if (premiumModule != null) premiumModule.start();

        // The facades receive the managers only after all of them have loaded.
        PartiesFacade.initialize(partyManager);
        MatchFacade.initialize(modesManager, mapsManager, matchsManager);

        // Loading metrics
        metrics = new Metrics(this.original, 17854);

        // Custom charts
        metrics.addCustomChart(new SimplePie("premium_vs_lite", () -> {
            // The pie reports one of two values, chosen by edition.
            if (this.getEdition() == Edition.PREMIUM) {
                return "Premium";
            }
            return "Lite";
        }));

        // Register online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players already online when loading finishes have their data fetched asynchronously.
            this.playersManager.fetchPlayerDataAsync(player);
        }

        // Set only after everything above has succeeded; any exception thrown earlier leaves it
        // false.
        this.started = true;

        // In a safe-mode start the guard is installed last, after all components are up.
        if (safeMode) {
            enableSafeModeRuntime();
        }
    }

    /**
     * Ends the running matches for a server shutdown and completes any pending arena
     * regeneration.
     */
    public void shutdownGames() {
        // Does nothing when there is no matches manager.
        if (this.matchsManager == null) {
            return;
        }

        // Uses the server-shutdown cancel rather than the forced shutdown that enterSafeMode uses.
        endMatches(true);

        // Pending arena regeneration is completed at once instead of being left queued.
        step("finish the arena regeneration", BlockDiffRestoreTask::completeAllNow);
    }

    /**
     * Ends every running match.
     *
     * @param serverShutdown whether the server is shutting down
     */
    private void endMatches(boolean serverShutdown) {
        // Iterates a copy, because deleteMatch removes entries from the live map; each match gets
        // its own step, labelled with its arena identifier.
        for (ArenaMatch match : new ArrayList<>(this.matchsManager.getMatchs().values())) {
            step("end the match in arena " + match.getArena().getIdentifier(), () -> {
                // Read before the cancel or shutdown, so the premium hook sees whether the match
                // had started at that moment.
                boolean started = match.isStarted();

                if (serverShutdown) {
                    match.cancelForShutdown();
                } else {
                    match.forceShutdown();
                }

                // The match is deleted from the manager whichever way it was ended.
                this.matchsManager.deleteMatch(match);

                // Only started matches are reported to the premium module, and only when it
                // exists.
                if (started && this.premiumModule != null) {
                    this.premiumModule.onMatchShutdown(match);
                }
            });
        }
    }

    @Override
    public void onUnload() throws Exception {
        // Teardown order: guard, editor, commands, then stats, matches, bets and regeneration,
        // then maps down to the vanish handler, and finally storage, workers, services, database,
        // packets, metrics and add-on jars.
        step("stop the limited mode", this.safeModeGuard::disable);

        // Unlike closeLayoutEditor, this leaves the field pointing at the disabled editor.
        step("close the layout editor", () -> {
            if (this.layoutEditor != null) {
                this.layoutEditor.disable();
            }
        });

        // Commands are removed before any manager unloads.
        step("unregister the commands", this::unregisterCommands);

        // Each manager is null-checked before its step.
        if (this.statsManager != null) {
            step("unload the stats", this.statsManager::unload);
        }

        if (this.matchsManager != null) {
            // The matches manager's unload ends running matches and queues before bets are
            // returned.
            step("end the matches and queues", this.matchsManager::unload);
        }

        // Bets are returned after the matches have ended and before arena regeneration is
        // finished.
        step("return the pending bets", BettingHandler::cancelAllSessions);

        step("finish the arena regeneration", BlockDiffRestoreTask::completeAllNow);

        if (this.mapsManager != null) {
            step("unload the maps", this.mapsManager::unload);
        }

        if (this.modesManager != null) {
            step("unload the modes", this.modesManager::unload);
        }

        if (this.partyManager != null) {
            step("unload the parties", this.partyManager::unload);
        }

        if (this.playersManager != null) {
            step("save the players", this.playersManager::unload);
        }

        if (this.blobManager != null) {
            step("unload the blobs", this.blobManager::unload);
        }

        if (this.regenStateManager != null) {
            step("unload the regeneration states", this.regenStateManager::unload);
        }

        if (this.nametagHandler != null) {
            step("remove the nametags", this.nametagHandler::unload);
        }

        if (this.scoreboardTeams != null) {
            step("close the scoreboard teams", this.scoreboardTeams::close);
        }

        if (this.vanisherHandler != null) {
            step("reveal the ghosts", this.vanisherHandler::unload);
        }

        if (Bukkit.getServer().getPluginManager().getPlugin("DeluxeCombat") != null) {
            step("detach the DeluxeCombat hook", () -> DeluxeCombatHook.shutdown());
        }

        step("dispose the menus", MenuRegistry::dispose);

        // Storage is saved before the files worker is closed; the add-on jars are closed last of
        // all.
        step("save the storage", this.storage::unload);
        step("close the files worker", this.filesWorker::close);
        step("disable the menus", UiComponents::disable);
        step("disable the services", Services::disable);
        step("close the database", this::closeDatabase);
        // Skipped when Utilities was never initialized.
        step("remove the packet listeners", this::uninjectPacketListeners);
        step("stop the metrics", this::shutdownMetrics);

        step("close the add-on jars", () -> this.getAddonRegistry().unloadAddons());
    }

    /**
     * Unregisters this plugin's commands from the running command map.
     */
    private void unregisterCommands() {
        // The known-commands map may be null; both removal passes check for that.
        ServerCommandManager manager = this.getCommandManager();
        Map<String, Command> known = manager.getBukkitKnownCommands();

        // Iterates a copy of the registered commands while unregistering each one.
        for (ServerCommand command : new ArrayList<>(manager.getRegisteredCommands())) {
            Command registered = command.getRegisteredCommand();
            // Commands that never got a registered Bukkit command are skipped.
            if (registered == null) {
                continue;
            }

            manager.unregisterCommand(command);
            // By value, not by key
            if (known != null) {
                // Removal compares identity across all values, so every key that maps to this same
                // Command object, such as a label and its prefixed form, is removed.
                known.values().removeIf(existing -> existing == registered);
            }
        }

        // Second pass: also drops any PluginCommand still owned by this plugin, such as the one
        // set up in onLoad.
        if (known != null) {
            // Plugin commands that still belong to this plugin
            known.values().removeIf(existing -> existing instanceof PluginCommand
                    && ((PluginCommand) existing).getPlugin() == this.original);
        }
    }

    /**
     * The field is cleared before close, so repeated calls do nothing, and an SQLException reaches
     * step, which logs it.
     */
    private void closeDatabase() throws SQLException {
        DatabaseProvider provider = this.databaseProvider;
        this.databaseProvider = null;
        if (provider != null) {
            provider.close();
        }
    }

    private void uninjectPacketListeners() {
        // Packet listeners exist only after Utilities is initialized.
        if (!Utilities.isInitialized()) {
            return;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Uninjects the fake-entity packet listener from each online player.
            Utilities.getNMSFactory().uninjectFakeEntityPacketListener(player);
        }
    }

    /**
     * Stops the bStats scheduler thread, reached through reflection.
     */
    private void shutdownMetrics() throws ReflectiveOperationException {
        // Clears the field first, so a second call finds null and returns.
        Metrics current = this.metrics;
        this.metrics = null;
        if (current == null) {
            return;
        }

        // Reads the private fields by name; a missing field throws a ReflectiveOperationException,
        // which step logs.
        Field baseField = Metrics.class.getDeclaredField("metricsBase");
        baseField.setAccessible(true);
        Object base = baseField.get(current);

        Field schedulerField = base.getClass().getDeclaredField("scheduler");
        schedulerField.setAccessible(true);

        // The bundled bStats holds the scheduler in an instance field of the base, so it is read
        // from the base. shutdownNow stops the scheduler's thread, and with it queued submissions.
        Object scheduler = schedulerField.get(base);
        // Anything that is not an ExecutorService is left as it is.
        if (scheduler instanceof ExecutorService) {
            ((ExecutorService) scheduler).shutdownNow();
        }
    }

    /**
     * One shutdown task: a failure is logged, it never stops the teardown of what follows.
     *
     * @param what the action, as it must be reported in the console
     * @param step the action
     */
    private void step(String what, UnloadStep step) {
        // Catches checked and runtime exceptions plus LinkageError (such as NoClassDefFoundError);
        // any other Error still propagates and ends the teardown.
        try {
            step.run();
        } catch (Exception | LinkageError ex) {
            this.getLogger().error("Could not " + what + " while disabling", ex);
        }
    }

    /**
     * Unlike Runnable, allows checked exceptions, so method references such as closeDatabase and
     * shutdownMetrics fit.
     */
    @FunctionalInterface
    private interface UnloadStep {
        void run() throws Exception;
    }

    /**
     * Reloads this plugin fully: the settings, the components, the hooks and the extensions.
     */
    @Override
    public void reload() throws Exception {
        // Remember the labels to know whether the command tree must be resent
        Set<String> labels = CommandsRegistry.knownLabels(this.getCommandManager());

        // Pending writes are flushed before anything is unloaded or read again.
        flushPendingSaves();

        // Add-ons are disabled, then hooks and extensions are unloaded and loaded again; each base
        // registry field is null-checked.
        if (addonRegistry != null) {
            addonRegistry.disableAddons();
        }
        if (hookRegistry != null) {
            hookRegistry.unloadHooks();
        }
        if (extensionRegistry != null) {
            extensionRegistry.unloadExtensions();
        }

        if (hookRegistry != null) {
            hookRegistry.loadHooks();
        }
        if (extensionRegistry != null) {
            extensionRegistry.loadExtensions();
        }

        // Commands are reloaded before onReload, which disables the add-ons and loads them again.
        if (commandManager != null) {
            commandManager.reload();
        }

        onReload();

        // The command tree is resent only when the set of labels changed, such as when a reload
        // adds or drops an alias.
        if (!labels.equals(CommandsRegistry.knownLabels(this.getCommandManager()))) {
            CommandsRegistry.resendCommands();
        }
    }

    /**
     * Reloads only the settings, the sounds and the feature toggles, and leaves every
     * component already started untouched.
     */
    public void reloadSettings() throws Exception {
        // Flushes before validating, so no queued save can overwrite the freshly read settings.
        flushPendingSaves();

        // Only the settings, sounds and feature toggles are validated; the managers and add-ons
        // are not touched.
        this.platform.getConfigurationWorker().validate();

        new ConfigurationWorker(this, SoundRegistry.getConfiguration(), "sounds.yml")
                .validate();
        new ConfigurationWorker(this, this.featureTogglesConfiguration, "feature_toggles.yml")
                .validate();
    }

    public boolean hasLiveMatches() {
        Map<?, ?> matchs = this.matchsManager.getMatchs();
        // Locks on the map object itself, so the check is consistent with code that synchronizes
        // on the same map.
        synchronized (matchs) {
            return !matchs.isEmpty();
        }
    }

    /**
     * Same lock as hasLiveMatches, returning the size instead.
     */
    public int countLiveMatches() {
        Map<?, ?> matchs = this.matchsManager.getMatchs();
        synchronized (matchs) {
            return matchs.size();
        }
    }

    /**
     * Closes and reopens the two file writers the whole plugin shares, so pending saves
     * are written before anything is read again.
     */
    private void flushPendingSaves() {
        // Closing each worker writes out what it queued; reopening right away keeps it usable for
        // later saves.
        this.filesWorker.close();
        this.filesWorker.open();

        this.platform.getConfigurationWorker().close();
        this.platform.getConfigurationWorker().open();
    }

    /**
     * Overridden to allow translations and menu files to reload properly.
     */
    @Override
    public void onReload() throws Exception {
        // Flushes on its own because it can be called directly as well as from reload.
        flushPendingSaves();
        this.platform.getConfigurationWorker().validate();
        // Loading translations
        Translations.reload();

        // Loading menus
        MenuRegistry.reload();

        // Blobs and players reload first, then matches, kits, modes and maps.
        blobManager.reload();
        this.playersManager.reload();

        this.matchsManager.reload();
        this.kitsManager.reload();
        this.modesManager.reload();
        this.mapsManager.reload();

        // Validating files
        new ConfigurationWorker(this,
            SoundRegistry.getConfiguration(),
            "sounds.yml"
        ).validate();
        new ConfigurationWorker(this,
            this.featureTogglesConfiguration,
            "feature_toggles.yml"
        ).validate();

        // Reloading the premium module
        if (premiumModule != null) premiumModule.reload();

        // Disable add-ons to reload them.
        if (this.addonRegistry != null) {
            // Add-ons are disabled before the commands registry reloads.
            this.addonRegistry.disableAddons();
        }

        // Reloading commands
        this.commandsRegistry.reload();

        // Add-ons stay off in limited mode
        if (this.addonRegistry != null && !this.safeMode) {
            // They are loaded again only outside limited mode.
            this.addonRegistry.loadAddons();
        }
    }

    /**
     * Rewritten to return the {@code debug} configuration value.
     *
     * @return whether debug mode is enabled
     */
    @Override
    public boolean isDebugEnabled() {
        // Debug mode follows the settings configuration.
        return this.getConfiguration().isDebug();
    }

    private void moveLegacyFiles() {
        // The legacy folder is a sibling named PhoenixDuels inside the data folder's parent.
        File legacyFolder = new File(this.getDataFolder().getParentFile(), "PhoenixDuels");
        File targetFolder = this.getDataFolder();

        // Returns when there is nothing to copy.
        if (!legacyFolder.exists() || !legacyFolder.isDirectory()) {
            return; // No legacy folder to copy
        }

        try {
            // Create the target folder if it doesn't exist
            if (!targetFolder.exists()) {
                // Creates the target folder before any copy runs.
                targetFolder.mkdirs();
            }

            // Iterate over all files and subdirectories in the legacy folder
            for (File file : legacyFolder.listFiles()) {
                // Each top-level entry keeps its name in the target folder.
                Path sourcePath = file.toPath();
                Path targetPath = new File(targetFolder, file.getName()).toPath();

                if (file.isDirectory()) {
                    // Exclude the "menus" and "translations" directories
                    if (file.getName().equalsIgnoreCase("menus") || file.getName().equalsIgnoreCase("translations")) {
                        // The menus and translations folders are skipped, whatever their letter
                        // case.
                        continue;
                    }

                    // Recursively copy subdirectories
                    try (Stream<Path> walk = Files.walk(sourcePath)) {
                        // Files.walk lists a directory before its contents, so each directory is
                        // created before the files inside it; a failed entry is printed and the
                        // walk goes on.
                        walk.forEach(source -> {
                            try {
                                // For a source of legacy/arenas/a.yml under sourcePath
                                // legacy/arenas, relativize gives a.yml, so it lands at
                                // target/arenas/a.yml.
                                Path targetDir = targetPath.resolve(sourcePath.relativize(source));
                                Files.copy(source, targetDir, StandardCopyOption.REPLACE_EXISTING);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } else {
                    // Copy individual files
                    Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                }
            }

        } catch (IOException e) {
            // An IOException from a top-level copy ends the loop, so later entries are not copied;
            // it is logged, not rethrown.
            this.getLogger().error("Error moving legacy files", e);
        }
    }

    /**
     * Sends a message to the console of the server.
     *
     * @param message the message to send
     */
    public void sendConsoleMessage(String message) {
        // Writes straight to the console sender, so the § color codes in the messages are kept.
        Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * Gets the settings configuration.
     *
     * @return the configuration
     */
    @Override
    public SettingsConfiguration getConfiguration() {
        // This and the accessors below delegate to the platform.
        return this.platform.getConfiguration();
    }

    public AsyncQueueConfigurationWorker getConfigurationWorker() {
        return this.platform.getConfigurationWorker();
    }

    public boolean isPluginFolderCreatedOnEnable() {
        return this.platform.isPluginFolderCreatedOnEnable();
    }

    public boolean needUpdate() {
        return this.platform.needUpdate();
    }

    public ProductVersion getCurrentVersion() {
        return this.platform.getCurrentVersion();
    }

    public ProductVersion getAvailableVersion() {
        return this.platform.getAvailableVersion();
    }
}
