package com.norsavo.phoenixduels.bedrock;

import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.sdk.hooks.bedrock.BedrockHook;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.RichTextConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.SimpleForm;

/**
 * Bedrock forms in place of chest menus and chat prompts. Each method returns false when no form
 * was sent (not a Bedrock player, forms off or chosen away, no Floodgate or Geyser), and the caller
 * then falls back to the chest menu or the chat.
 */
public final class BedrockForms {

    private BedrockForms() {
    }

    /** The first line of a translation, as a form shows it. */
    public static String line(String key) {
        return richText(Translations.t(key)[0]);
    }

    /** Legacy colour codes in place of MiniMessage tags: forms show the former only. */
    public static String richText(String text) {
        return text == null ? "" : RichTextConverter.toLegacyText(text);
    }

    /** The lines as one form text. */
    public static String text(Player player, List<String> lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.add(richText(line));
        return String.join("\n", out);
    }

    /** A list of buttons; {@code chosen} gets the index of the one pressed, {@code dismissed} runs when the form is closed. */
    public static boolean choose(Player player, String title, String content, List<String> buttons,
                                 IntConsumer chosen, Runnable dismissed) {
        SimpleForm.Builder form = SimpleForm.builder().title(richText(title)).content(richText(content));
        buttons.forEach(button -> form.button(richText(button)));
        form.validResultHandler(response -> chosen.accept(response.clickedButtonId()));
        form.closedOrInvalidResultHandler(dismissed);
        return send(player, form.build());
    }

    /** One text field; a closed form gives no answer. */
    public static boolean ask(Player player, String title, String prompt, String field, String initial, Consumer<String> answer) {
        CustomForm form = CustomForm.builder().title(richText(title))
                .label(richText(prompt))
                .input(richText(field), "", initial)
                .validResultHandler(response -> answer.accept(response.asInput(1)))
                .closedOrInvalidResultHandler(() -> { })
                .build();
        return send(player, form);
    }

    /** One text field per label, answered together in the labels' order. */
    public static boolean askInputs(Player player, String title, String prompt, List<String> labels,
                                    List<String> initial, Consumer<List<String>> answers) {
        CustomForm.Builder form = CustomForm.builder().title(richText(title)).label(richText(prompt));
        for (int i = 0; i < labels.size(); i++) {
            form.input(richText(labels.get(i)), "", i < initial.size() ? initial.get(i) : "");
        }
        form.validResultHandler(response -> {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++) values.add(response.asInput(i + 1));
            answers.accept(values);
        });
        form.closedOrInvalidResultHandler(() -> { });
        return send(player, form.build());
    }

    /**
     * A list of lines to edit: one field per line and an empty one to add a line. Emptied fields
     * drop their line.
     */
    public static boolean askList(Player player, String title, List<String> initial, Consumer<List<String>> answer) {
        CustomForm.Builder form = CustomForm.builder().title(richText(title));
        for (int i = 0; i < initial.size(); i++) form.input("#" + (i + 1), "", initial.get(i));
        form.input(line("bedrock.new-line"), "", "");
        form.validResultHandler(response -> {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i <= initial.size(); i++) {
                String value = response.asInput(i);
                if (value != null && !value.isEmpty()) lines.add(value);
            }
            answer.accept(lines);
        });
        form.closedOrInvalidResultHandler(() -> { });
        return send(player, form.build());
    }

    public static Buttons buttons() {
        return new Buttons();
    }

    private static boolean send(Player player, Form form) {
        if (!Bedrock.usesForms(player)) return false;
        BedrockHook hook = Bedrock.hook();
        return hook != null && hook.sendForm(player, form);
    }

    /**
     * The buttons of a menu shown as a form, each with what its press does.
     */
    public static final class Buttons {
        private final List<String> labels = new ArrayList<>();
        private final List<Runnable> actions = new ArrayList<>();

        /** @param onClick what the button does, or null for a button that only closes the form */
        public Buttons add(String label, Runnable onClick) {
            labels.add(label);
            actions.add(onClick);
            return this;
        }

        /**
         * Where players may choose chest menus, a button that makes that choice for the player
         * and then opens the chest menu.
         */
        public Buttons addSwitchToChest(Player player, Runnable openChest) {
            if (!Bedrock.canOptOut()) return this;
            return add(line("bedrock.switch-to-chest"), () -> {
                Bedrock.setOptedOut(player, true);
                Translations.send(player, Translations.t("bedrock.opt-out.to-chest"));
                openChest.run();
            });
        }

        /** @param onClose runs when the form is closed without a press, may be null */
        public boolean send(Player player, String title, String content, Runnable onClose) {
            return choose(player, title, content, labels, index -> {
                Runnable action = actions.get(index);
                if (action != null) action.run();
            }, () -> {
                if (onClose != null) onClose.run();
            });
        }
    }
}
