/*
 * Runs an in-game editor for menu configurations on top of the container layout framework. open()
 * loads a copy of a target's configuration into a MenuPage, which lists the menu's items in a
 * paged list and offers title, rows, add and save. Clicking an item opens an ItemPage whose
 * components write straight into that item's configuration object, so edits build up in the loaded
 * copy until Save passes it to target.save. The pages are inner classes tied to one context, which
 * lets disable() find and close them, and messages fall back to built-in text when no translation
 * exists.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationsProvider;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The in-game editor of menu files. It edits a copy of a menu's configuration, given by a Target:
 * the title and rows, and each item's name, lore, material, slots, amount and actions (typed, or
 * built with the target's action builders); Save hands the copy back to the target.
 */
public class LayoutEditorContext {

    private final ServerPlugin plugin;
    private final TranslationsProvider provider;
    private final Supplier<String> prefix;
    /**
     * Volatile, so a change made by enable or disable on one thread is seen by open() on any
     * other.
     */
    private volatile boolean enabled;

    /**
     * A menu the editor can change.
     */
    public interface Target {
        /** The name shown to the player. */
        String getName();

        /** A copy of the menu's configuration, as saved. */
        ContainerConfiguration load() throws Exception;

        /** Stores the edited configuration and applies it. */
        void save(ContainerConfiguration configuration) throws Exception;

        /** The factory the actions are checked against; null checks nothing. */
        default ActionsFactory getActionsFactory() {
            return null;
        }

        /** The pages that build actions; null offers none. */
        default ActionBuilderRegistry getActionBuilders() {
            return null;
        }
    }

    public LayoutEditorContext(ServerPlugin plugin, TranslationsProvider provider, Supplier<String> prefix) {
        this.plugin = plugin;
        this.provider = provider;
        this.prefix = prefix;
    }

    public void enable() {
        enabled = true;
    }

    /**
     * Closes every editor page that is open; open() refuses until enabled again.
     */
    public void disable() {
        // Cleared before the scan, so open() refuses new editors while the open ones are being
        // closed.
        enabled = false;
        for (Player player : Bukkit.getOnlinePlayers()) {
            ContainerView view = UiComponents.getPlayerView(player.getUniqueId());
            // Only pages whose owner is this context are closed; pages of other editor contexts
            // and other layouts stay open.
            if (view != null && view.getContainer() instanceof Page && ((Page) view.getContainer()).owner() == this)
                plugin.getScheduler().execute(player, player::closeInventory);
        }
    }

    /**
     * Sends the translated message, each line after the prefix; an unknown key is sent as is.
     */
    public void message(Player player, String key, Object... replacements) {
        // A null from translateOrNull means no translation exists; the raw key is then sent as the
        // only line.
        String[] lines = provider.translateOrNull(Translatable.key(key, replacements));
        // The prefix supplier is read for every line sent.
        for (String line : lines == null ? new String[]{key} : lines) player.sendMessage(prefix.get() + line);
    }

    /**
     * Like the public message, but a missing translation sends the fallback text after applying
     * the placeholder pairs by plain string replacement.
     */
    private void message(Player player, String key, String fallback, Object... replacements) {
        String[] lines = provider.translateOrNull(Translatable.key(key, replacements));
        if (lines == null) {
            String text = fallback;
            // Replacements are read as (placeholder, value) pairs: "§cCould not read %menu%:
            // %error%" with ("%menu%", "queue", "%error%", "x") gives "§cCould not read queue: x";
            // an odd last element is ignored.
            for (int i = 0; i + 1 < replacements.length; i += 2) text = text.replace(String.valueOf(replacements[i]), String.valueOf(replacements[i + 1]));
            lines = new String[]{text};
        }
        for (String line : lines) player.sendMessage(prefix.get() + line);
    }

    /**
     * Opens the editor on the target's menu.
     *
     * @param back the page the editor returns to, or null to just close
     */
    public void open(Player player, Target target, ContainerLayout back) {
        if (!enabled) {
            message(player, "layout-editor.disabled", "§cThe layout editor is not available now.");
            return;
        }
        ContainerConfiguration configuration;
        try {
            // A failed load is reported with the exception message and opens nothing;
            // String.valueOf turns a null message into "null".
            configuration = target.load();
        } catch (Exception e) {
            message(player, "layout-editor.load-failed", "§cCould not read %menu%: %error%", "%menu%", target.getName(), "%error%", String.valueOf(e.getMessage()));
            return;
        }
        // Each call builds a new MenuPage over the configuration just loaded, so each session
        // edits its own copy.
        new MenuPage(target, configuration, back).open(player);
    }

    /**
     * Shared base of the editor pages; owner() is what disable() uses to tell this context's pages
     * apart.
     */
    private abstract class Page extends ContainerLayout {
        Page(String title, ContainerLayout parent) {
            // Titles are given as literal text, not as translation keys.
            super(LayoutEditorContext.this.plugin, LayoutEditorContext.this.provider, Translatable.literal(title), parent);
        }

        LayoutEditorContext owner() {
            return LayoutEditorContext.this;
        }
    }

    /** The menu: its items as a list, its title and rows, save. */
    private final class MenuPage extends Page {
        private final Target target;
        private final ContainerConfiguration configuration;

        MenuPage(Target target, ContainerConfiguration configuration, ContainerLayout back) {
            super("Editing " + target.getName(), back);
            this.target = target;
            this.configuration = configuration;
        }

        @Override
        public void onPrepare(ContainerView view) {
            // The supplier rebuilds the key list from allItems() each time it is called, so keys
            // added or deleted through this editor show up.
            addComponent(view, new SimplePaginatedList<String>(SlotCompound.fromGrid(0, 4, 9),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 6), SlotCompound.from(9, 6)),
                    ignored -> new ArrayList<>(allItems().keySet()))
                    .setOnItemRender((context, index, display, key) -> {
                        ContainerItemsConfiguration.ItemConfiguration item = allItems().get(key);
                        // The lore is copied, so the key, slot and click lines appended below only
                        // reach the display, never the item's configuration.
                        List<String> lore = new ArrayList<>(item.getLore());
                        lore.add("");
                        lore.add("§7Key: §f" + key + " §7Slots: §f" + item.getSlot());
                        lore.add(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit item").format(this));
                        // An item with an empty display name is shown by its key in gray.
                        display.withItem(icon(item)).withDisplayName(item.getDisplayName().isEmpty() ? "§7" + key : item.getDisplayName()).withLore(lore);
                    })
                    .setOnItemClick((context, index, key) -> new ItemPage(this, key, allItems().get(key), target).open(view)));
            ContainerConfiguration.Settings settings = configuration.getSettings();
            // Title and rows write through setters on the settings of the copy being edited.
            addComponent(view, new EditableString(SlotCompound.from(3, 6), new ComponentData(XMaterial.NAME_TAG,
                    Translatable.literal("Title"), Translatable.literal()), settings.getTitle())
                    .setOnValueChange(settings::setTitle).setFixedPosition(true));
            // The CLAMP(1, 6) modifier keeps rows in the same 1..6 range that freeSlot assumes.
            addComponent(view, new EditableNumber<>(SlotCompound.from(4, 6), new ComponentData(XMaterial.LADDER,
                    Translatable.literal("Rows"), Translatable.literal()), settings.getRows())
                    .addModifier(ObjectModifiers.CLAMP(1, 6)).setOnValueChange(settings::setRows).setFixedPosition(true));
            addComponent(view, new DummyComponent(SlotCompound.from(6, 6), new ComponentData(XMaterial.LIME_STAINED_GLASS_PANE,
                    Translatable.literal("Add item"), Translatable.literal("A new item in the first free slot.")))
                    .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Add item"), context -> {
                        Map<String, ContainerItemsConfiguration.ItemConfiguration> items = configuration.getItems();
                        // items.size() counts only free items, not the menu's own buttons; with
                        // three free items the key is "item-4", and when that is taken it grows to
                        // "item-4-new", "item-4-new-new" and so on.
                        String key = "item-" + (items.size() + 1);
                        while (items.containsKey(key)) key = key + "-new";
                        // A new item is stone, amount 1, named "&a" plus its key, in the first
                        // slot no item uses.
                        items.put(key, new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(freeSlot()),
                                new ComplexMaterial(XMaterial.STONE), 1, 0, false, "&a" + key, new ArrayList<>(), new ArrayList<>()));
                        // Renders again so the list shows the new key.
                        view.updateView();
                    }).setFixedPosition(true));
            addComponent(view, new DummyComponent(SlotCompound.from(7, 6), new ComponentData(XMaterial.EMERALD,
                    Translatable.literal("Save"), Translatable.literal("Writes the menu and reloads it.")))
                    .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Save"), context -> {
                        try {
                            // Either outcome is reported by a message, and this page stays open
                            // after both.
                            target.save(configuration);
                            message(context.getViewer(), "layout-editor.saved", "§aSaved %menu%.", "%menu%", target.getName());
                        } catch (Exception e) {
                            message(context.getViewer(), "layout-editor.save-failed", "§cCould not save %menu%: %error%",
                                    "%menu%", target.getName(), "%error%", String.valueOf(e.getMessage()));
                        }
                    }).setFixedPosition(true));
        }

        /** The menu's own buttons (its item fields, such as the queue's "unranked-game-item"), then its free items. */
        private Map<String, ContainerItemsConfiguration.ItemConfiguration> allItems() {
            // The LinkedHashMap keeps the field buttons first, in the order getConfigFields gives
            // them, then the free items; with putAll, a free item whose key equals a field path
            // replaces that button here.
            Map<String, ContainerItemsConfiguration.ItemConfiguration> all = new LinkedHashMap<>();
            for (Field field : ConfigurationUtilities.getConfigFields(configuration.getClass())) {
                try {
                    // Only fields that hold an ItemConfiguration are listed; null values and other
                    // field types fail the instanceof.
                    if (field.get(configuration) instanceof ContainerItemsConfiguration.ItemConfiguration item)
                        all.put(ConfigurationUtilities.getPath(field), item);
                } catch (IllegalAccessException e) {
                    // An IllegalAccessException is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
            all.putAll(configuration.getItems());
            return all;
        }

        private int freeSlot() {
            // Rows are clamped to 1..6 before sizing: rows 0 gives 9 slots and rows 8 gives 54.
            int size = Math.max(1, Math.min(6, configuration.getSettings().getRows())) * 9;
            for (int slot = 0; slot < size; slot++) {
                boolean used = false;
                // allItems() is rebuilt for every slot tested, so the scan costs slots times
                // items.
                for (ContainerItemsConfiguration.ItemConfiguration item : allItems().values()) used |= item.getSlot().contains(slot);
                if (!used) return slot;
            }
            // When every slot is taken, the new item goes to slot 0 with the item already there.
            return 0;
        }
    }

    /** One item: name, lore, material, slots, amount, actions; delete. */
    private final class ItemPage extends Page {
        private final String key;
        private final ContainerItemsConfiguration.ItemConfiguration item;
        private final Target target;

        ItemPage(MenuPage parent, String key, ContainerItemsConfiguration.ItemConfiguration item, Target target) {
            super("Item " + key, parent);
            this.key = key;
            this.item = item;
            this.target = target;
            setViewPersistentOnGoBack(true);
        }

        @Override
        public void onPrepare(ContainerView view) {
            // An action made on a builder page comes back through view metadata under RESULT_KEY;
            // it is appended once and the key removed (a null value removes it), so preparing this
            // page again does not add it twice.
            String built = view.getMetadataOrNull(ActionBuilderRegistry.RESULT_KEY, String.class);
            if (built != null) {
                item.getActions().add(built);
                view.setMetadata(ActionBuilderRegistry.RESULT_KEY, null, true);
            }
            // Each editor below writes its value straight into the item, which is also held by the
            // configuration being edited.
            addComponent(view, new EditableString(SlotCompound.from(2, 2), new ComponentData(XMaterial.NAME_TAG,
                    Translatable.literal("Name"), Translatable.literal()), item.getDisplayName())
                    .setOnValueChange(item::setDisplayName));
            addComponent(view, new EditableStringList(SlotCompound.from(3, 2), new ComponentData(XMaterial.BOOK,
                    Translatable.literal("Lore"), Translatable.literal()), Translatable.literal("line"), item.getLore())
                    .setOnValueChange(item::setLore));
            addComponent(view, new EditableString(SlotCompound.from(4, 2), new ComponentData(0, icon(item),
                    Translatable.literal("Material"), Translatable.literal("A material name, \"NAME;texture\" or \"plugin:id\".")), item.getMaterial().toString())
                    .addModifier(input -> ComplexMaterial.parse(input).toString())
                    .setOnValueChange(value -> item.setMaterial(ComplexMaterial.parse(value))));
            addComponent(view, new EditableString(SlotCompound.from(5, 2), new ComponentData(XMaterial.ITEM_FRAME,
                    Translatable.literal("Slots"), Translatable.literal("Numbers and ranges: \"10-16, 22\".")), item.getSlot().toString())
                    .addModifier(input -> {
                        try {
                            return SlotCompound.parse(input).toString();
                        } catch (NumberFormatException e) {
                            throw new IllegalArgumentException("Invalid slots \"" + input + "\".");
                        }
                    })
                    .setOnValueChange(value -> item.setSlot(SlotCompound.parse(value))));
            addComponent(view, new EditableNumber<>(SlotCompound.from(6, 2), new ComponentData(XMaterial.SLIME_BALL,
                    Translatable.literal("Amount"), Translatable.literal()), item.getAmount())
                    .addModifier(ObjectModifiers.CLAMP(1, 64)).setOnValueChange(item::setAmount));
            // Read once per prepare and captured by the validator below.
            ActionsFactory factory = target.getActionsFactory();
            addComponent(view, new EditableStringList(SlotCompound.from(7, 2), new ComponentData(XMaterial.COMMAND_BLOCK,
                    Translatable.literal("Actions"), Translatable.literal("Such as \"[SOUND] UI_BUTTON_CLICK;1;1\".")), Translatable.literal("action"), item.getActions())
                    .addValidator(actions -> factory == null || actions.stream().allMatch(action -> parses(factory, action)), Translatable.literal("§cUnknown action type."))
                    .setOnValueChange(item::setActions));
            ActionBuilderRegistry builders = target.getActionBuilders();
            if (builders != null) {
                // The names are read once per prepare, and the list supplier hands back that same
                // list every time.
                List<String> names = builders.getActionNames();
                addComponent(view, new SimplePaginatedList<String>(SlotCompound.fromGrid(27, 1, 9), new PagingData(), ignored -> names)
                        .setOnItemRender((context, index, display, name) -> display.withItem(XMaterial.PAPER)
                                .withDisplayName("§a[" + name + "]")
                                .withLore(List.of(ClickAction.legacy(ClickAction.ClickType.LEFT, "Add this action").format(this))))
                        .setOnItemClick((context, index, name) -> {
                            // When the registry has a builder page for the name, that page takes
                            // over the view and its result comes back through RESULT_KEY;
                            // otherwise the bare "[name]" tag is appended and the page renders
                            // again.
                            ContainerLayout builder = builders.createBuilder(name, this);
                            if (builder != null) {
                                builder.open(view);
                                return;
                            }
                            item.getActions().add("[" + name + "]");
                            view.updateView();
                        }));
            }
            addComponent(view, new DummyComponent(SlotCompound.from(8, 2), new ComponentData(XMaterial.BARRIER,
                    Translatable.literal("Delete item"), Translatable.literal()))
                    .setClickAction(ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Delete item"), context -> {
                        // Only free items live in getItems(); a field button's key is missing
                        // there, so remove returns null and the delete is refused.
                        if (((MenuPage) getParent()).configuration.getItems().remove(key) == null) {
                            message(context.getViewer(), "layout-editor.cannot-delete", "§cThe menu's own buttons cannot be deleted.");
                            return;
                        }
                        // Returns to the menu page in the same view.
                        getParent().open(view);
                    }));
        }
    }

    /**
     * Checks an action by trying it: it counts as valid when unserialize throws no
     * RuntimeException, and the parsed result is discarded.
     */
    private static boolean parses(ActionsFactory factory, String action) {
        try {
            factory.unserialize(action);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static ItemStack icon(ContainerItemsConfiguration.ItemConfiguration item) {
        ItemStack icon = item.getMaterial().parseItem();
        // An air icon would leave the slot empty, so a barrier is shown in its place.
        return icon.getType() == Material.AIR ? XMaterial.BARRIER.parseItem() : icon;
    }
}
