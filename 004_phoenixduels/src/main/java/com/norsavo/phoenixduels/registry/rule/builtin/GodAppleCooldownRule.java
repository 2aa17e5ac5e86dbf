/*
 * Throttles eating enchanted golden apples during a match by a number of seconds that can be
 * configured. An editor number control writes into cooldownSeconds, and each match listener owns
 * its own CooldownHandler. When a player eats one while their cooldown is still running, the
 * consume is cancelled. Otherwise the cooldown restarts and an item cooldown of equal length is
 * set on the player at once.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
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
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

@Setter
@Getter
public class GodAppleCooldownRule extends Rule {

    /**
     * Seconds between allowed god apple consumes, saved as a config field, with a default of 5. It
     * is read on every event, so edits apply to later consumes.
     */
    @ConfigField
    private int cooldownSeconds = 5;

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.GOD_APPLE_COOLDOWN;
    }

    @Override
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout layout, ContainerView view) {
        // Returns a single number editor seeded with the current value. The callback keeps only
        // the integer part of the entered number.
        return Lists.newArrayList(
                new EditableNumber(
                        SlotCompound.from(5, 2),
                        Ui.createData(
                                XMaterial.GUNPOWDER,
                                Translatable.literal("God Apple Cooldown"),
                                Translatable.literal(
                                        "By clicking here you will be able",
                                        "to define how much time",
                                        "a god apple will have as cooldown."
                                )
                        ),
                        this.cooldownSeconds
                ).setOnValueChange(value -> this.cooldownSeconds = value.intValue())
        );
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            // A fresh handler per listener, created when prepareMatchListener runs, so each match
            // keeps its own cooldowns.
            private CooldownHandler cooldownHandler = new CooldownHandler();

            @EventHandler
            public void onItemConsume(PlayerItemConsumeEvent event) {
                Player player = event.getPlayer();

                if (!isEventValid(player)) {
                    return;
                }

                ItemStack item = event.getItem();

                // If parseMaterial yields null, null still differs from any real item type, so the
                // event returns here untouched.
                if (item == null || XMaterial.ENCHANTED_GOLDEN_APPLE.parseMaterial() != item.getType()) {
                    return;
                }

                // Cancelling the consume event stops the apple from being eaten.
                if (this.cooldownHandler.haveCooldown(player)) {
                    event.setCancelled(true);
                    return;
                }

                // Restarts the cooldown. With the default of 5, the next god apple is allowed 5
                // seconds later.
                this.cooldownHandler.addCooldown(player, cooldownSeconds);

                // The material is resolved again for the item cooldown, and the null check guards
                // setCooldown. The length is 5 × 20 = 100 ticks by default.
                Material material = XMaterial.ENCHANTED_GOLDEN_APPLE.parseMaterial();

                if (material != null) {
                    Utilities.getNMSFactory().wrapPlayer(player).setCooldown(material, cooldownSeconds * 20);
                }
            }
        };
    }
}
