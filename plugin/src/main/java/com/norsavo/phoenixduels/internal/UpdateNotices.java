/*
 * Picks one join notice from the update notifier: when an update is needed, the current and
 * available versions plus a download link; otherwise, right after an update, the installed version
 * and a changelog pointer.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.lib.common.utils.api.UpdateNotifier;

import org.bukkit.entity.Player;

/**
 * The notices an admin gets on join: a newer version to download, or the changes of the version
 * just installed.
 */
public final class UpdateNotices {

    public static final String DOWNLOAD_URL = "https://www.vendor.example/products/arena-plugin";

    private UpdateNotices() {
    }

    public static void join(Player player, UpdateNotifier notifier) {
        if (notifier.needUpdate()) {
            // Each notice is framed by blank lines, and only the first line of each translation is
            // sent.
            Translations.send(player, "", Translations.t("update.available")[0],
                    Translations.t("update.versions", "%current%", notifier.getCurrentVersion(),
                            "%available%", notifier.getAvailableVersion())[0],
                    Translations.t("update.download", "%url%", DOWNLOAD_URL)[0], "");
        } else if (notifier.isJustUpdated()) {
            Translations.send(player, "", Translations.t("update.updated", "%version%", notifier.getCurrentVersion())[0],
                    Translations.t("update.changelog")[0], "");
        }
    }
}
