package com.norsavo.phoenixduels.sdk.platforms.server.commands;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * A command that the {@link ServerCommandManager} puts into the server's command map under its
 * name.
 */
public abstract class ServerCommand {
    @Getter
    private final String name;
    /** The Bukkit command in the server's map; null while the command is disabled or not registered. */
    @Getter
    @Setter(AccessLevel.PACKAGE)
    private Command registeredCommand;

    public ServerCommand(String name) {
        this.name = name;
    }

    public abstract boolean execute(ServerCommandManager manager, CommandSender sender, String label, String[] args);

    public List<String> tabComplete(ServerCommandManager manager, CommandSender sender, String label, String[] args) {
        return new ArrayList<>();
    }
}
