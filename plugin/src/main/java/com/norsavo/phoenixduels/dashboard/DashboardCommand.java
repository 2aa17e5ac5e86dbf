package com.norsavo.phoenixduels.dashboard;

import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.registry.AdminSubCommandRegistry;

import org.bukkit.command.CommandSender;

/**
 * {@code /phoenixduels dashboard}: the dashboard is not out yet, so it says so, as its editor button
 * does.
 */
public class DashboardCommand implements AdminSubCommandRegistry.AdminSubCommand {

    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        Translations.send(sender, Translations.t("editor.coming-soon"));
    }
}
