/*
 * Builds the top-level editor menu as a 9x4 container. Row 2 holds navigation buttons that open
 * the maps, modes, kits, player-kits and settings editors, each created with this menu as its
 * parent. Row 4 is a bar of black panes plus the reload and leave buttons. The player-kits button
 * depends on whether its addon is enabled. Without the addon it is locked, carries warnings and
 * points at an empty DummyLayout.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.registry.EditorRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class EditorMainLayout extends EditorFacade.EditorLayout {

    public EditorMainLayout() {
        // The title translation has its "%version%" placeholder filled with the plugin's current
        // version. The null parent makes this menu the root of the editor tree.
        super(Translatable.key("editor.titles.main", "%version%", PhoenixDuels.getInstance().getCurrentVersion().get()), null);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // Only the first entry of the translated title is used as the container title.
        context.setContainerTitle(t(getTitle())[0]);
        // Four rows of nine slots, matching the row 2 buttons and the row 4 bar.
        context.setContainerType(ContainerType.CONTAINER_9X4);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 2), createData(XMaterial.MINECART,
                Translatable.key("editor.main.maps.title"),
                Translatable.key("editor.main.maps.description")),
                new EditorMapsLayout(this)));

        addComponent(view, new NavigableComponent(SlotCompound.from(3, 2), createData(ItemBuilder.of(XMaterial.IRON_SWORD).addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.main.modes.title"),
                Translatable.key("editor.main.modes.description")),
                new EditorModesLayout(this)));

        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2), createData(ItemBuilder.of(XMaterial.DIAMOND_CHESTPLATE).addItemFlags(Constants.ITEM_FLAGS),
                Translatable.literal("§aKits"),
                Translatable.literal(Lists.newArrayList("§7By clicking here you will be", "§7able to manage the premade kits."))),
                new EditorKitsLayout(this)));

        // The addon check runs once while the menu is prepared; the warnings and the lock all read
        // this captured value.
        boolean playerKitsAvailable = Duels.isAddonEnabled("PlayerKits");
        // If the nautilus shell isn't available on the server, the diamond is used instead. With
        // the addon enabled, the registry supplies the layout stored under
        // "PLAYER_KIT_CATEGORIES", with this menu as its parent.
        addComponent(view, new NavigableComponent(new ComponentData(getSlot(7, 2), XMaterial.NAUTILUS_SHELL.or(XMaterial.DIAMOND), "Configure Player Kits",
                Lists.newArrayList("By clicking here you will be able", "to configure the player kits.")),
                playerKitsAvailable ? EditorRegistry.get(Key.of("PLAYER_KIT_CATEGORIES"), this) : new DummyLayout(this))
                .addWarning(() -> !playerKitsAvailable, "Player Kits Addon not installed!")
                .addWarning(() -> !playerKitsAvailable, "§4Buy at plugin-store.example")
                .setLocked(context -> !playerKitsAvailable));

        // Fills all nine slots of row 4 with unnamed black panes, including the slots where the
        // reload and leave buttons are added afterwards.
        for (int x = 1; x <= 9; x++) {
            addComponent(view, createComponent(SlotCompound.from(x, 4), createData(XMaterial.BLACK_STAINED_GLASS_PANE,
                            Translatable.literal(""), Translatable.literal(new ArrayList<>())))
                    .setFixedPosition(true));
        }

        addComponent(view, new NavigableComponent(SlotCompound.from(8, 2), createData(XMaterial.COMPARATOR,
                Translatable.key("editor.main.settings.title"),
                Translatable.key("editor.main.settings.description")),
                new EditorSettingsMainLayout(this)));

        addComponent(view, createComponent(SlotCompound.from(7, 4), createData(XMaterial.EMERALD,
                Translatable.key("editor.main.reload.title"),
                Translatable.key("editor.main.reload.description")),
                Lists.newArrayList(ClickAction.RELOAD),
                context -> {
                    Player player = context.getViewer();
                    try {
                        // Reloads the plugin, confirms with the "plugin-reloaded" message and
                        // closes the inventory. If the reload fails, the error is shown and the
                        // inventory is still closed, so the player isn't left in a menu built
                        // before the reload.
                        PhoenixDuels.getInstance().reload();
                        Translations.send(player, t("plugin-reloaded"));
                        player.closeInventory();
                    } catch (Exception exception) {
                        Translations.error(player, exception);
                        player.closeInventory();
                    }
                }).setFixedPosition(true));

        addComponent(view, createComponent(SlotCompound.from(5, 4), createData(XMaterial.BARRIER,
                label("leave"), Translatable.literal(new ArrayList<>())),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Close")),
                context -> {
                    // Leaving only closes the inventory; nothing else is done here.
                    context.getViewer().closeInventory();
                }));
    }

    /**
     * An empty layout with no components, used as the navigation target for the locked player-kits
     * button.
     */
    public static class DummyLayout extends EditorFacade.EditorLayout {
        public DummyLayout(EditorFacade.EditorLayout parent) {
            super(Translatable.literal("Dummy"), parent);
        }

        @Override
        public void onPrepare(ContainerView view) {

        }
    }
}
