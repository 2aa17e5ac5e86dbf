/*
 * Turns mushroom stew into an instant heal during a match. Right-clicking with stew in hand
 * restores health at once, then either shrinks the held stack or swaps it for a bowl. The editor
 * buttons write each edit straight back into the three config fields, and the match listener reads
 * those same fields on every event. A second handler deletes dropped bowls when bowls are kept in
 * hand.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

@Getter @Setter
public class SoupRule extends Rule {

    /**
     * Counted in hearts and doubled into health points when healing, so the default 3.5 restores 7
     * points.
     */
    @ConfigField private double heartsToRegen = 3.5;
    /**
     * When true, the stew is used up with no bowl left behind; when false, the hand becomes a bowl
     * and dropped bowls are deleted.
     */
    @ConfigField private boolean removeEmptyBowl = true;
    /**
     * When true, clicking stew at exactly full health is cancelled and nothing is consumed.
     */
    @ConfigField private boolean cancelIfAlreadyFull = true;

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.SOUP;
    }

    @Override
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout layout, ContainerView view) {
        // Each widget sits in its own slot, starts from the current field value and writes changes
        // back to it; the number widget shows one decimal, e.g. "3.5 heart(s)".
        return Lists.newArrayList(
                new EditableNumber<>(SlotCompound.from(3,2), Ui.createData(XMaterial.REDSTONE, Translatable.literal("Hearts to Regen"), Translatable.literal(
                        "By clicking here you will be able","to change the amount of hearts that","will be regen when consuming a soup.")
                ), heartsToRegen)
                        .setFormatter(value -> Translatable.literal(String.format("%.1f heart(s)", value.doubleValue())))
                        .setOnValueChange(value -> this.heartsToRegen = value.doubleValue()),
                new EditableBoolean(SlotCompound.from(5,2), Ui.createData(XMaterial.BOWL, Translatable.literal("Remove Empty Bowl"), Translatable.literal(
                        "By clicking here you will be able","to define if a soup bowl will","be removed after being consumed.")
                ), Translatable.label("enabled"), this.removeEmptyBowl)
                        .setOnValueChange(value -> this.removeEmptyBowl = value),
                new EditableBoolean(SlotCompound.from(7,2), Ui.createData(XMaterial.STICK, Translatable.literal("Cancel If Already Full"), Translatable.literal(
                        "By clicking here you will be able","to define if a soup will be consumed","if a player is already full.")
                ), Translatable.label("enabled"), this.cancelIfAlreadyFull)
                        .setOnValueChange(value -> this.cancelIfAlreadyFull = value)
        );
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        // The anonymous listener reads the outer rule's fields at event time, not copies, so later
        // editor changes reach it.
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onPlayerInteract(PlayerInteractEvent event) {
                Player player = event.getPlayer();
                if(!isEventValid(player))
                    return;

                ItemStack item = player.getItemInHand();
                // Only the item in hand counts, so stew elsewhere in the inventory never triggers
                // the heal.
                if(item.getType() == XMaterial.MUSHROOM_STEW.parseMaterial()) {
                    // Exact equality is used, so a player even slightly below max health still
                    // eats the soup.
                    if(player.getHealth() == player.getMaxHealth()
                            && cancelIfAlreadyFull) {
                        event.setCancelled(true);
                        return;
                    }

                    // Capped at max health: with max 20, current 15 and 3.5 hearts, 15 + 7 = 22 is
                    // clamped to 20.
                    player.setHealth(Math.min(player.getHealth() + (heartsToRegen * 2), player.getMaxHealth()));
                    if(removeEmptyBowl) {
                        int amount = item.getAmount();
                        // A stack of several stews loses just one; a single stew is replaced by
                        // air, clearing the hand.
                        if(amount > 1) {
                            item.setAmount(amount - 1);
                        } else {
                            player.setItemInHand(new ItemStack(Material.AIR));
                        }
                    } else {
                        player.setItemInHand(new ItemStack(Material.BOWL));
                    }
                }
            }

            @EventHandler
            public void onPlayerDropBowl(PlayerDropItemEvent event) {
                Player player = event.getPlayer();
                if(!isEventValid(player))
                    return;

                Item item = event.getItemDrop();
                // This is the only case in which bowls stay in hand, so it is the only case in
                // which a dropped bowl entity is deleted; other drops are left alone.
                if(!removeEmptyBowl
                        && item.getItemStack().getType() == Material.BOWL)
                    item.remove();
            }
        };
    }
}
