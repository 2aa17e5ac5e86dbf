// Stand-in helper (no real counterpart) for the combat-tag plugins CombatLogX and DeluxeCombat: a player who hits or
// is hit by another player is tagged for a while; one who quits while tagged is killed. The plugin stand-ins share it.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class CombatTags implements Listener {
    private final JavaPlugin plugin;
    private final long ticks;
    /** Asked before a tag (player, enemy); false leaves the player untagged. */
    private final BiPredicate<Player, Player> mayTag;
    private final Map<UUID, BukkitTask> tagged = new ConcurrentHashMap<>();

    public CombatTags(JavaPlugin plugin, long ticks, BiPredicate<Player, Player> mayTag) {
        this.plugin = plugin;
        this.ticks = ticks;
        this.mayTag = mayTag;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            damager = shooter;
        }
        if (event.getEntity() instanceof Player victim && damager instanceof Player attacker && victim != attacker) {
            tag(victim, attacker);
            tag(attacker, victim);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        if (untag(event.getPlayer())) {
            plugin.getLogger().info(event.getPlayer().getName() + " logged out in combat and was killed.");
            event.getPlayer().setHealth(0);
        }
    }

    public void tag(Player player, Player enemy) {
        if (!mayTag.test(player, enemy)) return;
        UUID id = player.getUniqueId();
        BukkitTask previous = tagged.put(id, plugin.getServer().getScheduler().runTaskLater(plugin, () -> tagged.remove(id), ticks));
        if (previous != null) previous.cancel();
    }

    public boolean isTagged(Player player) {
        return tagged.containsKey(player.getUniqueId());
    }

    /** @return whether the player was tagged */
    public boolean untag(Player player) {
        BukkitTask task = tagged.remove(player.getUniqueId());
        if (task != null) task.cancel();
        return task != null;
    }
}
