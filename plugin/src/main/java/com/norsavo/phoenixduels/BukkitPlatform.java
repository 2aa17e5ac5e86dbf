package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.PremiumModule;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixduels.lib.common.utils.api.UpdateNotifier;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.sdk.core.Core;
import com.norsavo.phoenixduels.sdk.core.license.AuthenticationHandler;
import com.norsavo.phoenixduels.sdk.core.license.LicenseAPI;

import java.io.File;
import java.util.logging.Level;

import lombok.AccessLevel;
import lombok.Getter;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin as the server loads it. It decides the edition, reads the settings, checks for
 * updates, then builds and starts {@link PhoenixDuels}: fully in LITE; in PREMIUM after the license
 * check, in the limited (safe) mode when the license is not valid.
 */
@Getter
public class BukkitPlatform extends JavaPlugin {
    private static final String PRODUCT_ID = "phoenixduels";
    private static final String PLAN_ID = "premium";

    @Getter
    private static BukkitPlatform instance;

    private Edition edition;
    private SettingsConfiguration configuration;
    private AsyncQueueConfigurationWorker configurationWorker;
    private boolean pluginFolderCreatedOnEnable;
    private ProductVersion currentVersion;
    /** Null when update checks are off. */
    private UpdateNotifier updateNotifier;
    @Getter(AccessLevel.NONE)
    private PhoenixDuels plugin;
    /** Null outside PREMIUM. */
    @Getter(AccessLevel.NONE)
    private AuthenticationHandler licenseHandler;

    @Override
    public void onEnable() {
        instance = this;
        pluginFolderCreatedOnEnable = !getDataFolder().exists();
        getDataFolder().mkdirs();
        edition = isPremiumBuild() ? Edition.PREMIUM : Edition.LITE;
        currentVersion = new ProductVersion(getDescription().getVersion());

        try {
            configuration = new SettingsConfiguration();
            plugin = new PhoenixDuels(this);
            configurationWorker = new AsyncQueueConfigurationWorker(plugin, configuration, "config.yml");
            configurationWorker.open();
            configurationWorker.validate();

            if (configuration.isNotifyIfNewVersion()) {
                updateNotifier = new UpdateNotifier(currentVersion, servicesAddress() + "/v1/version",
                        new File(getDataFolder(), ".last-version"));
            }

            if (edition == Edition.PREMIUM) {
                startLicensed();
            } else {
                plugin.startFull();
            }
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Could not enable the plugin", e);
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /** The premium edition is the one whose jar holds the premium bootstrap class. */
    private static boolean isPremiumBuild() {
        try {
            Class.forName(PremiumModule.BOOTSTRAP_CLASS, false, BukkitPlatform.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** The address of the maker's web services (licenses, update check), a setting that points at this machine. */
    private static String servicesAddress() {
        return System.getProperty(LicenseAPI.URL_PROPERTY, "http://127.0.0.1:" + LicenseAPI.DEFAULT_PORT);
    }

    /**
     * Logs in with the configured license key and starts fully on success, in safe mode otherwise.
     * Later answers (renewals, retries) move the running plugin between the two modes.
     */
    private void startLicensed() throws Exception {
        licenseHandler = new AuthenticationHandler(plugin, PRODUCT_ID, PLAN_ID, configuration.getProductLicense(),
                error -> {
                    getLogger().warning("The license could not be verified: " + error.getMessage());
                    plugin.enterSafeMode();
                },
                success -> {
                    try {
                        plugin.exitSafeMode();
                    } catch (Exception e) {
                        getLogger().log(Level.SEVERE, "Could not leave the limited mode", e);
                    }
                });
        if (licenseHandler.login() != null) {
            plugin.startFull();
        } else {
            plugin.startSafeMode();
        }
    }

    /**
     * Logs in again (from {@code /phoenixduels reload} in safe mode) and tells the sender the
     * result; a valid license brings the plugin out of safe mode.
     */
    public void retryLicense(CommandSender sender) {
        if (licenseHandler == null) {
            Translations.send(sender, Translations.t("license.not-required"));
            return;
        }
        Translations.send(sender, Translations.t("license.checking"));
        Core.getSchedulerService().execute(() -> {
            boolean valid = licenseHandler.login() != null;
            plugin.getScheduler().runSync(() -> Translations.send(sender,
                    Translations.t(valid ? "license.valid" : "license.invalid")));
        });
    }

    public boolean needUpdate() {
        return updateNotifier != null && updateNotifier.needUpdate();
    }

    /** Null when no check ran or it failed. */
    public ProductVersion getAvailableVersion() {
        return updateNotifier == null ? null : updateNotifier.getAvailableVersion();
    }

    @Override
    public void onDisable() {
        if (plugin != null) {
            try {
                plugin.shutdownGames();
            } catch (RuntimeException e) {
                getLogger().log(Level.SEVERE, "Could not end the running matches", e);
            }
            try {
                plugin.unload();
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Could not unload the plugin", e);
            }
            if (licenseHandler != null) licenseHandler.logout();
        }
        Core.shutdown();
    }
}
