// Stand-in for DeluxeCombat's nl.marido.deluxecombat.api.DeluxeCombatAPI (new DeluxeCombatAPI()): combat state of a
// player, and untagging.
package nl.marido.deluxecombat.api;

import nl.marido.deluxecombat.DeluxeCombat;

import org.bukkit.entity.Player;

public class DeluxeCombatAPI {

    public boolean isInCombat(Player player) {
        return DeluxeCombat.getTags() != null && DeluxeCombat.getTags().isTagged(player);
    }

    public void untag(Player player) {
        if (DeluxeCombat.getTags() != null) DeluxeCombat.getTags().untag(player);
    }
}
