// Stand-in helper (no real counterpart): lets the outside plugin stand-ins offer console commands, registered in
// the stand-in server's command map like a plugin's own commands.
package standin;

import java.util.function.BiFunction;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.plugin.Plugin;

public final class StandInCommands {

    private StandInCommands() {
    }

    /** The handler answers with the line to send back, or null; a failure is sent back as its message. */
    public static void register(Plugin plugin, String name, BiFunction<CommandSender, String[], String> handler) {
        ((CraftServer) Bukkit.getServer()).getCommandMap().register(plugin.getName().toLowerCase(), new Command(name) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                String reply;
                try {
                    reply = handler.apply(sender, args);
                } catch (RuntimeException e) {
                    reply = "Error: " + e;
                }
                if (reply != null) {
                    sender.sendMessage(reply);
                }
                return true;
            }
        });
    }
}
