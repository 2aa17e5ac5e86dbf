package com.norsavo.phoenixduels.managers.modes;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * One entry of a mode list: a category or a single mode. Two entries are equal when they wrap the
 * same category or mode, so a rebuilt list still matches an earlier selection.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ModeSelectionEntry {

    private final ModeCategory category;
    private final Mode mode;

    public static ModeSelectionEntry of(ModeCategory category) {
        return new ModeSelectionEntry(Objects.requireNonNull(category), null);
    }

    public static ModeSelectionEntry of(Mode mode) {
        return new ModeSelectionEntry(null, Objects.requireNonNull(mode));
    }

    public boolean isCategory() {
        return category != null;
    }
}
