/*
 * Offers the MiniMessage hook without depending on a plugin. The hook is available when the
 * MiniMessage class loads, enabled is always true, and it is compatible when CommandSender
 * declares sendRichMessage(String). The hook it creates is bound to this provider.
 */
package com.norsavo.phoenixduels.sdk.hooks.minimessage;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.command.CommandSender;

/**
 * MiniMessage is not a plugin: the hook is available when the server bundles Adventure's
 * MiniMessage, and compatible when senders can take rich messages (CommandSender#sendRichMessage).
 */
public class MiniMessageHookProvider extends AbstractHookProvider {

    public MiniMessageHookProvider() {
        super("MiniMessage");
        setDescription("Rich text needs a server that bundles Adventure's MiniMessage, such as Paper.");
        setSilent(true);
    }

    @Override
    public boolean isAvailable() {
        try {
            // Loading the class by name keeps this provider usable on servers without Adventure; a
            // missing or broken class makes the hook unavailable.
            Class.forName("net.kyori.adventure.text.minimessage.MiniMessage");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isCompatible() {
        try {
            // The reflective lookup returns false on a server whose CommandSender lacks the
            // method, rather than failing when rich messages are first sent.
            CommandSender.class.getMethod("sendRichMessage", String.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    public ServerHook createHook() {
        MiniMessageHook hook = new MiniMessageHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
