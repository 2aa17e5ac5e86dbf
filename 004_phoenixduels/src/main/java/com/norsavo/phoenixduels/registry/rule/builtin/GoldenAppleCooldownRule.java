/*
 * Throttles eating golden apples during a match by a number of seconds that can be configured. The
 * editor control writes into cooldownSeconds, and each match listener keeps its own
 * CooldownHandler. While a player still has a cooldown, the consume is cancelled. Otherwise the
 * cooldown restarts and an item cooldown for Material.GOLDEN_APPLE is set at once.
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
public class GoldenAppleCooldownRule extends Rule {

    /**
     * Seconds between allowed golden apple consumes, saved as a config field, with a default of 5.
     * It is read from the rule on each event.
     */
    @ConfigField
    private int cooldownSeconds = 5;

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.GOLDEN_APPLE_COOLDOWN;
    }

    @Override
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout layout, ContainerView view) {
        // One number editor whose callback truncates the entered value to an int before storing
        // it.
        return Lists.newArrayList(
                new EditableNumber(
                        SlotCompound.from(5, 2),
                        Ui.createData(
                                XMaterial.GUNPOWDER,
                                Translatable.literal("Golden Apple Cooldown"),
                                Translatable.literal(
                                        "By clicking here you will be able",
                                        "to define how much time",
                                        "a golden apple will have as cooldown."
                                )
                        ),
                        this.cooldownSeconds
                ).setOnValueChange(value -> this.cooldownSeconds = value.intValue())
        );
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            // Per-listener handler, so cooldowns started in one match do not block players in
            // another.
            private CooldownHandler cooldownHandler = new CooldownHandler();

            @EventHandler
            public void onItemConsume(PlayerItemConsumeEvent event) {
                Player player = event.getPlayer();

                if (!isEventValid(player)) return;

                ItemStack item = event.getItem();

                // The item type is matched against the XMaterial lookup. If parseMaterial gives
                // null, the comparison fails and the consume is ignored.
                if (item == null || XMaterial.GOLDEN_APPLE.parseMaterial() != item.getType())
                    return;

                // A consume during the cooldown is cancelled, so the apple is not eaten.
                if (this.cooldownHandler.haveCooldown(player)) {
                    event.setCancelled(true);
                    return;
                }

                // The cooldown is only started once a consume has passed every check above.
                this.cooldownHandler.addCooldown(player, cooldownSeconds);

                // The item cooldown is given in ticks, seconds × 20, so the default 5 becomes 100.
                Utilities.getNMSFactory().wrapPlayer(player).setCooldown(Material.GOLDEN_APPLE, cooldownSeconds * 20);
            }
        };
    }
}
