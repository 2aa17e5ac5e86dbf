/*
 * Sets up one shared ActionsFactory and one ActionBuilderRegistry in a static initializer that
 * runs when the class first loads. The class then exposes them through static accessors. Each
 * action type name is registered with a constructor that receives the parsed arguments, and each
 * is given an icon material. The same names are then bound to builder layouts. The builder
 * registry is constructed from the already populated factory. serialize and unserialize only
 * delegate to that factory.
 */
package com.norsavo.phoenixduels.actions;

import com.norsavo.phoenixduels.actions.executors.BroadcastAction;
import com.norsavo.phoenixduels.actions.executors.BroadcastWorldAction;
import com.norsavo.phoenixduels.actions.executors.CommandAction;
import com.norsavo.phoenixduels.actions.executors.MenuAction;
import com.norsavo.phoenixduels.actions.executors.MessageAction;
import com.norsavo.phoenixduels.actions.executors.PotionEffectAction;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.CommandActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.DelayActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.GamemodeActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.MessageActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.OptionActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.PotionEffectActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.SoundActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.TitleActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.ActionBarAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.ActionPlaceholders;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.CloseInventoryAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.GamemodeAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.SoundAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.TitleAction;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

public final class Actions {

    /**
     * Adapts Placeholders.setPlaceholders to the ActionPlaceholders interface. In this class only
     * ACTION_BAR and TITLE receive it, so only those two actions get placeholder resolution
     * through it.
     */
    private static final ActionPlaceholders PLACEHOLDERS = Placeholders::setPlaceholders;
    private static final ActionsFactory INSTANCE;
    private static final ActionBuilderRegistry BUILDERS;

    static {
        INSTANCE = new ActionsFactory();
        // Each registerAction call returns the registered type, so icon can be chained onto it to
        // set the material that represents the type.
        INSTANCE.registerAction("ACTION_BAR", arguments -> new ActionBarAction(arguments, PLACEHOLDERS))
                .icon(XMaterial.NAME_TAG);
        // CLOSE_INVENTORY ignores its arguments and builds an action with no parameters.
        INSTANCE.registerAction("CLOSE_INVENTORY", arguments -> new CloseInventoryAction())
                .icon(XMaterial.BARRIER);
        INSTANCE.registerAction("COMMAND", CommandAction::new)
                .icon(XMaterial.COMMAND_BLOCK);
        INSTANCE.registerAction("GAMEMODE", GamemodeAction::new)
                .icon(XMaterial.DIAMOND_PICKAXE);
        INSTANCE.registerAction("MESSAGE", MessageAction::new)
                .icon(XMaterial.PAPER);
        INSTANCE.registerAction("POTION_EFFECT", PotionEffectAction::new)
                .icon(XMaterial.POTION);
        INSTANCE.registerAction("SOUND", SoundAction::new)
                .icon(XMaterial.NOTE_BLOCK);
        INSTANCE.registerAction("TITLE", arguments -> new TitleAction(arguments, PLACEHOLDERS))
                .icon(XMaterial.OAK_SIGN);
        INSTANCE.registerAction("MENU", MenuAction::new)
                .icon(XMaterial.CHEST);
        INSTANCE.registerAction("BROADCAST", BroadcastAction::new)
                .icon(XMaterial.BELL);
        INSTANCE.registerAction("BROADCAST_WORLD", BroadcastWorldAction::new)
                .icon(XMaterial.GRASS_BLOCK);
        // DELAY is not registered in this class, so this lookup relies on the factory already
        // knowing that name. A null result would throw a NullPointerException inside the static
        // initializer, and the class would then fail to load with an ExceptionInInitializerError.
        INSTANCE.getTypeByNameOrNull("DELAY").icon(XMaterial.CLOCK);

        BUILDERS = new ActionBuilderRegistry(INSTANCE);
        // All four text-based types (ACTION_BAR, MESSAGE, BROADCAST, BROADCAST_WORLD) share the
        // same message layout.
        BUILDERS.register("ACTION_BAR", MessageActionBuilderLayout::new);
        BUILDERS.register("MESSAGE", MessageActionBuilderLayout::new);
        BUILDERS.register("BROADCAST", MessageActionBuilderLayout::new);
        BUILDERS.register("BROADCAST_WORLD", MessageActionBuilderLayout::new);
        BUILDERS.register("COMMAND", CommandActionBuilderLayout::new);
        BUILDERS.register("GAMEMODE", GamemodeActionBuilderLayout::new);
        BUILDERS.register("POTION_EFFECT", PotionEffectActionBuilderLayout::new);
        BUILDERS.register("SOUND", SoundActionBuilderLayout::new);
        BUILDERS.register("TITLE", TitleActionBuilderLayout::new);
        BUILDERS.register("DELAY", DelayActionBuilderLayout::new);
        // MENU reuses the generic option layout, with the menu keys as its choices. Because
        // getAvailableMenus is passed as a method reference, the choices come from whatever the
        // registry holds when the supplier is called, not from the state at class load.
        BUILDERS.register("MENU", (parent, type) -> new OptionActionBuilderLayout(
                parent, type, XMaterial.CHEST, Translatable.key("labels.menu"), Actions::getAvailableMenus));
        // CLOSE_INVENTORY has no arguments to edit, so it is registered with registerInstant
        // rather than with a layout.
        BUILDERS.registerInstant("CLOSE_INVENTORY");
    }

    public static ActionsFactory getFactory() {
        return INSTANCE;
    }

    public static ActionBuilderRegistry getBuilders() {
        return BUILDERS;
    }

    /**
     * Parsing of the text format is handled entirely by the factory, so every type registered
     * above can be read back from it.
     */
    public static Action unserialize(String format) {
        return INSTANCE.unserialize(format);
    }

    public static String serialize(Action action) {
        return INSTANCE.serialize(action);
    }

    private static List<String> getAvailableMenus() {
        // The keys are copied into a new list so that the sort never reorders the registry's own
        // collection.
        List<String> menus = new ArrayList<>(MenuRegistry.getInstance().getMenuKeys());
        // The sort ignores case. For example, the keys lobby, Arena and kits come out as Arena,
        // kits, lobby.
        menus.sort(String::compareToIgnoreCase);
        return menus;
    }

}
