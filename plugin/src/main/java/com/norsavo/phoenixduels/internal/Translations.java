/*
 * Keeps one shared translations provider that register must set before the other lookups work, and
 * builds on it to translate keys, fill placeholders and colors, and send lines to command senders.
 * t turns a key into translated lines, and r fills raw text. send decides per recipient between
 * Adventure components and legacy text. plural, error and formatTime combine these to produce
 * counted words, error notices and spelled-out durations.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.RichTextConverter;
import com.norsavo.phoenixduels.sdk.utilities.placeholders.PlaceholderUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.audience.Audience;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Translations {
    /**
     * Set once by register and reset by nothing shown here; getProvider and each t and r overload
     * refuse to run while it is still null.
     */
    private static PluginTranslationsProvider PROVIDER;

    public static PluginTranslationsProvider getProvider() {
        return Objects.requireNonNull(PROVIDER, "Editor Facade not initialized");
    }

    /**
     * Calling this a second time fails the check, so reload is the way to switch language after
     * startup.
     */
    public static void register(PhoenixDuels plugin) throws Exception {
        Validate.isTrue(PROVIDER == null, "Translation Provider already registered");
        PROVIDER = plugin.getTranslationsProvider();
        PROVIDER.changeTranslation(plugin.getConfiguration().getLanguage().toLocale());
    }

    /**
     * Reads the language from the global configuration again and applies it to the already
     * registered provider.
     */
    public static void reload() throws Exception {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        PROVIDER.changeTranslation(Duels.getConfiguration().getLanguage().toLocale());
    }

    /**
     * Returns every line of the translation; callers that need a single string take index 0.
     */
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
        // Wraps the single string in a one-element array so the array overload's logic applies,
        // then unwraps the result.
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), new String[]{rawMessage}, values)[0];
    }

    public static void send(CommandSender player, String... message) {
        // A lone empty line, such as a translation left blank, sends nothing at all rather than an
        // empty chat line.
        if (message.length == 1 && message[0].isEmpty()) return;
        sendMessage(player, message);
    }

    private static void sendMessage(CommandSender sender, String... messages) {
        // Decided once for the whole call, so every line goes to a given sender in the same form.
        boolean components = RichTextConverter.isAdventureSupported() && isAudience(sender);
        for (String line : messages) {
            if (line == null) continue;
            if (components) {
                ((Audience) sender).sendMessage(RichTextConverter.deserialize(line));
                continue;
            }
            sender.sendMessage(RichTextConverter.toLegacyText(line));
        }
    }

    private static boolean isAudience(CommandSender sender) {
        return sender instanceof Audience;
    }

    public static Translatable plural(Translatable translatable, Number count) {
        // Uses only the first translated line as the noun. Example: count 3 with base "kill" gives
        // "3 kills". A count of 1.9 truncates to 1 and gives "1 kill".
        String base = Translations.t(translatable)[0];
        return Translatable.literal(count.intValue() + " " + (count.intValue() == 1 ? base : (base + "s")));
    }

    public static void error(CommandSender sender, Throwable exception) {
        // The sender may be null, as with a background failure; the exception is still logged and
        // nothing is sent.
        if (sender != null) send(sender, t("error-processing", "%message%", exception.getMessage()));
        Duels.getLogger().error("An error occurred while processing an action", exception);
        if (sender instanceof Player player) {
            player.closeInventory();
        }
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds by subtracting each whole unit.
     * Example: 3725 becomes 1 hour, then 2 minutes, then 5 seconds, using the time.hour,
     * time.minutes and time.seconds keys.
     */
    public static String formatTime(long secondsIn) {
        long sec = secondsIn;
        long dd = TimeUnit.SECONDS.toDays(sec);
        sec -= TimeUnit.DAYS.toSeconds(dd);
        long hh = TimeUnit.SECONDS.toHours(sec);
        sec -= TimeUnit.HOURS.toSeconds(hh);
        long mm = TimeUnit.SECONDS.toMinutes(sec);
        sec -= TimeUnit.MINUTES.toSeconds(mm);

        StringBuilder sb = new StringBuilder();

        // A space is inserted only before the second and later parts, so the result never starts
        // with a separator.
        if (dd != 0) sb.append(sb.length() > 0 ? " " : "")
                .append(String.format("%d %s", dd, dd == 1 ? t("time.day")[0] : t("time.days")[0]));

        if (hh != 0) sb.append(sb.length() > 0 ? " " : "")
                .append(String.format("%d %s", hh, hh == 1 ? t("time.hour")[0] : t("time.hours")[0]));

        if (mm != 0) sb.append(sb.length() > 0 ? " " : "")
                .append(String.format("%d %s", mm, mm == 1 ? t("time.minute")[0] : t("time.minutes")[0]));

        if (sec != 0) sb.append(sb.length() > 0 ? " " : "")
                .append(String.format("%d %s", sec, sec == 1 ? t("time.second")[0] : t("time.seconds")[0]));

        // Zero would otherwise yield an empty string, because every unit was skipped above.
        if (secondsIn == 0) sb.append(String.format("%s", "0 " + t("time.seconds")[0]));

        // Lowercases the whole result, including any capitals in the translated unit names.
        return sb.toString().toLowerCase();
    }
}
