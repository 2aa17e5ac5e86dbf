// Stand-in for Cumulus' org.geysermc.cumulus.form.CustomForm: labels and text inputs. The console answers it with the
// inputs' values separated by "|", in order; an input left out keeps its default text.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.CustomFormResponse;

public final class CustomForm implements Form {
    private final String title;
    /** Per component: {label text} or {input text, placeholder, default text}. */
    private final List<String[]> components;
    private final Consumer<CustomFormResponse> valid;
    private final Runnable closedOrInvalid;

    private CustomForm(String title, List<String[]> components, Consumer<CustomFormResponse> valid, Runnable closedOrInvalid) {
        this.title = title;
        this.components = List.copyOf(components);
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

    @Override
    public String describe() {
        StringBuilder text = new StringBuilder("[" + title + "]");
        for (String[] component : components) {
            text.append("\n  ").append(component.length == 1 ? component[0]
                    : component[0] + ": [" + component[2] + "] (" + component[1] + ")");
        }
        return text.append("\n  answer: the inputs separated by |, or close").toString();
    }

    @Override
    public void answer(String input) {
        if (input == null) {
            closedOrInvalid.run();
            return;
        }
        // Take a form with inputs A then B. The answer "x" gives A "x" and B its default. "x|"
        // gives B an empty value, because the -1 limit keeps trailing empty parts. Values beyond
        // the last input are dropped.
        String[] given = input.split("\\|", -1);
        List<String> values = new ArrayList<>();
        int next = 0;
        for (String[] component : components) {
            if (component.length == 1) {
                values.add(null);
            } else {
                values.add(next < given.length ? given[next] : component[2]);
                next++;
            }
        }
        valid.accept(new CustomFormResponse(values));
    }

    public static final class Builder extends FormBuilder<Builder, CustomForm, CustomFormResponse> {
        private final List<String[]> components = new ArrayList<>();

        public Builder label(String text) {
            components.add(new String[]{text});
            return this;
        }

        public Builder input(String text, String placeholder, String defaultText) {
            components.add(new String[]{text, placeholder, defaultText == null ? "" : defaultText});
            return this;
        }

        @Override
        public CustomForm build() {
            return new CustomForm(title, components, validResultHandler, closedOrInvalidResultHandler);
        }
    }
}
