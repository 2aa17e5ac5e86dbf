/*
 * Collects lore parts in four lists as the fluent calls arrive, and only build joins them, so the
 * order of calls matters within a list but not between lists. Translations come back from the
 * layout as arrays of lines: a translated description keeps every line, while attribute labels,
 * yes/no words and notices take only the first line. Warning and error conditions are tested at
 * the moment of the call, not at build time.
 */
package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Builds editor lore in the components' look: grey description lines, then "label: value" lines,
 * then the warnings (yellow) and errors (red) whose condition holds, then the click hints.
 * Translations go through the layout.
 */
public class LoreBuilder {

    private final ContainerLayout layout;
    private final List<String> description = new ArrayList<>();
    private final List<String> attributes = new ArrayList<>();
    private final List<String> notices = new ArrayList<>();
    private final List<ClickAction> actions = new ArrayList<>();

    private LoreBuilder(ContainerLayout layout) {
        this.layout = layout;
    }

    public static LoreBuilder builder(ContainerLayout layout) {
        return new LoreBuilder(layout);
    }

    public LoreBuilder description(String... lines) {
        // Each line gets the grey colour code in front; all description overloads end here, so
        // lines keep the order of the calls.
        for (String line : lines) description.add("§7" + line);
        return this;
    }

    public LoreBuilder description(List<String> lines) {
        return description(lines.toArray(new String[0]));
    }

    public LoreBuilder description(Translatable text) {
        return description(layout.t(text));
    }

    /**
     * A yes/no word for a boolean, the value as text otherwise.
     */
    public LoreBuilder attribute(Translatable label, Object value) {
        // For example, attribute(label, true) adds "§7<label>: §f§a<yes word>"; a null value is
        // shown as "null" through String.valueOf.
        String shown = value instanceof Boolean
                ? ((Boolean) value ? "§a" + layout.t("labels.yes-word")[0] : "§c" + layout.t("labels.no-word")[0])
                : String.valueOf(value);
        attributes.add("§7" + layout.t(label)[0] + ": §f" + shown);
        return this;
    }

    public LoreBuilder actions(ClickAction... actions) {
        return actions(Arrays.asList(actions));
    }

    public LoreBuilder actions(List<ClickAction> actions) {
        this.actions.addAll(actions);
        return this;
    }

    public LoreBuilder warning(BooleanSupplier condition, Translatable message) {
        // Warnings and errors share one list, so they appear in the order they were added, not
        // grouped by kind.
        if (condition.getAsBoolean()) notices.add("§e⚠ " + layout.t(message)[0]);
        return this;
    }

    public LoreBuilder error(BooleanSupplier condition, Translatable message) {
        if (condition.getAsBoolean()) notices.add("§c✖ " + layout.t(message)[0]);
        return this;
    }

    public List<String> build() {
        // The builder's lists are copied and never cleared, so a second build starts from the same
        // parts.
        List<String> lore = new ArrayList<>(description);
        if (!attributes.isEmpty()) {
            // The blank separator goes in only when there are description lines, so lore made of
            // attributes alone starts without an empty line.
            if (!lore.isEmpty()) lore.add("");
            lore.addAll(attributes);
        }
        if (!notices.isEmpty()) {
            // Notices always get a blank line in front, even when nothing precedes them.
            lore.add("");
            lore.addAll(notices);
        }
        return ClickActionsFacade.applyActions(layout, lore, actions);
    }
}
