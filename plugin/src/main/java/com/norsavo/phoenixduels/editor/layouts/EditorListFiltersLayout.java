/*
 * Builds the shared filter page for editor lists and provides static factories for the search,
 * sort and filters buttons that list pages add. Every control writes straight into the ListFilter
 * it is given, so the list that owns that filter sees the change the next time it computes its
 * items. The page holds a state option, a scope option built from the caller's supplier with an
 * empty entry standing for all, and the sort option. On the lite edition the bar buttons are
 * locked and show the teaser for FEATURE.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.ListFilter;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.bukkit.Material;

/**
 * Filter page shared by the editor lists. It edits the given
 * {@link ListFilter} directly and the scope options are supplied by each list.
 */
public class EditorListFiltersLayout extends EditorFacade.EditorLayout {

    /** Premium feature key teased on the locked filter controls. */
    public static final String FEATURE = "editor-filters";

    /**
     * The same instance the owning list reads from; this page writes into it directly and keeps no
     * copy.
     */
    private final ListFilter filter;
    /**
     * Only used to build translation keys such as editor.lists.filters.<scope>.title, so each list
     * can label its scope option in its own way.
     */
    private final String scope;
    /**
     * Called on every prepare, so added or removed scopes appear each time the page is built.
     */
    private final Supplier<List<String>> scopes;

    public EditorListFiltersLayout(Translatable title, EditorFacade.EditorLayout parent, ListFilter filter,
                                   String scope, Supplier<List<String>> scopes) {
        super(title, parent);
        this.filter = filter;
        this.scope = scope;
        this.scopes = scopes;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The state option's labels are derived from the enum constant names through id().
        addComponent(view, new EditableListSingleOption<>(
                SlotCompound.from(3, 2),
                createData(Material.REDSTONE_TORCH,
                        Translatable.key("editor.lists.filters.state.title"),
                        Translatable.key("editor.lists.filters.state.description")),
                Arrays.asList(ListFilter.State.values()), filter.getState())
                .setItemFormatter(value -> Translatable.key("editor.lists.filters.state." + id(value)))
                .setOnOptionChange(filter::setState));
        // The empty string comes first and stands for no scope restriction; the formatter shows it
        // with the scope's .all key instead of as literal text.
        List<String> options = new ArrayList<>();
        options.add("");
        options.addAll(this.scopes.get());
        // A stored scope that is no longer among the supplied ones is reset to the empty entry
        // before the option is built, so the option's starting value is always one of its choices.
        if (!options.contains(filter.getScope())) {
            filter.setScope("");
        }
        addComponent(view, new EditableListSingleOption<>(
                SlotCompound.from(5, 2),
                createData(Material.HOPPER,
                        Translatable.key("editor.lists.filters." + this.scope + ".title"),
                        Translatable.key("editor.lists.filters." + this.scope + ".description")),
                options, filter.getScope())
                .setItemFormatter(value -> value.isEmpty()
                        ? Translatable.key("editor.lists.filters." + this.scope + ".all")
                        : Translatable.literal(value))
                .setOnOptionChange(filter::setScope));
        // Passed false, so on this page the sort option is neither pinned nor locked on lite.
        addComponent(view, sortOption(this, SlotCompound.from(7, 2), filter, false));
    }

    /**
     * Turns a constant name into a key segment, so SOME_VALUE becomes some-value; Locale.ROOT
     * keeps the lowercasing the same whatever the server's default locale is.
     */
    private static String id(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    /**
     * With bar true the option is pinned in place and locked on lite; with false it is returned
     * with no lock or pinning, which is how the filter page itself uses it.
     */
    public static ClickableComponent<?> sortOption(
            EditorFacade.EditorLayout layout,
            SlotCompound slot,
            ListFilter filter,
            boolean bar) {
        EditableListSingleOption<ListFilter.Sort> option = new EditableListSingleOption<>(slot,
                new ComponentData(Material.COMPARATOR,
                        Translatable.key("editor.lists.filters.sort.title"),
                        Translatable.key("editor.lists.filters.sort.description")),
                Arrays.asList(ListFilter.Sort.values()), filter.getSort());
        option.setItemFormatter(value -> Translatable.key("editor.lists.filters.sort." + id(value)))
                .setOnOptionChange(filter::setSort);
        if (bar) {
            option.setFixedPosition(true);
            lockOnLite(option);
        }
        return option;
    }

    /**
     * Navigates to the given target layout when clicked, and is pinned and locked on lite like the
     * other bar buttons.
     */
    public static ClickableComponent<?> filtersButton(SlotCompound slot, ListFilter filter, EditorFacade.EditorLayout target) {
        NavigableComponent button = new NavigableComponent(slot,
                new ComponentData(Material.HOPPER,
                        Translatable.key("editor.lists.filters.title"),
                        Translatable.key("editor.lists.filters.description")),
                target);
        button.setFixedPosition(true);
        lockOnLite(button);
        return button;
    }

    /**
     * The search term is read once here, so the description and whether a clear action exists
     * reflect the term at build time; for an empty term the description shows the none label and
     * only the left-click search action is added.
     */
    public static ClickableComponent<?> searchButton(EditorFacade.EditorLayout layout, SlotCompound slot, ListFilter filter) {
        String current = filter.getSearch();
        ClickableComponent<?> button = layout.createComponent(slot,
                new ComponentData(Material.OAK_SIGN,
                        Translatable.key("editor.lists.search.title"),
                        Translatable.key("editor.lists.search.description",
                                "%value%", current.isEmpty() ? Translations.t("labels.none")[0] : current)));
        button.setClickAction(new ClickAction(ClickAction.ClickType.LEFT,
                Translatable.key("editor.lists.search.action")), context ->
                askSearch(layout, context, filter));
        // Right-click clearing is added only when a term is set; it empties the search and
        // refreshes the view.
        if (!current.isEmpty()) {
            button.setClickAction(new ClickAction(ClickAction.ClickType.RIGHT,
                    Translatable.key("editor.lists.search.clear")), context -> {
                filter.setSearch("");
                context.getContainerView().updateView();
            });
        }
        button.setFixedPosition(true);
        lockOnLite(button);
        return button;
    }

    /** Opens a text input for the search term. */
    private static void askSearch(EditorFacade.EditorLayout layout, ClickViewContext context, ListFilter filter) {
        // The input gets an empty SlotCompound and is not added to the layout; instead it is
        // linked to the current view under list-search-input and started by passing this click to
        // it, with the current search as its starting text.
        EditableString input = new EditableString(new SlotCompound(),
                new ComponentData(Material.OAK_SIGN, Translatable.key("editor.lists.search.label"),
                        Translatable.literal(new ArrayList<>())),
                Translatable.key("editor.lists.search.label"), filter.getSearch());
        input.linkView(context.getContainerView(), "list-search-input");
        // Each accepted value is written straight into the filter.
        input.setOnValueChange(filter::setSearch);
        input.onClick(context);
    }

    /**
     * On lite the lock predicate reports locked for every check, and the teaser for FEATURE is
     * attached to the component.
     */
    private static void lockOnLite(ClickableComponent<?> component) {
        if (PremiumTeasers.isLite()) {
            component.setLocked(__ -> true);
            PremiumTeasers.tease(component, EditorListFiltersLayout.FEATURE);
        }
    }
}
