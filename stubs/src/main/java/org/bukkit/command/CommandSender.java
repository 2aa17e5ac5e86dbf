/* Stand-in for Bukkit's org.bukkit.command.CommandSender, with Spigot's spigot() and Paper's sendRichMessage. */
package org.bukkit.command;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    void sendMessage(String... messages);

    Server getServer();

    String getName();

    Spigot spigot();

    /** Paper's: the MiniMessage text is parsed and sent (here as its legacy text). */
    default void sendRichMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().serialize(MiniMessage.miniMessage().deserialize(message)));
    }

    class Spigot {
        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
