package com.norsavo.phoenixduels.internal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * An identifier of a registered type (rules, loadouts, editor pages). Two keys with the same value
 * are equal, and the value is what toString gives, so it can be written to files and messages.
 */
@Getter
@EqualsAndHashCode
public final class Key {

    private final String value;

    private Key(String value) {
        this.value = value;
    }

    public static Key of(@NonNull String value) {
        return new Key(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
