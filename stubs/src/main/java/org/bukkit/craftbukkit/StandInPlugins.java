/* Stand-in helper (no real counterpart): the outside plugins that stubs/ has stand-ins for, by plugin name and
   main class. The console loads them on request (--standins / --standin=Name,...); tests can load one with
   CraftServer#loadPlugin(Class, description()). Add a line here for each new outside-plugin stand-in. */
package org.bukkit.craftbukkit;

import java.util.List;
import org.bukkit.plugin.PluginDescriptionFile;

public final class StandInPlugins {
    public record Entry(String name, String mainClass, String version) {
        public PluginDescriptionFile description() {
            return new PluginDescriptionFile(name, version, mainClass);
        }
    }

    public static final List<Entry> ALL = List.of(
            new Entry("Vault", "net.milkbowl.vault.Vault", "1.7.3"),
            new Entry("WorldEdit", "com.sk89q.worldedit.bukkit.WorldEditPlugin", "7.2.15"),
            new Entry("PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin", "2.11.6"),
            new Entry("ItemsAdder", "dev.lone.itemsadder.main.ItemsAdder", "3.6.1"),
            new Entry("Nexo", "com.nexomc.nexo.NexoPlugin", "1.0.0"),
            new Entry("PhoenixPack", "com.norsavo.phoenixpack.PhoenixPackPlugin", "1.0.0"),
            new Entry("Essentials", "com.earth2me.essentials.Essentials", "2.20.1"),
            new Entry("floodgate", "org.geysermc.floodgate.SpigotPlugin", "2.2.3"),
            new Entry("Geyser-Spigot", "org.geysermc.geyser.platform.spigot.GeyserSpigotPlugin", "2.4.0"),
            new Entry("CombatLogX", "com.github.sirblobman.combatlogx.CombatPlugin", "11.5.0"),
            new Entry("DeluxeCombat", "nl.marido.deluxecombat.DeluxeCombat", "1.50.0"));

    private StandInPlugins() {
    }

    public static Entry byName(String name) {
        for (Entry entry : ALL) {
            if (entry.name().equalsIgnoreCase(name)) {
                return entry;
            }
        }
        return null;
    }
}
