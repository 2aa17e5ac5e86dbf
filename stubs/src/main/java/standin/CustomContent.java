// Stand-in helper (no real counterpart): the custom items, blocks and glyphs that a content plugin stand-in (Nexo,
// ItemsAdder, PhoenixPack) defines, kept in memory by id. An item is told apart by its look (type and meta), as the
// real plugins tell it apart by a tag. Console: /<plugin> item <id> <MATERIAL> [display name],
// /<plugin> block <id> <MATERIAL> <block data>, /<plugin> glyph <name> <text>, /<plugin> give <player> <id> [amount],
// /<plugin> list.
package standin;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public final class CustomContent {
    private final Map<String, ItemStack> items = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> blocks = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> glyphs = Collections.synchronizedMap(new LinkedHashMap<>());

    /** An item of the material named with the display name (the id when null). */
    public void defineItem(String id, Material material, String displayName) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(displayName == null ? id : displayName);
        item.setItemMeta(meta);
        items.put(id, item);
    }

    /** A block is also an item: the one that places it. */
    public void defineBlock(String id, Material material, String blockData) {
        defineItem(id, material, null);
        blocks.put(id, blockData);
    }

    public void defineGlyph(String name, String text) {
        glyphs.put(name, text);
    }

    /** A copy, or null when the id is unknown. */
    public ItemStack item(String id, int amount) {
        ItemStack item = items.get(id);
        if (item == null) {
            return null;
        }
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    /** The id of the defined item the stack is one of, or null. */
    public String idOf(ItemStack stack) {
        if (stack == null) {
            return null;
        }
        synchronized (items) {
            for (Map.Entry<String, ItemStack> entry : items.entrySet()) {
                if (entry.getValue().isSimilar(stack)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public Set<String> itemIds() {
        synchronized (items) {
            return Set.copyOf(items.keySet());
        }
    }

    public Set<String> blockIds() {
        synchronized (blocks) {
            return Set.copyOf(blocks.keySet());
        }
    }

    public boolean isBlock(String id) {
        return blocks.containsKey(id);
    }

    /** Null when the id is not a block. */
    public BlockData blockData(String id) {
        String data = blocks.get(id);
        return data == null ? null : Bukkit.createBlockData(data);
    }

    /** Replaces each &lt;glyph:name&gt; of a defined glyph with its text. */
    public String formatGlyphs(String text) {
        String result = text;
        synchronized (glyphs) {
            for (Map.Entry<String, String> glyph : glyphs.entrySet()) {
                result = result.replace("<glyph:" + glyph.getKey() + ">", glyph.getValue());
            }
        }
        return result;
    }

    public void registerCommands(Plugin plugin, String label) {
        StandInCommands.register(plugin, label, (sender, args) -> {
            String action = args.length == 0 ? "" : args[0].toLowerCase();
            if (action.equals("list")) {
                return "Items: " + itemIds() + ", blocks: " + blockIds() + ", glyphs: " + glyphs.keySet();
            }
            if (action.equals("item") && args.length >= 3) {
                String name = args.length > 3 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : null;
                defineItem(args[1], Material.valueOf(args[2].toUpperCase()), name);
                return "Defined item " + args[1];
            }
            if (action.equals("block") && args.length >= 4) {
                defineBlock(args[1], Material.valueOf(args[2].toUpperCase()), args[3]);
                return "Defined block " + args[1];
            }
            if (action.equals("glyph") && args.length >= 3) {
                defineGlyph(args[1], String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                return "Defined glyph " + args[1];
            }
            if (action.equals("give") && args.length >= 3) {
                Player player = Bukkit.getPlayer(args[1]);
                ItemStack item = item(args[2], args.length > 3 ? Integer.parseInt(args[3]) : 1);
                if (player == null || item == null) {
                    return "Unknown player or item";
                }
                player.getInventory().addItem(item);
                return "Gave " + args[2] + " to " + player.getName();
            }
            return "/" + label + " item <id> <MATERIAL> [name] | block <id> <MATERIAL> <block data>"
                    + " | glyph <name> <text> | give <player> <id> [amount] | list";
        });
    }
}
