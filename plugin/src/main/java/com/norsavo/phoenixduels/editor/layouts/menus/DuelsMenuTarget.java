/*
 * Adapts one MenuRegistry menu, named by its key, to the layout editor's Target. load hands the
 * editor whatever copyMenu returns, and save passes the edited configuration back to replaceMenu
 * under the same key. Actions are parsed and checked through the plugin's actions factory.
 * getActionBuilders builds a single static registry that maps action names to builder pages, and
 * every target reuses it once it exists.
 */
package com.norsavo.phoenixduels.editor.layouts.menus;

import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.CommandActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.DelayActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.GamemodeActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.MessageActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.OptionActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.PotionEffectActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.SoundActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.TitleActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor.LayoutEditorContext;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of the MenuRegistry as the layout editor sees it: it is read from its file and saved
 * back onto it, after which the menu is reloaded. Actions are checked against the plugin's
 * actions and built with one page per action type.
 */
public class DuelsMenuTarget implements LayoutEditorContext.Target {

    /**
     * Static, so once built it serves every DuelsMenuTarget.
     */
    private static ActionBuilderRegistry builders;

    /**
     * Used both as the display name and as the registry key for load and save.
     */
    private final String menuKey;

    public DuelsMenuTarget(String menuKey) {
        this.menuKey = menuKey;
    }

    @Override
    public String getName() {
        return menuKey;
    }

    @Override
    public ContainerConfiguration load() throws Exception {
        // Exceptions from the registry reach the editor, as the signature allows.
        return MenuRegistry.getInstance().copyMenu(menuKey);
    }

    @Override
    public void save(ContainerConfiguration configuration) throws Exception {
        // The configuration is written under the same key it was loaded from.
        MenuRegistry.getInstance().replaceMenu(menuKey, configuration);
    }

    @Override
    public ActionsFactory getActionsFactory() {
        return Actions.getFactory();
    }

    @Override
    public synchronized ActionBuilderRegistry getActionBuilders() {
        // Later calls return the cached registry, so the registrations below run only once.
        if (builders != null) return builders;
        builders = new ActionBuilderRegistry(Actions.getFactory());
        // The text-sending actions share the message page.
        for (String name : new String[]{"ACTION_BAR", "MESSAGE", "BROADCAST", "BROADCAST_WORLD"})
            builders.register(name, MessageActionBuilderLayout::new);
        // Each entry pairs an action name with a constructor that takes the parent and the type,
        // the same shape as the MENU lambda below.
        builders.register("COMMAND", CommandActionBuilderLayout::new);
        builders.register("GAMEMODE", GamemodeActionBuilderLayout::new);
        builders.register("POTION_EFFECT", PotionEffectActionBuilderLayout::new);
        builders.register("SOUND", SoundActionBuilderLayout::new);
        builders.register("TITLE", TitleActionBuilderLayout::new);
        builders.register("DELAY", DelayActionBuilderLayout::new);
        // The menu keys are read when the page opens, so menus registered later are offered too.
        builders.register("MENU", (parent, type) -> new OptionActionBuilderLayout(parent, type, XMaterial.CHEST,
                Translatable.key("labels.menu"), () -> {
                    List<String> menus = new ArrayList<>(MenuRegistry.getInstance().getMenuKeys());
                    // Sorted without regard to case, so "Alpha" comes before "beta" and "Zeta".
                    menus.sort(String::compareToIgnoreCase);
                    return menus;
                }));
        // Registered through registerInstant rather than with a page factory, unlike every name
        // above.
        builders.registerInstant("CLOSE_INVENTORY");
        return builders;
    }
}
