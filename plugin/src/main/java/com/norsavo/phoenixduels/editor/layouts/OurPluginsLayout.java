/*
 * Shows two buttons on the second row, at columns 4 and 6. Each button closes the viewer's
 * inventory and sends a translated chat message with a link passed as the %url% replacement.
 * openFor builds a new page with the given parent and opens it. sendDiscord is public and static,
 * so it can be called without a page instance.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The vendor's page: links to the community Discord and to the store.
 */
public class OurPluginsLayout extends EditorFacade.EditorLayout {

    /**
     * Sent only through the %url% replacement of the discord-link message.
     */
    private static final String DISCORD_URL = "https://vendor.example/media/discord";

    public OurPluginsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.our-plugins"), parent);
    }

    /**
     * Builds a new page on each call, so nothing is kept between openings.
     */
    public static void openFor(EditorFacade.EditorLayout parent, Player viewer) {
        new OurPluginsLayout(parent).open(viewer);
    }

    /**
     * Closes the menu and sends the link in chat, where it can be clicked (Bedrock players read it).
     */
    public static void sendDiscord(Player player, String url) {
        sendLink(player, "editor.our-plugins.discord-link", url);
    }

    /**
     * The key selects the message, and the url is passed as its %url% replacement.
     */
    private static void sendLink(Player player, String key, String url) {
        player.closeInventory();
        Translations.send(player, Translations.t(key, "%url%", url));
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Only a left click is bound, with its hint text taken from label("join-discord").
        addComponent(view, createComponent(SlotCompound.from(4, 2),
                createData(Material.NAME_TAG, Translatable.key("editor.main.discord.title"), Translatable.key("editor.main.discord.description")),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("join-discord"))),
                context -> sendDiscord(context.getViewer(), DISCORD_URL)));
        // The store link is PremiumTeasers.STORE_URL, the same value the teasers use, so it is
        // changed in one place.
        addComponent(view, createComponent(SlotCompound.from(6, 2),
                createData(Material.EMERALD, Translatable.key("editor.our-plugins.store.title"), Translatable.key("editor.our-plugins.store.description")),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("view-our-plugins"))),
                context -> sendLink(context.getViewer(), "editor.our-plugins.store-link", PremiumTeasers.STORE_URL)));
    }
}
