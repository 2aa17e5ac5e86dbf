/*
 * Static front over one shared PluginTranslationsProvider. register stores it once, and every
 * other lookup first checks through Validate that it is set. t turns keys into translated lines,
 * and r fills placeholders and colours into raw text. send delivers the lines either through the
 * MiniMessage hook or as plain messages. plural and formatTime build counted phrases from
 * translated unit words, and error ties translation, sending and logging together for failed
 * actions.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.hooks.minimessage.MiniMessageHook;
import com.norsavo.phoenixduels.sdk.hooks.minimessage.MiniMessageHookProvider;
import com.norsavo.phoenixduels.sdk.utilities.Cache;
import com.norsavo.phoenixduels.sdk.utilities.placeholders.PlaceholderUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Translations {

    /**
     * Set only by register and never cleared here, so register must run before any other method
     * except send.
     */
    private static PluginTranslationsProvider PROVIDER;

    public static PluginTranslationsProvider getProvider() {
        return Objects.requireNonNull(PROVIDER, "Editor Facade not initialized");
    }

    public static void register(PhoenixDuels plugin) {
        // A second registration fails validation instead of replacing the provider.
        Validate.isTrue(PROVIDER == null, "Translation Provider already registered");
        PROVIDER = plugin.getTranslationsProvider();
    }

    public static void reload() throws Exception {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        // Always switches to Locale.ENGLISH, whatever locale was active, and lets the provider's
        // exception propagate.
        PROVIDER.changeTranslation(Locale.ENGLISH);
    }

    public static String[] t(Translatable translatable) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");
        return PROVIDER.translate(translatable);
    }

    public static String[] t(String path, Object... values) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");
        return PROVIDER.translate(Translatable.key(path, values));
    }

    public static List<String> r(List<String> rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), rawMessage, values);
    }

    public static String[] r(String[] rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), rawMessage, values);
    }

    public static String r(String rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        // Wraps the single string in a one-element array so the array overload can be reused, then
        // unwraps index 0.
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), new String[]{rawMessage}, values)[0];
    }

    public static void send(CommandSender player, String... message) {
        // Skips only a single empty line, such as a translation left blank; a zero-length array
        // still reaches sendMessage.
        if (message.length != 1 || !message[0].isEmpty()) {
            sendMessage(player, message);
        }
    }

    private static void sendMessage(CommandSender sender, String... messages) {
        // The enabled flag is fetched through Cache under the "mini-message-hook" key, with the
        // hook registry queried only inside the supplier.
        boolean miniMessageEnabled = (Boolean) Cache.fetch("mini-message-hook", () ->
                PhoenixDuels.getLegacyInstance().getHookRegistry().isHookEnabled(MiniMessageHookProvider.class));
        if (miniMessageEnabled) {
            for (String line : messages) {
                // One line containing the legacy '§' marker sends the whole batch unchanged in one
                // call and returns, so no line goes through MiniMessage.
                if (line.contains("§")) {
                    sender.sendMessage(messages);
                    return;
                }
            }
            // Otherwise each line is sent to the hook separately.
            MiniMessageHook hook = PhoenixDuels.getLegacyInstance().getHookRegistry().getHook(MiniMessageHook.class);
            for (String line : messages) {
                hook.sendRichMessage(sender, line);
            }
        } else {
            sender.sendMessage(messages);
        }
    }

    /**
     * Uses only the first translated line and adds "s" unless the int value is 1. For example
     * "kill" with 3 gives "3 kills", with 0 gives "0 kills", and with 1.9 truncates to "1 kill".
     */
    public static Translatable plural(Translatable translatable, Number count) {
        String base = t(translatable)[0];
        return Translatable.literal(count.intValue() + " " + (count.intValue() == 1 ? base : base + "s"));
    }

    public static void error(CommandSender sender, Throwable exception) {
        if (sender != null) {
            send(sender, t("error-processing", "%message%", exception.getMessage()));
        }
        // Logged even when sender is null, and null also fails the instanceof check below.
        Duels.getLogger().error("An error occurred while processing an action", exception);
        if (sender instanceof Player) {
            ((Player) sender).closeInventory();
        }
    }

    /**
     * Splits seconds into days, hours, minutes and seconds, and skips zero parts. For example,
     * 90061 leaves 3661 after one day, 61 after one hour, then 1 minute and 1 second, giving "1
     * day 1 hour 1 minute 1 second" in translated words.
     */
    public static String formatTime(long secondsIn) {
        long dayCount = TimeUnit.SECONDS.toDays(secondsIn);
        long secondsCount = secondsIn - TimeUnit.DAYS.toSeconds(dayCount);
        long hourCount = TimeUnit.SECONDS.toHours(secondsCount);
        secondsCount -= TimeUnit.HOURS.toSeconds(hourCount);
        long minutesCount = TimeUnit.SECONDS.toMinutes(secondsCount);
        secondsCount -= TimeUnit.MINUTES.toSeconds(minutesCount);

        StringBuilder sb = new StringBuilder();
        if (dayCount != 0) sb.append(String.format("%d %s", dayCount, dayCount == 1 ? t("time.day")[0] : t("time.days")[0]));
        if (hourCount != 0) sb.append(sb.length() > 0 ? " " : "").append(String.format("%d %s", hourCount, hourCount == 1 ? t("time.hour")[0] : t("time.hours")[0]));
        if (minutesCount != 0) sb.append(sb.length() > 0 ? " " : "").append(String.format("%d %s", minutesCount, minutesCount == 1 ? t("time.minute")[0] : t("time.minutes")[0]));
        if (secondsCount != 0) sb.append(sb.length() > 0 ? " " : "").append(String.format("%d %s", secondsCount, secondsCount == 1 ? t("time.second")[0] : t("time.seconds")[0]));
        // Only an input of exactly 0 takes this branch, because every unit is zero and nothing
        // else was appended.
        if (secondsIn == 0) sb.append(String.format("%s", "0 " + t("time.seconds")[0]));
        // Lowercases the translated unit words as well.
        return sb.toString().toLowerCase();
    }

}
