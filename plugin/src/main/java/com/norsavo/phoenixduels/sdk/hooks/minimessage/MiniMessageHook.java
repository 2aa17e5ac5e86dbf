/*
 * Server hook whose lifecycle methods do nothing; its one method passes a rich-text message string
 * to the sender's sendRichMessage, and reload simply runs unload and then load.
 */
package com.norsavo.phoenixduels.sdk.hooks.minimessage;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.command.CommandSender;

public class MiniMessageHook extends ServerHook {
    protected MiniMessageHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
    }

    public void sendRichMessage(CommandSender player, String message) {
        player.sendRichMessage(message);
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
        this.unload();
        this.load();
    }
}
