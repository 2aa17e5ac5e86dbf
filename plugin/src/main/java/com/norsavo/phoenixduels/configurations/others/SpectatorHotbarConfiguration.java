/*
 * Maps spectator_hotbar.yml onto an enabled flag and a name-keyed map of HotbarItem entries, each
 * with a slot, material, display name, lore and action strings. The constructor fills two
 * defaults: a players item in slot 0 that opens a menu, and a leave item in slot 8 that runs the
 * leave command as the player. The leave label is read from the commands section of the main
 * configuration when a plugin instance exists, and is "leave" otherwise. clone builds a fresh
 * default instance.
 */
package com.norsavo.phoenixduels.configurations.others;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * spectator_hotbar.yml: the items a spectator holds, by name, each with its hotbar slot and the
 * actions its use runs (the same action strings as menu items).
 */
@Getter
@Setter
public class SpectatorHotbarConfiguration extends Configuration {
    @ConfigField private boolean enabled;
    /**
     * LinkedHashMap keeps insertion order, so the defaults iterate as players, then leave.
     */
    @ConfigField private Map<String, HotbarItem> items;

    public SpectatorHotbarConfiguration() {
        enabled = true;
        items = new LinkedHashMap<>();
        items.put("players", new HotbarItem(0, XMaterial.COMPASS, "&aPlayers",
                Lists.newArrayList("&7Teleport to a player of the match."), Lists.newArrayList("[MENU] spectator_players")));
        PhoenixDuels plugin = PhoenixDuels.getInstance();
        // Read once at construction, so a later change to the leave label does not change an
        // action string already built here.
        String leave = plugin == null ? "leave" : plugin.getConfiguration().getCommands().getLeaveAlternative();
        // With the default label the action becomes "[COMMAND] player;leave"; slot 8 is the last
        // of the hotbar's slots 0 to 8.
        items.put("leave", new HotbarItem(8, XMaterial.RED_BED, "&cStop spectating",
                Lists.newArrayList("&7Leave the match."), Lists.newArrayList("[COMMAND] player;" + leave)));
    }

    @Override
    public Configuration clone() {
        return new SpectatorHotbarConfiguration();
    }

    @Getter
    @Setter
    @NoArgsConstructor
    public static class HotbarItem {
        @ConfigField private int slot;
        @ConfigField private ComplexMaterial material;
        @ConfigField private String displayName;
        @ConfigField private List<String> lore;
        @ConfigField private List<String> actions;

        /**
         * Wraps the XMaterial in a ComplexMaterial; the lore and action lists are stored as
         * passed.
         */
        public HotbarItem(int slot, XMaterial material, String displayName, List<String> lore, List<String> actions) {
            this.slot = slot;
            this.material = new ComplexMaterial(material);
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
        }
    }
}
