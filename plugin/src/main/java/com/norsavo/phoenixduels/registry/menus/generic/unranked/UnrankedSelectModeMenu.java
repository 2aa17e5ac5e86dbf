package com.norsavo.phoenixduels.registry.menus.generic.unranked;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.menus.play.custom.CustomSelectArenaModeMenuConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.registry.menus.generic.duel.SelectModeMenu;

/**
 * The unranked queue's mode list for the player mode chosen before (view data "playerMode"): each
 * mode shows how many are queued and playing, and a click queues the viewer or their party.
 * MenuRegistry refreshes it whenever a profile starts or stops queueing here.
 */
public class UnrankedSelectModeMenu extends SelectModeMenu {

    public UnrankedSelectModeMenu(UnrankedSelectModeMenuConfiguration configuration) {
        super(configuration, ProfileType.UNRANKED);
    }

    public static class UnrankedSelectModeMenuConfiguration extends CustomSelectArenaModeMenuConfiguration {

        public UnrankedSelectModeMenuConfiguration() {
            settings.setType("UNRANKED_ARENA_MODE");
            settings.setTitle("Unranked - Select mode");
            modeItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                    "&aPlay %display_name%",
                    Lists.newArrayList("&7%description%", "", " %kit%", "",
                            "&e%queued% &7in queue, &e%playing% &7playing.",
                            "&e%arenas% &aavailable arena(s)!", "",
                            "&6Left-Click: &eJoin queue.", "&6Right-Click: &ePreview kit."));
        }

        @Override
        public UnrankedSelectModeMenuConfiguration clone() {
            return new UnrankedSelectModeMenuConfiguration();
        }
    }
}
