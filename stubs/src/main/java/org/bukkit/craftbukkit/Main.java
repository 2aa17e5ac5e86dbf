/* Stand-in for CraftBukkit's org.bukkit.craftbukkit.Main: the console program. It starts the in-memory server in a
   folder, loads the jars of its plugins folder (and, on request, the outside-plugin stand-ins), prints the server
   log, and reads lines from standard input: server commands (run as the console) and "@" harness actions that play
   players (join, type, click, take damage, move, ...), advance time, and show what a player sees. "@help" lists
   them. */
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main {
    private static final String HELP = String.join("\n",
            "Server commands: any line not starting with '@' runs as the console ('/' optional), e.g. plugins, op <player>.",
            "Player actions and views:",
            "  @join <player>                       the player connects",
            "  @quit <player>                       the player disconnects",
            "  @chat <player> <text | /command>     the player types a chat line or a command",
            "  @click <player> <rawSlot> [left|right|shift_left|shift_right|middle|double_click|drop|control_drop]",
            "                                       the player clicks a slot of its open inventory (-999: outside)",
            "  @close <player>                      the player closes its open inventory",
            "  @damage <player> <amount> [<by>]     the player takes damage (from another player)",
            "  @die <player> [<killer>]             the player takes deadly damage",
            "  @respawn <player>                    the player clicks respawn",
            "  @move <player> <x> <y> <z>           the player walks there (PlayerMoveEvent)",
            "  @sneak <player> [ticks]              the player sneaks for a moment (default 4 ticks pass), then stands",
            "  @tp <player> <x> <y> <z> [<world>]   the player is teleported (or: @tp <player> <other player>)",
            "  @tick [n]                            n game ticks pass (default 1), 5 ms of real time each; sync tasks run only then",
            "  @messages <player> [all]             the chat lines the player received (new ones, or all)",
            "  @view <player>                       the inventory the player has open, and its cursor",
            "  @inv <player>                        the player's own inventory",
            "  @where <player>                      the player's world, position, health and game mode",
            "  @players                             who is online",
            "  stop | @stop                         disable the plugins and exit");

    private final CraftServer server;
    private final PrintStream out;
    private final Map<UUID, Integer> shownMessages = new HashMap<>();

    private Main(CraftServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(".");
        List<StandInPlugins.Entry> standIns = new ArrayList<>();
        // Unlike CraftBukkit's Main, which parses the dedicated server's own options such as
        // --port and nogui, only --dir, --standins and --standin= are accepted; any other argument
        // prints the usage and exits with status 2.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--dir") && i + 1 < args.length) {
                folder = new File(args[++i]);
            } else if (arg.equals("--standins")) {
                standIns.addAll(StandInPlugins.ALL);
            } else if (arg.startsWith("--standin=")) {
                for (String name : arg.substring("--standin=".length()).split(",")) {
                    StandInPlugins.Entry entry = StandInPlugins.byName(name.trim());
                    if (entry == null) {
                        System.err.println("No stand-in plugin named " + name + "; known: "
                                + StandInPlugins.ALL.stream().map(StandInPlugins.Entry::name).toList());
                        System.exit(2);
                    }
                    standIns.add(entry);
                }
            } else {
                System.err.println("Usage: java org.bukkit.craftbukkit.Main [--dir <server folder>] [--standins | --standin=Name,...]");
                System.exit(2);
            }
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        setUpLogging(out);
        CraftServer server = new CraftServer(folder);
        for (StandInPlugins.Entry entry : standIns) {
            try {
                server.loadPlugin(Class.forName(entry.mainClass()).asSubclass(JavaPlugin.class), entry.description());
            } catch (ClassNotFoundException ex) {
                server.getLogger().warning("Stand-in " + entry.name() + " is not on the classpath (" + entry.mainClass() + ")");
            }
        }
        server.start();
        server.getLogger().info("Done! For help, type \"@help\"");
        Main console = new Main(server, out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            console.handle(line.trim());
        }
        server.shutdown();
    }

    /** The server log (and every logger's output) goes to standard output, colour codes stripped. */
    private static void setUpLogging(PrintStream out) {
        // CraftBukkit writes its console log through Log4j; this stub instead resets
        // java.util.logging, so the default handlers are gone and only the handler added below
        // prints a record, once.
        LogManager.getLogManager().reset();
        Logger root = Logger.getLogger("");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        root.addHandler(new Handler() {
            @Override
            public synchronized void publish(LogRecord record) {
                String message = record.getMessage();
                if (record.getParameters() != null && message != null && message.contains("{0")) {
                    message = java.text.MessageFormat.format(message, record.getParameters());
                }
                out.println("[" + time.format(new Date(record.getMillis())) + " " + record.getLevel() + "]: "
                        + (message == null ? "" : ChatColor.stripColor(message)));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    out.print(trace);
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
                flush();
            }
        });
    }

    private void handle(String line) {
        if (line.isEmpty()) {
            return;
        }
        // Stop is caught here and shuts the server down directly, rather than being dispatched as
        // the vanilla stop command as in CraftBukkit.
        if (line.equals("stop") || line.equals("@stop")) {
            server.shutdown();
            return;
        }
        if (!line.startsWith("@")) {
            server.consoleCommand(line.startsWith("/") ? line.substring(1) : line);
            return;
        }
        String[] words = line.substring(1).split(" +");
        try {
            action(words[0].toLowerCase(Locale.ROOT), words, line);
        } catch (RuntimeException ex) {
            out.println("! " + ex);
        }
    }

    private void action(String name, String[] words, String line) {
        switch (name) {
            case "help" -> out.println(HELP);
            case "join" -> {
                need(words, 2);
                CraftPlayer player = server.join(words[1]);
                out.println(player == null ? "! login refused" : "> " + player.getName() + " is online");
            }
            case "quit" -> server.quit(player(words));
            case "chat", "say" -> {
                need(words, 3);
                String text = line.substring(line.indexOf(words[1], line.indexOf(' ')) + words[1].length()).trim();
                server.playerChat(player(words), text);
            }
            case "click" -> {
                need(words, 3);
                CraftPlayer player = player(words);
                int slot = Integer.parseInt(words[2]);
                ClickType type = words.length > 3 ? clickType(words[3]) : ClickType.LEFT;
                InventoryClickEvent event = server.runOnMain(() -> {
                    InventoryView view = player.getOpenInventory();
                    if (!(view instanceof CraftInventoryView)) {
                        throw new IllegalStateException(player.getName() + " has no inventory open");
                    }
                    return ((CraftInventoryView) view).click(slot, type);
                });
                out.println("> " + event.getAction() + (event.isCancelled() ? " (cancelled)" : ""));
            }
            case "close" -> {
                CraftPlayer player = player(words);
                server.runOnMain(player::closeInventory);
            }
            case "damage" -> {
                need(words, 3);
                CraftPlayer player = player(words);
                double amount = Double.parseDouble(words[2]);
                Player by = words.length > 3 ? named(words[3]) : null;
                server.runOnMain(() -> player.damage(amount, by));
                out.println("> health " + player.getHealth() + (player.isDead() ? " (dead)" : ""));
            }
            case "die" -> {
                CraftPlayer player = player(words);
                Player by = words.length > 2 ? named(words[2]) : null;
                server.runOnMain(() -> player.damage(Math.max(player.getHealth(), 1) + 1000, by));
                out.println("> " + (player.isDead() ? player.getName() + " died" : "health " + player.getHealth()));
            }
            case "respawn" -> {
                CraftPlayer player = player(words);
                server.runOnMain(player::respawn);
                Location at = player.getLocation();
                out.println(String.format(Locale.ROOT, "> %s is at %s %.2f %.2f %.2f", player.getName(),
                        at.getWorld().getName(), at.getX(), at.getY(), at.getZ()));
            }
            case "move" -> {
                need(words, 5);
                CraftPlayer player = player(words);
                Location to = location(player, words, 2);
                boolean moved = server.runOnMain(() -> player.move(to));
                out.println(moved ? "> moved" : "> move cancelled");
            }
            case "sneak" -> {
                CraftPlayer player = player(words);
                int ticks = words.length > 2 ? Integer.parseInt(words[2]) : 4;
                server.runOnMain(() -> player.setSneaking(true));
                server.tick(ticks);
                server.runOnMain(() -> player.setSneaking(false));
                out.println("> " + player.getName() + " sneaked until tick " + server.getCurrentTick());
            }
            case "tp" -> {
                need(words, 3);
                CraftPlayer player = player(words);
                Location to = words.length == 3 ? named(words[2]).getLocation() : location(player, words, 2);
                boolean moved = server.runOnMain(() -> player.teleport(to));
                out.println(moved ? "> teleported" : "> teleport cancelled");
            }
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                // Each tick also lets a little real time pass, so that the plugins' own background work
                // (a database, say) keeps pace with the game as it would on a running server.
                for (int i = 0; i < ticks; i++) {
                    server.tick(1);
                    sleep(5);
                }
                out.println("> tick " + server.getCurrentTick());
            }
            case "messages" -> showMessages(player(words), words.length > 2 && words[2].equalsIgnoreCase("all"));
            case "view" -> showView(player(words));
            case "inv" -> showInventory(player(words));
            case "where" -> {
                CraftPlayer player = player(words);
                Location at = player.getLocation();
                out.println(String.format(Locale.ROOT, "> %s in %s at %.2f %.2f %.2f (yaw %.1f, pitch %.1f), health %.1f/%.1f, %s%s",
                        player.getName(), at.getWorld().getName(), at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch(),
                        player.getHealth(), player.getMaxHealth(), player.getGameMode(), player.isDead() ? ", dead" : ""));
            }
            case "players" -> {
                List<String> names = new ArrayList<>();
                for (Player player : server.getOnlinePlayers()) {
                    names.add(player.getName());
                }
                out.println("> online (" + names.size() + "): " + String.join(", ", names));
            }
            default -> out.println("! unknown action @" + name + " (see @help)");
        }
    }

    private static void need(String[] words, int count) {
        if (words.length < count) {
            throw new IllegalArgumentException("missing arguments (see @help)");
        }
    }

    private CraftPlayer player(String[] words) {
        need(words, 2);
        return named(words[1]);
    }

    private CraftPlayer named(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return (CraftPlayer) player;
    }

    private Location location(CraftPlayer player, String[] words, int from) {
        World world = words.length > from + 3 ? server.getWorld(words[from + 3]) : player.getWorld();
        if (world == null) {
            throw new IllegalArgumentException("no world named " + words[from + 3]);
        }
        Location at = player.getLocation();
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]), at.getYaw(), at.getPitch());
    }

    private static ClickType clickType(String word) {
        String upper = word.toUpperCase(Locale.ROOT);
        return upper.equals("SHIFT") ? ClickType.SHIFT_LEFT : upper.equals("DOUBLE") ? ClickType.DOUBLE_CLICK : ClickType.valueOf(upper);
    }

    private void showMessages(CraftPlayer player, boolean all) {
        List<String> messages = server.runOnMain(() -> new ArrayList<>(player.getReceivedMessages()));
        int from = all ? 0 : Math.min(shownMessages.getOrDefault(player.getUniqueId(), 0), messages.size());
        shownMessages.put(player.getUniqueId(), messages.size());
        out.println("> " + (messages.size() - from) + (all ? "" : " new") + " message(s) for " + player.getName());
        for (String message : messages.subList(from, messages.size())) {
            out.println("  " + ChatColor.stripColor(message));
        }
    }

    private void showView(CraftPlayer player) {
        server.runOnMain(() -> {
            InventoryView view = player.getOpenInventory();
            Inventory top = view.getTopInventory();
            out.println("> " + player.getName() + " has open: " + view.getType() + " \"" + ChatColor.stripColor(view.getTitle())
                    + "\" (" + top.getSize() + " slots, raw slots " + top.getSize() + "+ are the player's inventory)");
            showSlots(top.getContents());
            out.println("  cursor: " + describe(view.getCursor()));
        });
    }

    private void showInventory(CraftPlayer player) {
        server.runOnMain(() -> {
            PlayerInventory inventory = player.getInventory();
            out.println("> " + player.getName() + "'s inventory (held slot " + inventory.getHeldItemSlot() + ")");
            showSlots(inventory.getContents());
            ItemStack[] armor = inventory.getArmorContents();
            String[] names = {"boots", "leggings", "chestplate", "helmet"};
            for (int i = 0; i < armor.length && i < names.length; i++) {
                if (armor[i] != null && armor[i].getType() != org.bukkit.Material.AIR) {
                    out.println("  " + names[i] + ": " + describe(armor[i]));
                }
            }
        });
    }

    private void showSlots(ItemStack[] contents) {
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item != null && item.getType() != org.bukkit.Material.AIR) {
                out.println("  [" + slot + "] " + describe(item));
            }
        }
    }

    private static String describe(ItemStack item) {
        if (item == null || item.getType() == org.bukkit.Material.AIR) {
            return "empty";
        }
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            for (String lore : meta.getLore()) {
                text.append("\n        | ").append(ChatColor.stripColor(lore));
            }
        }
        return text.toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
