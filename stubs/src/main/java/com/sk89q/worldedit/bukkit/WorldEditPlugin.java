// Stand-in for the WorldEdit plugin (main class com.sk89q.worldedit.bukkit.WorldEditPlugin, plugin name
// "WorldEdit"). Selections: //pos1 and //pos2 set a corner at the player's block or at "x,y,z"; from the console,
// name the player first: //pos1 <player> [x,y,z].
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInCommands;

public class WorldEditPlugin extends JavaPlugin {

    public BukkitPlayer wrapPlayer(Player player) {
        return new BukkitPlayer(player);
    }

    @Override
    public void onEnable() {
        StandInCommands.register(this, "/pos1", (sender, args) -> select(sender, args, true));
        StandInCommands.register(this, "/pos2", (sender, args) -> select(sender, args, false));
    }

    private String select(CommandSender sender, String[] args, boolean primary) {
        int next = 0;
        Player player = sender instanceof Player p ? p : null;
        if (player == null) {
            player = args.length > 0 ? Bukkit.getPlayer(args[next++]) : null;
            if (player == null) {
                return "//pos" + (primary ? 1 : 2) + " <online player> [x,y,z]";
            }
        }
        BlockVector3 position;
        if (args.length > next) {
            String[] xyz = args[next].split(",");
            position = BlockVector3.at(Integer.parseInt(xyz[0].trim()), Integer.parseInt(xyz[1].trim()), Integer.parseInt(xyz[2].trim()));
        } else {
            Location location = player.getLocation();
            position = BlockVector3.at(location.getX(), location.getY(), location.getZ());
        }
        LocalSession session = WorldEdit.getInstance().getSessionManager().get(wrapPlayer(player));
        BukkitWorld world = new BukkitWorld(player.getWorld());
        if (primary) {
            session.selectPrimary(world, position);
        } else {
            session.selectSecondary(world, position);
        }
        return (primary ? "First" : "Second") + " position of " + player.getName() + " set to " + position + ".";
    }
}
