package com.norsavo.phoenixduels.lib.common.utils.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.utils.Main.CustomSound;
import com.norsavo.phoenixduels.lib.common.utils.Main.SoundsFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.AdaptersFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.logger.YamlLogger;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ConfigurationReaderTest {

    private final List<String> warnings = new ArrayList<>();

    private SoundsFactory read(String text) throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(text);
        ConfigurationReader reader = new ConfigurationReader(new AdaptersFactory());
        reader.setLogger(new YamlLogger() {
            @Override
            public void warning(String path, String message) {
                warnings.add(path + ": " + message);
            }

            @Override
            public void error(String path, String message, Throwable cause) {
                warnings.add("error " + path + ": " + message);
            }
        });
        return reader.readConfiguration(yaml, SoundsFactory.class);
    }

    private static void assertSound(CustomSound sound, String name, float volume, float pitch) {
        assertEquals(name, sound.getName());
        assertEquals(volume, sound.getVolume());
        assertEquals(pitch, sound.getPitch());
    }

    @Test
    void readsSoundTypesIntoSoundsFactory() throws Exception {
        SoundsFactory sounds = read(String.join("\n",
                "sounds:",
                "  REQUEST:",
                "    0:",
                "    - name: ENTITY_EXPERIENCE_ORB_PICKUP",
                "      volume: 0.5",
                "      pitch: 1.25",
                "    - name: BLOCK_NOTE_BLOCK_PLING",
                "      volume: 2",
                "      pitch: 0.75",
                "  WINNING:",
                "    3:",
                "    - name: UI_TOAST_CHALLENGE_COMPLETE",
                "      volume: 0.8",
                "      pitch: 1.5"));

        assertEquals(2, sounds.getSounds().size());
        List<CustomSound> request = sounds.getSounds().get("REQUEST").get(0);
        assertEquals(2, request.size());
        assertSound(request.get(0), "ENTITY_EXPERIENCE_ORB_PICKUP", 0.5f, 1.25f);
        assertSound(request.get(1), "BLOCK_NOTE_BLOCK_PLING", 2f, 0.75f);
        List<CustomSound> winning = sounds.getSounds().get("WINNING").get(3);
        assertEquals(1, winning.size());
        assertSound(winning.get(0), "UI_TOAST_CHALLENGE_COMPLETE", 0.8f, 1.5f);
        assertTrue(warnings.isEmpty(), warnings.toString());
    }

    @Test
    void missingVolumeKeepsDefaultAndBadVolumeIsReported() throws Exception {
        SoundsFactory sounds = read(String.join("\n",
                "sounds:",
                "  START:",
                "    0:",
                "    - name: BLOCK_ANVIL_LAND",
                "      pitch: 1.5",
                "    - name: ENTITY_VILLAGER_NO",
                "      volume: loud"));

        List<CustomSound> start = sounds.getSounds().get("START").get(0);
        assertSound(start.get(0), "BLOCK_ANVIL_LAND", 1f, 1.5f);
        assertSound(start.get(1), "ENTITY_VILLAGER_NO", 1f, 1f);
        assertEquals(1, warnings.size(), warnings.toString());
        assertTrue(warnings.get(0).startsWith("sounds.START.0.1.volume: "), warnings.get(0));
        assertTrue(warnings.get(0).contains("loud"), warnings.get(0));
    }
}
