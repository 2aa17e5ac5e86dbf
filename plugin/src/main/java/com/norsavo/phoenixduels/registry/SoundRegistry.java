package com.norsavo.phoenixduels.registry;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.registry.sound.CustomSound;
import com.norsavo.phoenixduels.registry.sound.SoundProducer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * The sounds the plugin plays, by type, read from sounds.yml. Each type is a timed sequence: tick
 * offset to the sounds played at that tick. The configuration object lives as long as the class,
 * so a reload reads the file into the same object.
 */
public class SoundRegistry {

    private static final SoundsConfiguration CONFIGURATION = new SoundsConfiguration();

    public static Configuration getConfiguration() {
        return CONFIGURATION;
    }

    public static void produceSound(SoundType type, int delayTicks, Player player) {
        produceSound(type, delayTicks, Collections.singletonList(player));
    }

    public static void produceSound(SoundType type, int delayTicks, Collection<? extends Player> players) {
        produceSound(type, delayTicks, players, 0);
    }

    /**
     * @param pitchOffset added to the pitch of every sound of the sequence
     */
    public static void produceSound(SoundType type, int delayTicks, Collection<? extends Player> players, float pitchOffset) {
        Map<Integer, List<CustomSound>> sequence = CONFIGURATION.sounds.get(type);
        // A disabled plugin cannot schedule the sequence (e.g. matches ended while shutting down).
        if (sequence == null || sequence.isEmpty() || players.isEmpty() || !PhoenixDuels.getLegacyInstance().getOriginal().isEnabled()) return;

        if (pitchOffset != 0) {
            Map<Integer, List<CustomSound>> shifted = new LinkedHashMap<>();
            sequence.forEach((tick, sounds) -> {
                List<CustomSound> copy = new ArrayList<>();
                for (CustomSound sound : sounds)
                    copy.add(new CustomSound(sound.getName(), sound.getVolume(), sound.getPitch() + pitchOffset));
                shifted.put(tick, copy);
            });
            sequence = shifted;
        }
        // A producer runs once, so every call gets its own.
        new SoundProducer(sequence).play(new ArrayList<>(players), Math.max(0, delayTicks));
    }

    public enum SoundType {
        ACTION_DENIED,
        DEFEAT,
        WINNING,
        SPECTATOR_JOIN,
        COUNTDOWN_TICK,
        COUNTDOWN_GO,
        START,
        LOST_ITEM_RETRIEVED,
        BETTING_COUNTDOWN_TICK
    }

    public static class SoundsConfiguration extends Configuration {
        @ConfigField private Map<SoundType, Map<Integer, List<CustomSound>>> sounds = new EnumMap<>(SoundType.class);

        public SoundsConfiguration() {
            put(SoundType.ACTION_DENIED, 0, new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 0.5f));
            put(SoundType.DEFEAT, 0, new CustomSound("ENTITY_VILLAGER_NO", 1, 1));
            put(SoundType.WINNING, 0, new CustomSound("ENTITY_PLAYER_LEVELUP", 1, 1));
            put(SoundType.WINNING, 4, new CustomSound("ENTITY_FIREWORK_ROCKET_BLAST", 1, 1));
            put(SoundType.SPECTATOR_JOIN, 0, new CustomSound("ENTITY_CHICKEN_EGG", 1, 1));
            put(SoundType.COUNTDOWN_TICK, 0, new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, 1));
            put(SoundType.COUNTDOWN_GO, 0, new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 2));
            put(SoundType.START, 0, new CustomSound("ENTITY_ENDER_DRAGON_GROWL", 0.5f, 1));
            put(SoundType.LOST_ITEM_RETRIEVED, 0, new CustomSound("ENTITY_ITEM_PICKUP", 1, 1));
            put(SoundType.BETTING_COUNTDOWN_TICK, 0, new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, 1.5f));
        }

        private void put(SoundType type, int tick, CustomSound sound) {
            sounds.computeIfAbsent(type, t -> new LinkedHashMap<>()).computeIfAbsent(tick, t -> Lists.newArrayList()).add(sound);
        }

        @Override
        public Configuration clone() {
            return new SoundsConfiguration();
        }
    }
}
