/* Stand-in for Bukkit's org.bukkit.entity.Player (1.8.8 API shape, plus the newer members the plugin and its libraries call:
   hide/showPlayer with a plugin, updateCommands, openBook, sendTitle with times). */
package org.bukkit.entity;

import java.net.InetSocketAddress;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Declares part of Bukkit's Player interface, and its Spigot class holds only three of Spigot's
 * player methods, each throwing UnsupportedOperationException.
 */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getDisplayName();
    void setDisplayName(String name);
    InetSocketAddress getAddress();
    void kickPlayer(String message);
    void chat(String msg);
    boolean isSneaking();
    void setSneaking(boolean sneak);
    void saveData();
    void loadData();

    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, String sound, float volume, float pitch);

    void updateInventory();
    void updateCommands();
    void openBook(ItemStack book);

    float getExp();
    void setExp(float exp);
    int getLevel();
    void setLevel(int level);
    float getSaturation();
    void setSaturation(float value);
    int getFoodLevel();
    void setFoodLevel(int value);

    void setAllowFlight(boolean flight);
    void setFlying(boolean value);

    void hidePlayer(Player player);
    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);

    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard) throws IllegalArgumentException, IllegalStateException;

    void sendTitle(String title, String subtitle);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void resetTitle();

    @Override
    Spigot spigot();

    class Spigot extends Entity.Spigot {
        public void setCollidesWithEntities(boolean collides) { throw new UnsupportedOperationException("Not supported yet."); }
        public void respawn() { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
