/*
 * Plays a timed sequence of sounds to a group of players, keyed by tick offset. play stores the
 * audience, resets the counter and schedules run every tick after the delay. Each run plays that
 * tick's sounds and stops the task at the highest tick key.
 */
package com.norsavo.phoenixduels.registry.sound;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.xseries.XSound;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class SoundProducer extends BukkitRunnable {
    /**
     * Keys are tick offsets from the first run; ticks with no entry stay silent.
     */
    private final Map<Integer, List<CustomSound>> soundsByTick;
    private Collection<Player> players;
    private int currentTick = 0;

    public SoundProducer(Map<Integer, List<CustomSound>> soundsByTick) {
        this.soundsByTick = soundsByTick;
    }

    public void play(Collection<Player> players, int delay) {
        this.players = players;
        this.currentTick = 0;

        // Bukkit throws IllegalStateException when one runnable is scheduled twice, so each
        // instance plays once.
        this.runTaskTimer(PhoenixDuels.getLegacyInstance().getOriginal(), delay, 1);
    }

    @Override
    public void run() {
        List<CustomSound> sounds = soundsByTick.get(currentTick);
        if(sounds != null)
            for(CustomSound csound : sounds) {
                try{
                    // A recognised name whose Sound is null is skipped entirely, while an
                    // unrecognised name or an IllegalArgumentException reaches the raw-name loop.
                    XSound xsound = XSound.matchXSound(csound.getName()).orElse(null);
                    if(xsound != null) {
                        Sound sound = xsound.parseSound();
                        if(sound == null)
                            continue;

                        for(Player player : players) {
                            player.playSound(player.getLocation(), sound, csound.getVolume(), csound.getPitch());
                        }

                        continue;
                    }
                } catch (IllegalArgumentException ignored) { }

                // Not a known XSound: play it by its raw name
                for(Player player : players) {
                    player.playSound(player.getLocation(), csound.getName(), csound.getVolume(), csound.getPitch());
                }
            }

        // With keys {0, 5, 10}, the task cancels after tick 10; an empty map cancels on the first
        // run.
        int max = soundsByTick.keySet().stream().mapToInt(i -> i).max().orElse(0);
        if(currentTick == max)
            this.cancel();

        currentTick++;
    }

    private void playSound(XSound xsound, float volume, float pitch) {
        Sound sound = xsound.parseSound();
        if(sound == null)
            return;

        for(Player player : players) {
            player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }
}
