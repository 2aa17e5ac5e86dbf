package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Target resolution for commands that act on another player. Online players
 * are resolved immediately. Offline players are resolved asynchronously,
 * first against the shared player database by exact name or exact UUID, then
 * against the server's offline player data.
 * <p>
 * Tab completion draws online players plus the bounded prefix cache. Prefixes
 * that are cold (or expired) are refreshed on the async service; the refreshed
 * names appear on a later tab press.
 */
public final class PlayerTargets {

    /** Maximum suggestions returned for tab completion. */
    public static final int MAX_SUGGESTIONS = 20;
    /** Length of the cached prefix bucket; longer input filters the cached bucket. */
    static final int PREFIX_KEY_LENGTH = 3;
    /** Upper bound on names fetched and cached per prefix bucket. */
    static final int MAX_NAMES_PER_PREFIX = 200;
    /** Upper bound on cached prefix buckets. */
    static final int MAX_CACHED_PREFIXES = 128;
    /**
     * A bucket older than this is refetched on the next tab press, but the stale names are still
     * served until the refresh lands.
     */
    private static final long CACHE_TTL_MILLIS = TimeUnit.SECONDS.toMillis(60);
    /** Longest typed prefix accepted for a cached lookup. */
    private static final int MAX_NAME_LENGTH = 32;

    @Getter
    public static final class Target {
        private final UUID uniqueId;
        private final String name;

        public Target(UUID uniqueId, String name) {
            this.uniqueId = uniqueId;
            this.name = name;
        }

        /**
         * Null when the player is not online.
         */
        public Player getOnline() {
            return Bukkit.getPlayer(uniqueId);
        }

        public OfflinePlayer getOfflinePlayer() {
            // Prefers the live Player instance over an offline handle for the same UUID.
            Player online = getOnline();
            return online != null ? online : Bukkit.getOfflinePlayer(uniqueId);
        }
    }

    private static final class CachedNames {
        private final List<String> names;
        private final long fetchedAt;

        private CachedNames(List<String> names, long fetchedAt) {
            this.names = names;
            this.fetchedAt = fetchedAt;
        }
    }

    private static final BoundedCache<String, CachedNames> NAMES =
            new BoundedCache<>(() -> MAX_CACHED_PREFIXES);
    /**
     * Keys with a refresh queued or running, so each bucket has at most one fetch in flight.
     */
    private static final Set<String> FETCHING = ConcurrentHashMap.newKeySet();

    private PlayerTargets() {
    }

    /** Whether the input can be a real player reference and is safe to query with. */
    public static boolean isValidInput(String input) {
        // 36 is the length of a dashed UUID string, so anything longer can be neither a UUID nor a
        // name; whitespace is rejected too.
        if (input == null || input.isEmpty() || input.length() > 36) {
            return false;
        }
        for (int i = 0; i < input.length(); i++) {
            if (Character.isWhitespace(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Parses a canonically formatted UUID, or {@code null} when it is something else. */
    public static UUID parseUniqueId(String input) {
        // The length gate keeps out short forms that UUID.fromString would also parse.
        if (input == null || input.length() != 36) {
            return null;
        }
        try {
            return UUID.fromString(input);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /** Finds an online player by UUID, exact name, or case-insensitive name. */
    public static Player findOnline(String input) {
        // A UUID-shaped input is matched only by UUID, never as a name.
        UUID uniqueId = parseUniqueId(input);
        if (uniqueId != null) {
            return Bukkit.getPlayer(uniqueId);
        }
        Player exact = Bukkit.getPlayerExact(input);
        if (exact != null) {
            return exact;
        }
        // Falls back to a case-insensitive scan; the first match in iteration order wins.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.getName().equalsIgnoreCase(input)) {
                return online;
            }
        }
        return null;
    }

    /**
     * Resolves a target. Runs offline-player work asynchronously; the returned
     * future completes on the calling thread only for online matches.
     */
    public static CompletableFuture<Target> resolve(String input) {
        // Invalid input completes with null, the same result as "not found", rather than failing
        // the future.
        if (!isValidInput(input)) {
            return CompletableFuture.completedFuture(null);
        }
        Player online = findOnline(input);
        if (online != null) {
            return CompletableFuture.completedFuture(new Target(online.getUniqueId(), online.getName()));
        }
        // Offline resolution does blocking database queries, so it runs on the async service.
        return CompletableFuture.supplyAsync(() -> resolveOffline(input), Utilities.getAsyncService());
    }

    /** Offline resolution: the player database first, then the server's offline player data. */
    private static Target resolveOffline(String input) {
        UUID uniqueId = parseUniqueId(input);
        if (uniqueId != null) {
            // The stored database name wins; server data is used only for players who have played
            // before, and a missing name falls back to the raw input.
            String stored = lookupName(uniqueId);
            if (stored != null) {
                return new Target(uniqueId, stored);
            }
            OfflinePlayer offline = Bukkit.getOfflinePlayer(uniqueId);
            return offline.hasPlayedBefore()
                    ? new Target(uniqueId, offline.getName() == null ? input : offline.getName())
                    : null;
        }
        Target stored = lookupByName(input);
        if (stored != null) {
            return stored;
        }
        // Minecraft names are at most 16 characters, so longer input skips the server lookup.
        if (input.length() > 16) {
            return null;
        }
        OfflinePlayer offline = Bukkit.getOfflinePlayer(input);
        if (offline != null && offline.hasPlayedBefore()) {
            return new Target(offline.getUniqueId(), offline.getName() == null ? input : offline.getName());
        }
        return null;
    }

    private static String tableName() {
        return Duels.getPlayersManager().getPlayerRepository().getTableName();
    }

    private static Target lookupByName(String name) {
        // Only the name is bound; the table name is concatenated. LIMIT 1 returns one row when
        // several names differ only by case.
        String sql = "SELECT `UniqueId`, `PlayerName` FROM `" + tableName()
                + "` WHERE LOWER(`PlayerName`) = ? LIMIT 1";
        try (Connection connection = Duels.getDatabaseProvider().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // Lowercased with Locale.ROOT to match LOWER() in the query regardless of the server
            // locale.
            statement.setString(1, name.toLowerCase(Locale.ROOT));
            try (ResultSet result = statement.executeQuery()) {
                if (result.next()) {
                    // A row whose UniqueId does not parse counts as no match.
                    UUID uniqueId = parseUniqueId(result.getString(1));
                    if (uniqueId != null) {
                        return new Target(uniqueId, result.getString(2));
                    }
                }
            }
        } catch (Exception exception) {
            // Failures are logged and yield null, so resolution falls through to the next source.
            Duels.getLogger().error("Could not look up the player named " + name, exception);
        }
        return null;
    }

    private static String lookupName(UUID uniqueId) {
        String sql = "SELECT `PlayerName` FROM `" + tableName() + "` WHERE `UniqueId` = ? LIMIT 1";
        try (Connection connection = Duels.getDatabaseProvider().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uniqueId.toString());
            try (ResultSet result = statement.executeQuery()) {
                if (result.next()) {
                    return result.getString(1);
                }
            }
        } catch (Exception exception) {
            Duels.getLogger().error("Could not look up the name of " + uniqueId, exception);
        }
        return null;
    }

    /**
     * Suggestions for tab completion: online players plus the cached prefix
     * bucket. Cold or expired buckets schedule one async refresh. Online names
     * are merged into every result so fresh players show before the cache
     * catches up.
     */
    public static List<String> suggest(CommandSender sender, String typed) {
        // Null input is treated as empty, which has no cache key, so only online names are
        // suggested.
        String prefix = typed == null ? "" : typed;
        List<String> online = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players hide from senders who cannot see them; the console sees everyone.
            if (sender instanceof Player && !((Player) sender).canSee(player)) {
                continue;
            }
            online.add(player.getName());
        }
        String key = cacheKey(prefix);
        if (key == null) {
            return merge(online, Collections.emptyList(), prefix, MAX_SUGGESTIONS);
        }
        CachedNames cached = NAMES.get(key);
        long now = System.currentTimeMillis();
        // A cold or expired bucket starts a refresh, but this call still returns what is cached
        // now, possibly nothing.
        boolean needsFetch = cached == null || now - cached.fetchedAt > CACHE_TTL_MILLIS;
        if (needsFetch) {
            fetchNames(key);
        }
        return merge(online, cached == null ? Collections.emptyList() : cached.names,
                prefix, MAX_SUGGESTIONS);
    }

    /** The prefix bucket used to group queries, or {@code null} for invalid input. */
    static String cacheKey(String prefix) {
        if (prefix == null || prefix.isEmpty() || prefix.length() > MAX_NAME_LENGTH) {
            return null;
        }
        String lower = prefix.toLowerCase(Locale.ROOT);
        // For example "Steve" and "Stevie" share the bucket "ste"; "ab" is its own bucket.
        return lower.length() > PREFIX_KEY_LENGTH ? lower.substring(0, PREFIX_KEY_LENGTH) : lower;
    }

    /** Escapes LIKE wildcards so a player cannot broaden the prefix query. */
    static String escapeLike(String value) {
        // '!' is the escape character named by ESCAPE '!' in queryNames; for example "a_b" becomes
        // "a!_b".
        StringBuilder builder = new StringBuilder(value.length() + 4);
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (character == '!' || character == '%' || character == '_') {
                builder.append('!');
            }
            builder.append(character);
        }
        return builder.toString();
    }

    /** Merges two name lists, filtering by prefix, deduplicating, and bounding the result. */
    static List<String> merge(Collection<String> online, Collection<String> stored, String prefix, int limit) {
        // Matching is on lowercased names; the first spelling seen for a name is kept, so online
        // spelling beats stored spelling.
        String lower = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (String name : online) {
            // Checked before adding, so the result never exceeds limit; online names fill it
            // first.
            if (result.size() >= limit) {
                break;
            }
            if (name != null && name.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.putIfAbsent(name.toLowerCase(Locale.ROOT), name);
            }
        }
        for (String name : stored) {
            if (result.size() >= limit) {
                break;
            }
            if (name != null && name.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.putIfAbsent(name.toLowerCase(Locale.ROOT), name);
            }
        }
        return new ArrayList<>(result.values());
    }

    private static void fetchNames(String key) {
        // Returns false when a fetch for this key is already in flight.
        if (!FETCHING.add(key)) {
            return;
        }
        try {
            Utilities.getAsyncService().execute(() -> {
                try {
                    List<String> names = queryNames(key);
                    // Replaces the previous bucket. A failed query yields an empty list that is
                    // still cached, so it is not retried until the TTL passes.
                    NAMES.put(key, new CachedNames(names, System.currentTimeMillis()));
                } finally {
                    // In finally so the key is released even if the query or the cache put throws.
                    FETCHING.remove(key);
                }
            });
        } catch (RuntimeException exception) {
            // Execute rejected the task, so the key is released here to let a later tab press
            // retry.
            FETCHING.remove(key);
            Duels.getLogger().error("Could not queue the player name lookup for " + key, exception);
        }
    }

    private static List<String> queryNames(String key) {
        List<String> names = new ArrayList<>();
        // Ordered then limited, so a bucket holds its alphabetically first 200 names; longer
        // prefixes filter only these.
        String sql = "SELECT `PlayerName` FROM `" + tableName()
                + "` WHERE LOWER(`PlayerName`) LIKE ? ESCAPE '!' ORDER BY `PlayerName` LIMIT " + MAX_NAMES_PER_PREFIX;
        try (Connection connection = Duels.getDatabaseProvider().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, escapeLike(key) + "%");
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    String name = result.getString(1);
                    if (name != null) {
                        names.add(name);
                    }
                }
            }
        } catch (Exception exception) {
            Duels.getLogger().error("Could not list player names starting with " + key, exception);
        }
        return names;
    }

    /** Number of cached prefix buckets (test support). */
    static int cachedPrefixCount() {
        return NAMES.size();
    }

    /** Seeds a prefix bucket synchronously (test support). */
    static void cacheForTest(String key, List<String> names) {
        NAMES.put(key, new CachedNames(names, System.currentTimeMillis()));
    }
}
