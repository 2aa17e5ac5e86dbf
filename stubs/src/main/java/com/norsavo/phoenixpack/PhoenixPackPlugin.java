// Stand-in for the PhoenixPack plugin (plugin name "PhoenixPack"): a pack whose items, blocks (each with the item
// that places it) and glyphs (<glyph:name>) are kept in memory (standin.CustomContent).
// Console: /phoenixpack item|block|glyph|give|list ...
package com.norsavo.phoenixpack;

import com.norsavo.phoenixpack.api.PhoenixPack;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import standin.CustomContent;

public class PhoenixPackPlugin extends JavaPlugin {
    private static final CustomContent CONTENT = new CustomContent();
    private static volatile PhoenixPack pack;

    public static CustomContent content() {
        return CONTENT;
    }

    public static PhoenixPack pack() {
        return pack;
    }

    @Override
    public void onEnable() {
        CONTENT.registerCommands(this, "phoenixpack");
        pack = new MemoryPack();
    }

    @Override
    public void onDisable() {
        pack = null;
    }

    private static final class MemoryPack implements PhoenixPack, PhoenixPack.Items, PhoenixPack.Glyphs {

        @Override
        public Items items() {
            return this;
        }

        @Override
        public Blocks blocks() {
            return new Blocks() {
                @Override
                public Optional<ItemStack> item(String id, int amount) {
                    return CONTENT.isBlock(id) ? Optional.ofNullable(CONTENT.item(id, amount)) : Optional.empty();
                }

                @Override
                public Optional<String> idOf(ItemStack item) {
                    return Optional.ofNullable(CONTENT.idOf(item)).filter(CONTENT::isBlock);
                }

                @Override
                public Collection<String> ids() {
                    return CONTENT.blockIds();
                }

                @Override
                public Optional<BlockData> blockData(String id) {
                    return Optional.ofNullable(CONTENT.blockData(id));
                }
            };
        }

        @Override
        public Glyphs glyphs() {
            return this;
        }

        @Override
        public Optional<ItemStack> stack(String id, int amount) {
            return CONTENT.isBlock(id) ? Optional.empty() : Optional.ofNullable(CONTENT.item(id, amount));
        }

        @Override
        public Optional<String> idOf(ItemStack item) {
            return Optional.ofNullable(CONTENT.idOf(item)).filter(id -> !CONTENT.isBlock(id));
        }

        @Override
        public Collection<String> ids() {
            return CONTENT.itemIds().stream().filter(id -> !CONTENT.isBlock(id)).collect(Collectors.toList());
        }

        @Override
        public String format(String text) {
            return CONTENT.formatGlyphs(text);
        }
    }
}
