package com.norsavo.phoenixduels.registry.loadout.buitin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.Loadouts;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * Players fight with their own inventory. Only their potion effects are cleared; whether the
 * inventory is saved and dropped depends on the mode's KEEP_INVENTORY rule.
 */
public class PlayerInventoryLoadout extends Loadout {

    @ConfigField(path = "type")
    @Getter
    private final String typeName;

    public PlayerInventoryLoadout() {
        this.typeName = "PLAYER_INVENTORY";
    }

    @Override
    public Key getKey() {
        return Loadouts.PLAYER_INVENTORY;
    }

    @Override
    public boolean shouldRestoreInventory() {
        return false;
    }

    @Override
    public void setup(MatchTeamPlayer player, boolean silenced) {
        Player bukkit = player.getBukkit();
        if (bukkit != null)
            PlayerInventoryUtil.clearPlayerActivePotions(bukkit);
    }
}
