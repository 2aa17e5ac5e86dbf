package com.norsavo.phoenixduels.bedrock;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.sdk.hooks.bedrock.BedrockHook;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

/**
 * Bedrock players, as the Floodgate or Geyser hook tells them apart, and the choices the settings
 * leave them: forms or chest menus, and menu sizes their client can show.
 */
public final class Bedrock {
    private static final String OPT_OUT_FILE = "bedrock-opt-out.txt";
    private static Set<UUID> optedOut;

    private Bedrock() {
    }

    /** The enabled Floodgate or Geyser hook, or null. */
    static BedrockHook hook() {
        PhoenixDuels plugin = PhoenixDuels.getInstance();
        if (plugin == null) return null;
        for (ServerHook hook : plugin.getHookRegistry().getRegisteredHooks()) {
            if (hook instanceof BedrockHook bedrock && hook.isEnabled()) return bedrock;
        }
        return null;
    }

    /** Whether the player plays on Bedrock while the settings serve Bedrock players forms. */
    public static boolean isBedrock(Player player) {
        return Duels.getConfiguration().isBedrockForms() && isBedrockClient(player);
    }

    /** Whether the player plays on a Bedrock client, whatever the settings. */
    private static boolean isBedrockClient(Player player) {
        BedrockHook hook = hook();
        return hook != null && hook.isBedrockPlayer(player);
    }

    /** Whether Bedrock players may choose chest menus over forms. */
    public static boolean canOptOut() {
        return Duels.getConfiguration().isBedrockOptOut();
    }

    public static synchronized boolean isOptedOut(Player player) {
        return optedOut().contains(player.getUniqueId());
    }

    /** Records the player's choice of chest menus (true) or forms (false); it is kept across restarts. */
    public static synchronized void setOptedOut(Player player, boolean out) {
        boolean changed = out ? optedOut().add(player.getUniqueId()) : optedOut().remove(player.getUniqueId());
        if (!changed) return;
        try {
            File file = new File(Duels.getDataFolder(), OPT_OUT_FILE);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), optedOut.stream().map(UUID::toString).collect(Collectors.toList()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Duels.getLogger().error("Could not save " + OPT_OUT_FILE, e);
        }
    }

    private static Set<UUID> optedOut() {
        if (optedOut != null) return optedOut;
        optedOut = ConcurrentHashMap.newKeySet();
        File file = new File(Duels.getDataFolder(), OPT_OUT_FILE);
        if (file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.isBlank()) optedOut.add(UUID.fromString(line.trim()));
                }
            } catch (IOException | IllegalArgumentException e) {
                Duels.getLogger().error("Could not read " + OPT_OUT_FILE, e);
            }
        }
        return optedOut;
    }

    /** Whether forms may be sent to the player: a Bedrock player who has not chosen chest menus. */
    public static boolean usesForms(Player player) {
        return isBedrock(player) && !(canOptOut() && isOptedOut(player));
    }

    /**
     * Bedrock clients show chests of 3 or 6 rows only; with resizing on, a Bedrock player gets the
     * nearest of those that holds the configured rows.
     */
    public static int rows(Player player, int configuredRows) {
        if (!Duels.getConfiguration().isBedrockResizeMenus() || !isBedrockClient(player)) return configuredRows;
        return configuredRows <= 3 ? 3 : 6;
    }

    /** Links cannot be clicked on Bedrock, so a Bedrock player gets the address as a line to read. */
    public static void sendLink(Player player, String url) {
        if (isBedrockClient(player)) Translations.send(player, Translations.t("bedrock.link", "%url%", url));
    }
}
