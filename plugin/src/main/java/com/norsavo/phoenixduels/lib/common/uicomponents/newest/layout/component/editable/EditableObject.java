package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * A component that edits one value. A new value goes through the modifiers, then the validators
 * (a failing one refuses it with its message, as an IllegalArgumentException), is stored and is
 * handed to the change callback. The value is shown in the lore through the formatter.
 */
public abstract class EditableObject<T> extends ClickableComponent<T> {

    private final Translatable valueLabel;
    private final MutableData<T> value;
    private final List<ObjectModifiers.ObjectModifier<? super T>> modifiers = new ArrayList<>();
    private final List<Validator<T>> validators = new ArrayList<>();
    private Function<T, Translatable> formatter;
    private Consumer<T> onValueChange = changed -> { };

    protected EditableObject(SlotCompound slot, ComponentData data, Translatable label, MutableData<T> value) {
        super(slot, data);
        this.valueLabel = label;
        this.value = value;
    }

    @Override
    public void attach(ContainerView view, ContainerLayout layout) {
        super.attach(view, layout);
        value.bind(view);
    }

    /**
     * Binds an editable that is not part of a layout to a view, so that onClick can ask for and
     * store its value there.
     */
    public void linkView(ContainerView view, String id) {
        this.id = id;
        attach(view, view.getContainer() instanceof ContainerLayout ? (ContainerLayout) view.getContainer() : null);
    }

    public MutableData<T> getValue() {
        return value;
    }

    /**
     * Runs the value through the modifiers and validators, stores it and calls the change
     * callback.
     *
     * @throws IllegalArgumentException when a modifier or validator refuses the value
     */
    @SuppressWarnings("unchecked")
    public void setValue(T newValue) {
        T accepted = newValue;
        if (accepted != null) {
            for (ObjectModifiers.ObjectModifier<? super T> modifier : modifiers) accepted = (T) modifier.process(accepted);
            for (Validator<T> validator : validators)
                if (!validator.test.test(accepted)) throw new IllegalArgumentException(firstLine(validator.message));
        }
        value.set(accepted);
        onValueChange.accept(accepted);
        afterValueChange(accepted);
    }

    /** Called after the change callback. */
    protected void afterValueChange(T newValue) {
    }

    public Consumer<T> getOnValueChange() {
        return onValueChange;
    }

    public EditableObject<T> setOnValueChange(Consumer<T> onValueChange) {
        this.onValueChange = onValueChange == null ? changed -> { } : onValueChange;
        return this;
    }

    public EditableObject<T> addModifier(ObjectModifiers.ObjectModifier<? super T> modifier) {
        modifiers.add(modifier);
        return this;
    }

    public EditableObject<T> addValidator(Predicate<T> test, Translatable message) {
        validators.add(new Validator<>(test, message));
        return this;
    }

    public EditableObject<T> setFormatter(Function<T, Translatable> formatter) {
        this.formatter = formatter;
        return this;
    }

    /**
     * A handler that gets this editable as well as the click.
     */
    public EditableObject<T> setClickAction(ClickAction action, BiConsumer<EditableObject<T>, ClickViewContext> handler) {
        super.setClickAction(action, context -> handler.accept(this, context));
        return this;
    }

    @Override
    public EditableObject<T> setClickAction(ClickAction action, Consumer<ClickViewContext> handler) {
        super.setClickAction(action, handler);
        return this;
    }

    /** The value as the lore shows it. */
    protected String formatValue(T current) {
        if (formatter != null && current != null) return firstLine(formatter.apply(current));
        return current == null ? uiText("ui.none", "None") : String.valueOf(current);
    }

    @Override
    protected void appendLore(List<String> lore, ContainerView view) {
        lore.add("");
        String label = valueLabel == null ? uiText("ui.value", "Value") : firstLine(valueLabel);
        lore.add("§f" + capitalize(label) + ": §e" + formatValue(value.get()));
    }

    protected String uiText(String key, String fallback) {
        return getContainerLayout() == null ? fallback : getContainerLayout().uiText(key, fallback);
    }

    protected static String capitalize(String text) {
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Sets the value, telling the player why when it is refused; true when it was taken.
     */
    protected boolean offerValue(Player player, T newValue) {
        try {
            setValue(newValue);
            return true;
        } catch (IllegalArgumentException e) {
            player.sendMessage("§c" + e.getMessage());
            return false;
        }
    }

    /** The view the component edits in: its own, else the clicked one. */
    protected ContainerView viewOf(ClickViewContext context) {
        return getContainerView() != null ? getContainerView() : context.getContainerView();
    }

    protected ServerPlugin pluginOf(ClickViewContext context) {
        return getContainerLayout() != null ? getContainerLayout().getPlugin() : context.getContainerView().getPlugin();
    }

    /**
     * Asks the player for a text: a Bedrock form when there is one, else a chat line with the
     * inventory closed. A given answer goes to the consumer; then the view is shown again.
     */
    protected void askText(ClickViewContext context, String initial, Consumer<String> answer) {
        Player player = context.getViewer();
        ContainerView view = viewOf(context);
        String name = ChatColor.stripColor(firstLine(getData().getTitle()));
        String prompt = uiText("ui.prompts.chat", "§eWrite the new value of §f%name%§e in the chat, or \"cancel\".").replace("%name%", name);
        Consumer<String> then = input -> {
            if (input != null) answer.accept(input);
            view.updateView();
        };
        if (BedrockClicks.ask(player, name, name, ChatColor.stripColor(prompt), initial, then)) return;
        player.closeInventory();
        player.sendMessage(prompt);
        TextReader.askForInput(pluginOf(context).getTranslationsProvider(), player, then);
    }

    // ---- covariant returns for chains ----

    @Override
    public EditableObject<T> setFixedPosition(boolean fixedPosition) {
        super.setFixedPosition(fixedPosition);
        return this;
    }

    @Override
    public EditableObject<T> addWarning(BooleanSupplier condition, String message) {
        super.addWarning(condition, message);
        return this;
    }

    @Override
    public EditableObject<T> addWarning(BooleanSupplier condition, Translatable message) {
        super.addWarning(condition, message);
        return this;
    }

    @Override
    public EditableObject<T> addWarning(Translatable message) {
        super.addWarning(message);
        return this;
    }

    @Override
    public EditableObject<T> addError(BooleanSupplier condition, Translatable message) {
        super.addError(condition, message);
        return this;
    }

    @Override
    public EditableObject<T> addError(Translatable message) {
        super.addError(message);
        return this;
    }

    @Override
    public EditableObject<T> setLocked(Predicate<ContainerView> lock) {
        super.setLocked(lock);
        return this;
    }

    private static final class Validator<T> {
        private final Predicate<T> test;
        private final Translatable message;

        private Validator(Predicate<T> test, Translatable message) {
            this.test = test;
            this.message = message;
        }
    }
}
