package com.norsavo.phoenixduels.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.core.license.LicenseAPI;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The Lite "link your server" bonus: a server linked to an account on the maker's web service gets
 * one more map slot. The server is known there by an id kept in the data folder (.server-link, with
 * the last known state). The service answers POST /v1/servers/link {"serverId"} with {"linked",
 * "url"}, the url being where the owner completes the link; its address is the same setting as the
 * license server's.
 */
public final class ServerLinks {

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private static final String FILE = ".server-link";

    private static UUID serverId;
    private static volatile boolean linked;
    private static boolean checked;

    private ServerLinks() {
    }

    /**
     * The last known state; the first call also asks the service again, in the background.
     */
    public static boolean isLinked() {
        synchronized (ServerLinks.class) {
            if (!checked) {
                checked = true;
                readState();
                Utilities.getAsyncService().execute(() -> {
                    try {
                        ask();
                    } catch (Exception e) {
                        Duels.debug("Could not check the server link: " + e.getMessage());
                    }
                });
            }
        }
        return linked;
    }

    /**
     * Whether the limit lore should point to linking: not linked yet.
     */
    public static boolean showHint() {
        return PremiumTeasers.isLite() && !isLinked();
    }

    public static Translatable limitLore() {
        return Translatable.key("server-link.limit-lore");
    }

    public static void sendLimitHint(CommandSender sender) {
        if (showHint()) Translations.send(sender, Translations.t("server-link.limit-hint"));
    }

    /**
     * Asks the service to link this server and tells the sender where to complete it, or that it
     * is linked.
     */
    public static void request(CommandSender sender) {
        isLinked();
        Translations.send(sender, Translations.t("server-link.requesting"));
        Utilities.getAsyncService().execute(() -> {
            String[] reply;
            try {
                String url = ask();
                reply = linked ? Translations.t("server-link.linked")
                        : Translations.t("server-link.open", "%url%", url == null ? "-" : url);
            } catch (Exception e) {
                reply = Translations.t("server-link.failed", "%error%", String.valueOf(e.getMessage()));
            }
            String[] message = reply;
            if (sender instanceof Player) Duels.getScheduler().execute((Player) sender, () -> Translations.send(sender, message));
            else Duels.getScheduler().execute(() -> Translations.send(sender, message));
        });
    }

    /**
     * Posts this server's id, records the answered state and returns the link address.
     */
    private static String ask() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("serverId", serverId.toString());
        String base = System.getProperty(LicenseAPI.URL_PROPERTY, "http://127.0.0.1:" + LicenseAPI.DEFAULT_PORT);
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/v1/servers/link"))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        JsonElement parsed = JsonParser.parseString(response.body());
        JsonObject json = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        if (response.statusCode() / 100 != 2)
            throw new IllegalStateException(json.has("error") ? json.get("error").getAsString() : "status " + response.statusCode());
        linked = json.has("linked") && json.get("linked").getAsBoolean();
        writeState();
        return json.has("url") && !json.get("url").isJsonNull() ? json.get("url").getAsString() : null;
    }

    private static void readState() {
        File file = new File(Duels.getDataFolder(), FILE);
        try {
            List<String> lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
            serverId = lines.isEmpty() ? UUID.randomUUID() : UUID.fromString(lines.get(0).trim());
            linked = lines.size() > 1 && Boolean.parseBoolean(lines.get(1).trim());
        } catch (Exception e) {
            serverId = UUID.randomUUID();
        }
        writeState();
    }

    private static synchronized void writeState() {
        try {
            Files.write(new File(Duels.getDataFolder(), FILE).toPath(), (serverId + "\n" + linked + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Duels.getLogger().warn("Could not save the server link state: " + e.getMessage());
        }
    }
}
