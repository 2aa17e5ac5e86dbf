/*
 * Builds the top page of the editor, a five-row container whose buttons open the maps, modes, map
 * groups, kits, elo, addons, menu layouts, changelog and settings pages. It also shows cards for
 * the Discord invite and the plugins list, a reload button and a leave button. Each navigable
 * button gets a new child layout with this page as its parent. Two textured skull items are
 * created on the first prepare and kept in static fields for later opens, and map groups are
 * locked behind a teaser unless the edition is premium.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.map.group.EditorMapGroupsLayout;
import com.norsavo.phoenixduels.editor.layouts.menus.EditorMenusLayout;
import com.norsavo.phoenixduels.editor.layouts.settings.elo.EditorSettingsEloCategoryLayout;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorMainLayout extends EditorFacade.EditorLayout {

    private static final String DISCORD_URL = "https://vendor.example/media/discord";
    private static final String DISCORD_TEXTURE = "http://textures.minecraft.net/texture/4d42337be0bdca2128097f1c5bb1109e5c633c17926af5fb6fc20000011aeb53";
    private static final String OUR_PLUGINS_TEXTURE = "http://textures.minecraft.net/texture/141eaa4065e0b5d15f9078a3dc2e6d3449e127d7bcf1a6bb3bfdce8e3b882636";
    /**
     * Created lazily in onPrepare and shared by all instances; each use passes a clone, so every
     * component gets its own copy of the cached stack.
     */
    private static ItemStack discordHead;
    private static ItemStack ourPluginsHead;

    /**
     * The title key carries the running version, read once when the layout is constructed.
     */
    public EditorMainLayout() {
        super(Translatable.key("editor.titles.main", "%version%", PhoenixDuels.getInstance().getCurrentVersion().get()), null);
    }

    /**
     * The title is translated through t() and its first line used; the nine-by-five container
     * gives the five rows the buttons below assume, with row 5 as the bottom bar.
     */
    @Override
    public void onOpen(OpenViewContext context) {
        context.setContainerTitle(t(getTitle())[0]);
        context.setContainerType(ContainerType.CONTAINER_9X5);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Only discordHead is tested because both heads are assigned together; after the first
        // prepare they are reused and the texture lookup is not repeated.
        if (discordHead == null) {
            discordHead = Utilities.getNMSFactory().createTexturedSkullFromUrl(DISCORD_TEXTURE);
            ourPluginsHead = Utilities.getNMSFactory().createTexturedSkullFromUrl(OUR_PLUGINS_TEXTURE);
        }
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 2),
                createData(Material.MINECART, Translatable.key("editor.main.maps.title"),
                        Translatable.key("editor.main.maps.description")),
                new EditorMapsLayout(this)));
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 2),
                createData(ItemBuilder.of(Material.IRON_SWORD).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.main.modes.title"), Translatable.key("editor.main.modes.description")),
                new EditorModesLayout(this)));
        // Map groups are only available in the premium edition
        boolean groupsLocked = Duels.getEdition() != Edition.PREMIUM;
        // A locked button still needs a target, so it points at an empty DummyLayout instead of
        // constructing the real groups page.
        NavigableComponent groupsButton = new NavigableComponent(SlotCompound.from(4, 2),
                createData(Material.CHEST, Translatable.key("editor.main.groups.title"),
                        Translatable.key("editor.main.groups.description")),
                groupsLocked ? new DummyLayout(this) : new EditorMapGroupsLayout(this));
        // The lock predicate reports locked for every check, and the teaser keyed map-groups is
        // attached to the button.
        if (groupsLocked) {
            groupsButton.setLocked(__ -> true);
            PremiumTeasers.tease(groupsButton, "map-groups");
        }
        addComponent(view, groupsButton);
        // Filler before the discord/our plugins head cards.
        addComponent(view, createComponent(SlotCompound.from(6, 2), createData(
                Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        // Clicking hands the invite link and the viewer to OurPluginsLayout.sendDiscord.
        addComponent(view, createComponent(SlotCompound.from(7, 2),
                createData(0, 0, discordHead.clone(),
                        Translatable.key("editor.main.discord.title"), Translatable.key("editor.main.discord.description")),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("join-discord"))),
                context -> OurPluginsLayout.sendDiscord(context.getViewer(), DISCORD_URL))
                .setFixedPosition(true));
        // Opens the plugins list for the viewer, passing this page along.
        addComponent(view, createComponent(SlotCompound.from(8, 2),
                createData(0, 0, ourPluginsHead.clone(),
                        Translatable.key("editor.main.our-plugins.title"), Translatable.key("editor.main.our-plugins.description")),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("view-our-plugins"))),
                context -> OurPluginsLayout.openFor(this, context.getViewer()))
                .setFixedPosition(true));
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 3),
                createData(ItemBuilder.of(Material.DIAMOND_CHESTPLATE).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.main.kits.title"), Translatable.key("editor.main.kits.description")),
                new EditorKitsLayout(this)));
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 3),
                createData(Material.NETHER_STAR, Translatable.key("editor.main.elo.title"),
                        Translatable.key("editor.main.elo.description")),
                new EditorSettingsEloCategoryLayout(this)));
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2),
                createData(ItemBuilder.of(Material.CAKE).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.main.addons.title"),
                        Translatable.key("editor.main.addons.description")),
                new EditorAddonsLayout(this)));
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 3),
                createData(Material.PAINTING, Translatable.key("editor.main.menu-layouts.title"),
                        Translatable.key("editor.main.menu-layouts.description")),
                new EditorMenusLayout(this)));
        // Has no click handler; it only carries the coming-soon error line.
        addComponent(view, createComponent(SlotCompound.from(7, 3),
                createData(Material.MAP, Translatable.key("editor.main.dashboard.title"),
                        Translatable.key("editor.main.dashboard.description")))
                .addError(Translatable.key("editor.coming-soon")));
        // Fills all nine columns of row 5 with pinned black panes; the leave, reload and settings
        // buttons are added afterwards at columns 5, 7 and 8 of that same row.
        for (int x = 1; x <= 9; x++) {
            addComponent(view, createComponent(SlotCompound.from(x, 5), createData(
                    Material.BLACK_STAINED_GLASS_PANE, Translatable.literal(""),
                    Translatable.literal(new ArrayList<>())))
                    .setFixedPosition(true));
        }
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 3),
                createData(Material.WRITABLE_BOOK, Translatable.key("editor.main.changelog.title"),
                        Translatable.key("editor.main.changelog.description")),
                new EditorChangelogLayout(this)).setFixedPosition(true));
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 5),
                createData(Material.COMPARATOR, Translatable.key("editor.main.settings.title"),
                        Translatable.key("editor.main.settings.description")),
                new EditorSettingsMainLayout(this)).setFixedPosition(true));
        // On success the player is sent the reload message and the inventory is closed; on failure
        // the error is shown and the inventory is closed too, so either way the player is not left
        // in the editor view opened before the reload.
        addComponent(view, createComponent(SlotCompound.from(7, 5),
                createData(Material.EMERALD, Translatable.key("editor.main.reload.title"),
                        Translatable.key("editor.main.reload.description")),
                Lists.newArrayList(ClickAction.RELOAD),
                context -> {
                    Player player = context.getViewer();
                    try {
                        PhoenixDuels.getInstance().reload();
                        Translations.send(player, t("plugin-reloaded"));
                        player.closeInventory();
                    } catch (Exception e) {
                        Translations.error(player, e);
                        player.closeInventory();
                    }
                }).setFixedPosition(true));
        // Its only action is closing the inventory; the click label is a fixed legacy string, not
        // a translation key.
        addComponent(view, createComponent(SlotCompound.from(5, 5),
                createData(Material.BARRIER, label("leave"), Translatable.literal(new ArrayList<>())),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Close")),
                context -> context.getViewer().closeInventory())
                .setFixedPosition(true));
    }

    /**
     * Target with the locked title and no components, used where a button must navigate somewhere
     * but is itself locked.
     */
    public static class DummyLayout extends EditorFacade.EditorLayout {

        public DummyLayout(EditorFacade.EditorLayout parent) {
            super(Translatable.key("labels.locked"), parent);
        }

        @Override
        public void onPrepare(ContainerView view) {

        }
    }
}
