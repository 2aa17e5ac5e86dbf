package com.norsavo.phoenixduels.editor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

/** State of the search/filter/sort of a list found in the editor */
@Getter
@Setter
public class ListFilter {

    public enum State {
        ALL, ENABLED, DISABLED
    }

    public enum Sort {
        CUSTOM, NAME_ASCENDING, NAME_DESCENDING
    }

    /**
     * Matches § or & followed by a hex color, x, or one legacy code, in any case. For example,
     * "&#ff0000&lBoss" becomes "Boss".
     */
    private static final Pattern COLORS = Pattern.compile("(?i)[§&](#[0-9a-f]{6}|x|[0-9a-fk-or])");

    private State state = State.ALL;

    private Sort sort = Sort.CUSTOM;

    /** Matched against the id and the uncolored name of the element. */
    private String search = "";

    /** When not empty, only elements accepted by the scope predicate are kept. */
    private String scope = "";

    public void setSearch(String search) {
        // Null becomes "" and the text is trimmed, so a blank search leaves the filter inactive.
        this.search = search == null ? "" : search.trim();
    }

    public void setScope(String scope) {
        this.scope = scope == null ? "" : scope;
    }

    /** If any state, sort, search or scope differs from the default. */
    public boolean isActive() {
        return state != State.ALL || sort != Sort.CUSTOM || !search.isEmpty() || !scope.isEmpty();
    }

    /**
     * Filters and orders the list.
     */
    public <T> List<T> apply(List<T> items, Function<T, String> id, Function<T, String> name, Predicate<T> enabled,
                             Predicate<T> inScope) {
        // Locale.ROOT keeps case folding the same on every server locale. While a search is set,
        // id must never return null.
        String needle = search.toLowerCase(Locale.ROOT);
        List<T> result = new ArrayList<>();
        for (T item : items) {
            // A null predicate skips its filter. With ENABLED only items that test true are kept,
            // and with DISABLED only those that test false.
            if (enabled != null && state != State.ALL && enabled.test(item) != (state == State.ENABLED))
                continue;
            // The scope text itself is never matched; being non-empty only turns the inScope
            // predicate on.
            if (inScope != null && !scope.isEmpty() && !inScope.test(item))
                continue;
            if (!needle.isEmpty()
                    && !id.apply(item).toLowerCase(Locale.ROOT).contains(needle)
                    && !plain(name.apply(item)).toLowerCase(Locale.ROOT).contains(needle))
                continue;
            result.add(item);
        }
        // CUSTOM keeps the input order. Equal plain names are ordered by id, and reversed() flips
        // both keys.
        if (sort != Sort.CUSTOM) {
            Comparator<T> byName = Comparator
                    .<T, String>comparing(item -> plain(name.apply(item)), String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(id, String.CASE_INSENSITIVE_ORDER);
            result.sort(sort == Sort.NAME_ASCENDING ? byName : byName.reversed());
        }
        return result;
    }

    /** Removes the chat colors of a name for ordering/searching it. */
    public static String plain(String text) {
        return text == null ? "" : COLORS.matcher(text).replaceAll("");
    }
}
