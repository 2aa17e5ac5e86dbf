package com.norsavo.phoenixduels.registry.loadout;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.AdaptersFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.loadout.buitin.PlayerInventoryLoadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.rule.Rule;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;

/**
 * What a mode gives its players at the start of each round. Stored in the mode file as a section
 * whose {@code type} names the loadout (legacy files hold the bare type name).
 */
public abstract class Loadout {

    static {
        // Every mode builds a loadout before any mode file is read, so the adapters of both
        // abstract mode fields are registered here, ahead of the first reader.
        AdaptersFactory.registerDefaultAdapter(Loadout.class, new Adapter());
        AdaptersFactory.registerDefaultAdapter(Rule.class, new Rule.Adapter());
    }

    public abstract Key getKey();

    /**
     * Whether the players' own inventories must be saved before the match and given back after.
     */
    public abstract boolean shouldRestoreInventory();

    public abstract void setup(MatchTeamPlayer player, boolean silenced);

    /**
     * A section for a nested object read from YAML: the section itself or a map wrapped into one.
     */
    public static ConfigurationSection toSection(Object raw) throws WarningException {
        if (raw instanceof ConfigurationSection)
            return (ConfigurationSection) raw;
        if (raw instanceof Map)
            return new MemoryConfiguration().createSection("section", (Map<?, ?>) raw);
        throw new WarningException("Expected a section, found \"" + raw + "\"");
    }

    /**
     * The fields of an object as written by the writer, as nested plain maps.
     */
    public static Map<String, Object> toMap(ConfigurationWriter writer, Object value) {
        MemoryConfiguration section = new MemoryConfiguration();
        writer.writeObject(section, value);
        return toMap(section);
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet())
            map.put(entry.getKey(), entry.getValue() instanceof ConfigurationSection ? toMap((ConfigurationSection) entry.getValue()) : entry.getValue());
        return map;
    }

    /**
     * Picks the loadout class by its type name, then reads its fields.
     */
    public static class Adapter extends ConfigAdapter<Loadout, Object> {

        @Override
        public Loadout deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
            String name = object instanceof String ? (String) object : toSection(object).getString("type", Loadouts.PREMADE_KIT.toString());
            Loadout loadout;
            if (Loadouts.PLAYER_INVENTORY.toString().equalsIgnoreCase(name.trim()))
                loadout = new PlayerInventoryLoadout();
            else if (Loadouts.PREMADE_KIT.toString().equalsIgnoreCase(name.trim()))
                loadout = new PremadeKitLoadout();
            else
                throw new WarningException("Unknown loadout type \"" + name + "\"");

            return object instanceof String ? loadout : reader.injectYamlSection(toSection(object), loadout);
        }

        @Override
        public Object serialize(ConfigurationWriter writer, Loadout value) {
            return toMap(writer, value);
        }
    }
}
