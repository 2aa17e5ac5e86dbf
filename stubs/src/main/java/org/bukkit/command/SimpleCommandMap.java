/* Stand-in for Bukkit's org.bukkit.command.SimpleCommandMap: every known command by label, both plain and with
   its fallback prefix ("plugin:label"), in the protected knownCommands map that plugins reach by reflection. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {
    private static final Pattern PATTERN_ON_SPACE = Pattern.compile(" ", Pattern.LITERAL);
    protected final Map<String, Command> knownCommands = new HashMap<>();
    private final Server server;

    public SimpleCommandMap(Server server) {
        // Bukkit's constructor also registers the server's built-in commands, such as version,
        // plugins and reload, but this one leaves knownCommands empty until something registers
        // commands.
        this.server = server;
    }

    @Override
    public void registerAll(String fallbackPrefix, List<Command> commands) {
        if (commands != null) {
            for (Command c : commands) {
                register(fallbackPrefix, c);
            }
        }
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        fallbackPrefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        Iterator<String> iterator = command.getAliases().iterator();
        while (iterator.hasNext()) {
            if (!register(iterator.next(), command, true, fallbackPrefix)) {
                iterator.remove();
            }
        }
        if (!registered) {
            command.setLabel(fallbackPrefix + ":" + label);
        }
        command.register(this);
        return registered;
    }

    private synchronized boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label, command);
        if (isAlias && knownCommands.containsKey(label)) {
            return false;
        }
        Command conflict = knownCommands.get(label);
        if (conflict != null && conflict.getLabel().equals(label)) {
            return false;
        }
        if (!isAlias) {
            command.setLabel(label);
        }
        knownCommands.put(label, command);
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = PATTERN_ON_SPACE.split(commandLine);
        if (args.length == 0) {
            return false;
        }
        String sentCommandLabel = args[0].toLowerCase(Locale.ENGLISH);
        Command target = getCommand(sentCommandLabel);
        if (target == null) {
            return false;
        }
        try {
            target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int spaceIndex = cmdLine.indexOf(' ');
        if (spaceIndex == -1) {
            List<String> completions = new ArrayList<>();
            String prefix = sender instanceof org.bukkit.entity.Player ? "/" : "";
            for (Map.Entry<String, Command> entry : new HashMap<>(knownCommands).entrySet()) {
                String name = entry.getKey();
                if (name.regionMatches(true, 0, cmdLine, 0, cmdLine.length())
                        && entry.getValue().testPermissionSilent(sender)) {
                    completions.add(prefix + name);
                }
            }
            Collections.sort(completions, String.CASE_INSENSITIVE_ORDER);
            return completions;
        }
        String commandName = cmdLine.substring(0, spaceIndex);
        Command target = getCommand(commandName);
        if (target == null || !target.testPermissionSilent(sender)) {
            return null;
        }
        String[] args = PATTERN_ON_SPACE.split(cmdLine.substring(spaceIndex + 1), -1);
        try {
            return target.tabComplete(sender, commandName, args);
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing tab-completer for '" + cmdLine + "' in " + target, ex);
        }
    }

    public Collection<Command> getCommands() {
        return Collections.unmodifiableCollection(knownCommands.values());
    }

    /** The live map of labels (Paper has this getter; Bukkit code reaches the field by reflection). */
    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    protected Server getServer() {
        return server;
    }
}
