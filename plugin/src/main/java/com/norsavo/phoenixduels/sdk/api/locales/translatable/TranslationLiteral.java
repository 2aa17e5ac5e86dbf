package com.norsavo.phoenixduels.sdk.api.locales.translatable;

import java.util.function.UnaryOperator;

import lombok.Getter;

/**
 * Literal text that is shown as it is. {@link #getLiteral()} returns a fresh copy each time, so
 * a provider may rewrite the array it gets.
 */
public class TranslationLiteral implements Translatable {
    private final String[] literal;
    @Getter
    private final Object[] arguments;
    @Getter
    private final UnaryOperator<String> postProcessor;

    public TranslationLiteral(String[] literal, Object[] arguments, UnaryOperator<String> postProcessor) {
        this.literal = literal == null ? null : literal.clone();
        this.arguments = arguments == null ? new Object[0] : arguments;
        this.postProcessor = postProcessor;
    }

    public String[] getLiteral() {
        return literal == null ? null : literal.clone();
    }

    @Override
    public String asString() {
        return literal == null ? "null" : String.join("\n", literal);
    }
}
