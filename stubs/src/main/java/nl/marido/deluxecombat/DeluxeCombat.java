// Stand-in for the DeluxeCombat plugin (main class nl.marido.deluxecombat.DeluxeCombat): tags players who fight each
// other for 15 seconds and kills those who log out while tagged (standin.CombatTags); DeluxeCombatAPI reads and
// clears the tags.
package nl.marido.deluxecombat;

import org.bukkit.plugin.java.JavaPlugin;

import standin.CombatTags;

public class DeluxeCombat extends JavaPlugin {
    private static CombatTags tags;

    @Override
    public void onEnable() {
        tags = new CombatTags(this, 15 * 20L, (player, enemy) -> true);
    }

    @Override
    public void onDisable() {
        tags = null;
    }

    /** The tags of the enabled plugin, null while it is not enabled. */
    public static CombatTags getTags() {
        return tags;
    }
}
