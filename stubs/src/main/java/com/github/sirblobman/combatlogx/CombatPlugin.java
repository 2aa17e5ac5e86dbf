// Stand-in for the CombatLogX plugin (main class com.github.sirblobman.combatlogx.CombatPlugin): tags players who
// fight each other for 15 seconds and kills those who log out while tagged (standin.CombatTags). Before each tag it
// fires the cancellable PlayerPreTagEvent, which other plugins use to keep a player out of combat.
package com.github.sirblobman.combatlogx;

import com.github.sirblobman.combatlogx.api.event.PlayerPreTagEvent;

import org.bukkit.plugin.java.JavaPlugin;

import standin.CombatTags;

public class CombatPlugin extends JavaPlugin {
    private CombatTags tags;

    @Override
    public void onEnable() {
        tags = new CombatTags(this, 15 * 20L, (player, enemy) -> {
            PlayerPreTagEvent event = new PlayerPreTagEvent(player, enemy);
            getServer().getPluginManager().callEvent(event);
            return !event.isCancelled();
        });
    }

    /** Harness: whether the player is tagged now. */
    public CombatTags getTags() {
        return tags;
    }
}
