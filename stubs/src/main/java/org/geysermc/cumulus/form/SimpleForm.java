// Stand-in for Cumulus' org.geysermc.cumulus.form.SimpleForm: a title, a text and a list of buttons. The console
// answers it with the number of a button (from 0).
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.SimpleFormResponse;

public final class SimpleForm implements Form {
    private final String title;
    private final String content;
    private final List<String> buttons;
    private final Consumer<SimpleFormResponse> valid;
    private final Runnable closedOrInvalid;

    private SimpleForm(String title, String content, List<String> buttons, Consumer<SimpleFormResponse> valid,
                       Runnable closedOrInvalid) {
        this.title = title;
        this.content = content;
        this.buttons = List.copyOf(buttons);
        this.valid = valid;
        this.closedOrInvalid = closedOrInvalid;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    @Override
    public String describe() {
        StringBuilder text = new StringBuilder("[" + title + "] " + content);
        for (int i = 0; i < buttons.size(); i++) {
            text.append("\n  ").append(i).append(") ").append(buttons.get(i));
        }
        return text.append("\n  answer: a button number, or close").toString();
    }

    @Override
    public void answer(String input) {
        int button;
        try {
            button = input == null ? -1 : Integer.parseInt(input.trim());
        } catch (NumberFormatException e) {
            button = -1;
        }
        // Closing works like an answer that is blank, not a number, or out of range, such as "3"
        // on a two-button form: each runs the closed-or-invalid handler.
        if (button < 0 || button >= buttons.size()) {
            closedOrInvalid.run();
        } else {
            valid.accept(new SimpleFormResponse(button));
        }
    }

    public static final class Builder extends FormBuilder<Builder, SimpleForm, SimpleFormResponse> {
        private String content = "";
        private final List<String> buttons = new ArrayList<>();

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder button(String text) {
            buttons.add(text);
            return this;
        }

        @Override
        public SimpleForm build() {
            return new SimpleForm(title, content, buttons, validResultHandler, closedOrInvalidResultHandler);
        }
    }
}
