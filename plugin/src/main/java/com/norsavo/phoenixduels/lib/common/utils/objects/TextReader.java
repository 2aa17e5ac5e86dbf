package com.norsavo.phoenixduels.lib.common.utils.objects;

import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Takes the next chat line of a player as the answer to a question. The line is kept out of the
 * chat. "cancel" answers null, and so does a minute without an answer. A player who leaves gets
 * no answer. Answers are handed over on the player's thread.
 */
public final class TextReader implements Listener {

    private static final long TIMEOUT_TICKS = 60 * 20L;
    private static final Map<ServerPlugin, TextReader> READERS = new ConcurrentHashMap<>();

    private final ServerPlugin plugin;
    private final PluginTranslationsProvider provider;
    private final Map<UUID, Consumer<String>> pending = new ConcurrentHashMap<>();

    private TextReader(ServerPlugin plugin, PluginTranslationsProvider provider) {
        this.plugin = plugin;
        this.provider = provider;
    }

    public static void askForInput(PluginTranslationsProvider provider, Player player, Consumer<String> callback) {
        ServerPlugin plugin = (ServerPlugin) provider.getPlugin();
        TextReader reader = READERS.computeIfAbsent(plugin, key -> {
            TextReader created = new TextReader(key, provider);
            key.getEventBus().registerListener(created);
            return created;
        });
        reader.pending.put(player.getUniqueId(), callback);
        // Only this question times out: a newer one for the same player replaces the callback.
        plugin.getScheduler().runSync(player, () -> {
            if (reader.pending.remove(player.getUniqueId(), callback)) callback.accept(null);
        }, TIMEOUT_TICKS);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        Consumer<String> callback = pending.remove(player.getUniqueId());
        if (callback == null) return;
        event.setCancelled(true);
        String message = event.getMessage().trim();
        boolean cancelled = message.equalsIgnoreCase("cancel");
        if (cancelled) {
            String[] notice = provider.translateOrNull(Translatable.key("editor.messages.input-cancelled"));
            player.sendMessage(notice != null ? notice : new String[]{"§cInput cancelled."});
        }
        plugin.getScheduler().runSync(player, () -> callback.accept(cancelled ? null : message));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        pending.remove(event.getPlayer().getUniqueId());
    }
}
