/*
 * Limits how often a match player can throw ender pearls, using a delay in seconds that can be
 * configured. The editor offers one number control that writes straight into cooldownSeconds. Each
 * match gets its own listener, and that listener's CooldownHandler tracks players for that match.
 * While a player still has a cooldown, a right-click with a pearl in the main hand is cancelled.
 * Otherwise the click starts a new cooldown and, through the scheduler, shows the item cooldown of
 * the same length on the player.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
public class EnderPearlCooldownRule extends Rule {

    /**
     * Cooldown length in seconds, saved as a config field, with a default of 5. The listener reads
     * this outer field on each event, so an edited value also applies to listeners that are
     * already running.
     */
    @ConfigField
    private int cooldownSeconds = 5;

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.ENDER_PEARL_COOLDOWN;
    }

    @Override
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout layout, ContainerView view) {
        // Returns a one-element list holding a number editor seeded with the current value. The
        // callback stores value.intValue(), which drops any fractional part of the entered number.
        return Lists.newArrayList(
                new EditableNumber(
                        SlotCompound.from(5, 2),
                        Ui.createData(
                                XMaterial.GUNPOWDER,
                                Translatable.literal("Ender Pearl Cooldown"),
                                Translatable.literal(
                                        "By clicking here you will be able",
                                        "to define how much time",
                                        "a ender pearl will have as cooldown."
                                )
                        ),
                        this.cooldownSeconds
                ).setOnValueChange(value -> this.cooldownSeconds = value.intValue())
        );
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            // A new handler is made each time prepareMatchListener builds a listener, so cooldown
            // state is kept separately for each match listener.
            private CooldownHandler cooldownHandler = new CooldownHandler();

            @EventHandler
            public void onPlayerInteract(LegacyPlayerInteractEvent event) {
                Player player = event.getPlayer();

                // Leaves the event alone when isEventValid rejects the player.
                if (!isEventValid(player)) {
                    return;
                }

                // getItemInHand reads the main-hand item, which is why the off-hand case is
                // filtered out below.
                ItemStack item = player.getItemInHand();

                if (item.getType() != Material.ENDER_PEARL) {
                    return;
                }

                // Only main-hand interactions count, so one click is not checked twice when an
                // off-hand event also fires.
                if (event.getHand() != EquipmentSlot.HAND) {
                    return;
                }

                // Left clicks and PHYSICAL actions do not throw a pearl, so only the two
                // right-click actions go on.
                if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
                    return;
                }

                // While the cooldown is running, the throw is cancelled and the existing cooldown
                // is left as it is.
                if (this.cooldownHandler.haveCooldown(player)) {
                    event.setCancelled(true);
                    return;
                }

                // Starts the cooldown before the throw goes through. With the default of 5, the
                // next pearl is blocked for 5 seconds.
                this.cooldownHandler.addCooldown(player, cooldownSeconds);

                // Sets the item cooldown through the scheduler with a delay of 1L rather than
                // inline. The length is converted at 20 ticks per second, so 5 seconds becomes 100
                // ticks.
                Duels.getScheduler().runSync(() -> {
                    Utilities.getNMSFactory().wrapPlayer(player).setCooldown(Material.ENDER_PEARL, cooldownSeconds * 20);
                }, 1L);
            }
        };
    }
}
