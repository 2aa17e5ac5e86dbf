/*
 * Puts a per-player cooldown on ender pearl throws during a match. The rule holds cooldownSeconds
 * and offers one number editor for it. prepareMatchListener builds a listener whose interact
 * handler reads that same field each time it runs, so a value changed in the editor applies to
 * later throws. Each listener gets its own CooldownHandler, so listeners built by separate calls
 * never share cooldowns.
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
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;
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

@Setter
@Getter
public class EnderPearlCooldownRule extends Rule {

    /**
     * Cooldown length in seconds, default 5; it is multiplied by 20 to get ticks, so 5 becomes 100
     * ticks for the item cooldown.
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
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout arenaModeLayoutHolder, ContainerView rootView) {
        // One number editor in slot (5, 2). Its callback truncates the entered number with
        // intValue, so 2.9 is stored as 2, and writes it straight into cooldownSeconds.
        return Lists.newArrayList(
                (new EditableNumber<>(SlotCompound.from(5, 2),
                        Ui.createData(Material.GUNPOWDER, Translatable.key("editor.rule-settings.ender-pearl-cooldown.cooldown.title"), Translatable.key("editor.rule-settings.ender-pearl-cooldown.cooldown.description")), cooldownSeconds
                )).addModifier(ObjectModifiers.POSITIVE_NUMBER)
                        .setOnValueChange(value -> cooldownSeconds = value.intValue())

        );
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            // Starts empty, so each player's first throw in this listener is allowed.
            private CooldownHandler cooldownHandler = new CooldownHandler();

            @EventHandler
            public void onPlayerInteract(LegacyPlayerInteractEvent event) {
                Player player = event.getPlayer();
                if(!isEventValid(player)) {
                    return;
                }
                // Only a main-hand right click, in air or on a block, while holding an ender pearl
                // counts as a throw. Off-hand and left clicks fall through untouched.
                if(player.getItemInHand().getType() == Material.ENDER_PEARL && event.getHand() == EquipmentSlot.HAND && (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    // While a cooldown is active the interact event is cancelled, so the pearl is
                    // not thrown and the cooldown is not restarted.
                    if(cooldownHandler.haveCooldown(player)) {
                        event.setCancelled(true);
                        return;
                    }
                    cooldownHandler.addCooldown(player, cooldownSeconds);
                    // The item cooldown is set one tick later through the scheduler for this
                    // player, after the current event has been handled. For example, 5 seconds
                    // gives 100 ticks.
                    Duels.getScheduler().runSync(player, () -> {
                        Utilities.getNMSFactory().wrapPlayer(player).setCooldown(Material.ENDER_PEARL, cooldownSeconds * 20);
                    }, 1L);
                }
            }
        };
    }
}
