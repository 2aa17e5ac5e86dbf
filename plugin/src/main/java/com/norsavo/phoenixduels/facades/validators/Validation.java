package com.norsavo.phoenixduels.facades.validators;

/**
 * One readiness check of a validation context. A failed check throws IllegalArgumentException with
 * the message for the players.
 */
public interface Validation<T> {

    void validate(ValidationContext<T> context) throws IllegalArgumentException;
}
