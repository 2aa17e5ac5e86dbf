/*
 * Puts a per-player cooldown on eating enchanted golden apples during a match. The editor writes
 * cooldownSeconds, and the consume handler built by prepareMatchListener reads that field each
 * time it runs. Each listener keeps its own CooldownHandler, which starts empty, so a player's
 * first enchanted apple in a listener is always allowed. Ordinary golden apples are a different
 * material and never match here.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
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
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

@Setter
@Getter
public class GodAppleCooldownRule extends Rule {

    /**
     * Seconds between allowed enchanted apples, default 5. It is also sent as an item cooldown in
     * ticks, at 20 per second.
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
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout arenaModeLayoutHolder, ContainerView rootView) {
        // One number editor in slot (5, 2). The entered number is truncated with intValue, so 7.5
        // becomes 7, and written to cooldownSeconds.
        return Lists.newArrayList(
                (new EditableNumber<>(SlotCompound.from(5, 2),
                        Ui.createData(Material.GUNPOWDER, Translatable.key("editor.rule-settings.god-apple-cooldown.cooldown.title"), Translatable.key("editor.rule-settings.god-apple-cooldown.cooldown.description")), cooldownSeconds
                )).addModifier(ObjectModifiers.POSITIVE_NUMBER)
                        .setOnValueChange(value -> cooldownSeconds = value.intValue())

        );
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            private CooldownHandler cooldownHandler = new CooldownHandler();

            @EventHandler
            public void onItemConsume(PlayerItemConsumeEvent event) {
                Player player = event.getPlayer();
                if(!isEventValid(player)) {
                    return;
                }
                ItemStack item = event.getItem();
                // The null check keeps events without an item from reaching getType. Only the
                // enchanted variant passes the material comparison.
                if(item != null && Material.ENCHANTED_GOLDEN_APPLE == item.getType()) {
                    // Cancelling the consume event means the apple is not eaten while a cooldown
                    // is active, and no new cooldown is recorded.
                    if(cooldownHandler.haveCooldown(player)) {
                        event.setCancelled(true);
                        return;
                    }
                    // The cooldown is recorded only on a successful eat, so a second apple within
                    // cooldownSeconds is cancelled by the check above.
                    cooldownHandler.addCooldown(player, cooldownSeconds);
                    Material enchantedGoldenApple = Material.ENCHANTED_GOLDEN_APPLE;
                    // Sets the item cooldown on the wrapped player right away, inside the event.
                    // For example, cooldownSeconds of 5 gives 100 ticks.
                    if(enchantedGoldenApple != null) Utilities.getNMSFactory()
                            .wrapPlayer(player)
                            .setCooldown(enchantedGoldenApple, cooldownSeconds * 20);
                }
            }
        };
    }
}
