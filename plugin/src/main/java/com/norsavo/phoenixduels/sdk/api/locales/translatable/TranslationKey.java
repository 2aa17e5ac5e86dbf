package com.norsavo.phoenixduels.sdk.api.locales.translatable;

import java.util.function.UnaryOperator;

import lombok.Getter;

/**
 * A translation looked up by key, with placeholder arguments and an optional post-processor
 * applied to each resolved line.
 */
@Getter
public class TranslationKey implements Translatable {
    private final String key;
    private final Object[] arguments;
    private final UnaryOperator<String> postProcessor;

    public TranslationKey(String key, Object[] arguments, UnaryOperator<String> postProcessor) {
        this.key = key;
        this.arguments = arguments == null ? new Object[0] : arguments;
        this.postProcessor = postProcessor;
    }

    @Override
    public String asString() {
        return key;
    }
}
