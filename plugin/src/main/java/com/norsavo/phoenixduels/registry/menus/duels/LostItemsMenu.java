/*
 * Shows a player's stored lost items in a chest menu and lets them take each one back into their
 * inventory. onOpen sets the title and row count from the settings. onRender reads the viewer's
 * cached player data and places one button per stored item. Each button's click handler removes
 * its entry from the storage holder by the index captured at render time, gives the player a copy
 * and calls updateView, so the remaining items are laid out again with fresh indices.
 */
package com.norsavo.phoenixduels.registry.menus.duels;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.SoundRegistry;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LostItemsMenu extends GenericConfigurableLayout<LostItemsMenu.LostItemsMenuConfiguration> {
    public LostItemsMenu(LostItemsMenu.LostItemsMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView containerView) { }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);

        context.setContainerTitle(r(getConfiguration().getSettings().getTitle()));
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        Player player = context.getViewer();
        // Every click handler created below captures this same data object, so a removal acts on
        // the storage holder this render read from.
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);

        // i counts the items placed so far and is also the storage index of the current item. x
        // takes 9 values and y takes 5, so at most 45 items are placed, with y running from 1 to 5
        // for each x before x moves on.
        int i = 0;
        for (int x = 1; x <= 9; x++) {
            for (int y = 1; y <= 5; y++) {
                // Returning once storage is exhausted leaves the remaining slots alone; with empty
                // storage nothing is placed.
                if (i >= data.getStorageHolder().getItems().size()) {
                    return;
                }

                final ItemStack item = data.getStorageHolder().getItems().get(i);
                ItemBuilder builder = ItemBuilder.of(item);
                builder.addLoreLines(getConfiguration().getRecoverLore().toArray(new String[0]));

                // The loop index is copied into an effectively final local so the lambda keeps
                // this item's position; for example, the third item placed captures 2.
                final int t = i;
                context.setSlot(x, y, builder, ctx -> {
                    // The free-slot check comes first, so a full inventory leaves the stored item
                    // in place and only sends a message.
                    if (!InventoryUtil.hasAvaliableSlot(player)) {
                        Translations.send(player, "§cYour inventory is full.");
                        return;
                    }

                    // The entry is removed before a clone of the rendered stack is given. The
                    // updateView call that follows re-renders the menu, so items after the removed
                    // one move down one index and their new handlers capture the updated
                    // positions.
                    data.getStorageHolder().removeItem(t);
                    player.getInventory().addItem(item.clone());
                    SoundRegistry.produceSound(SoundRegistry.SoundType.LOST_ITEM_RETRIEVED, 0, player);
                    Translations.send(player, "§aItem retrieved successfully.");
                    updateView(player);
                });
                i++;
            }
        }
    }

    @Override
    public void onClick(ClickViewContext context) {
    }

    @Override
    public void onClose(CloseViewContext context) {
    }

    public static class LostItemsMenuConfiguration extends ContainerConfiguration {
        @Getter @ConfigField(path = "recover-lore")
        protected List<String> recoverLore;

        public LostItemsMenuConfiguration() {
            getSettings().setType("LOST_ITEMS");
            getSettings().setTitle("&cLost Items");
            getSettings().setRows(6);
            // Automatic refresh is off, so after a retrieval the list changes through the
            // updateView call in the click handler.
            getSettings().setRefreshEnabled(false);
            getSettings().setRefreshRate(20);

            // The inherited items are cleared so that only the bottom-row filler and the close
            // button are defined by default, leaving row 6 outside the five rows onRender fills.
            this.items.clear();

            this.items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.fromRange(1, 6, 9, 6), new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE), 1, 0, "", false, "&r", Lists.newArrayList(), Lists.newArrayList()));
            this.items.put("close", new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 6), new ComplexMaterial(XMaterial.BARRIER), 1, 0, "", false, "&cClose", Lists.newArrayList(), Lists.newArrayList("[CLOSE_INVENTORY]")));

            this.recoverLore = new ArrayList<>(Lists.newArrayList("", "&6Left-Click: &eClick to recover."));
        }

        /**
         * Returns a new default configuration rather than a copy of this instance, so loaded
         * values such as a changed recover lore are not carried over.
         */
        @Override
        public LostItemsMenuConfiguration clone() {
            return new LostItemsMenuConfiguration();
        }
    }
}
