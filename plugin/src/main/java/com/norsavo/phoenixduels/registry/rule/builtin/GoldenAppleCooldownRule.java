/*
 * Puts a per-player cooldown on eating ordinary golden apples during a match. cooldownSeconds is
 * set through a single number editor and read by the consume handler each time it runs. Each
 * listener from prepareMatchListener has a fresh CooldownHandler, so cooldowns are never shared
 * between listeners. Enchanted golden apples are a separate material and are not limited by this
 * rule.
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
public class GoldenAppleCooldownRule extends Rule {

    /**
     * Seconds between allowed golden apples, default 5. It is converted to ticks as seconds times
     * 20.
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
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout arenaModeLayoutHolder, ContainerView rootView) {
        // Number editor in slot (5, 2). Its value is truncated with intValue before it replaces
        // cooldownSeconds, so 4.2 becomes 4.
        return Lists.newArrayList(
                (new EditableNumber<>(SlotCompound.from(5, 2),
                        Ui.createData(Material.GUNPOWDER, Translatable.key("editor.rule-settings.golden-apple-cooldown.cooldown.title"), Translatable.key("editor.rule-settings.golden-apple-cooldown.cooldown.description")), cooldownSeconds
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
                // Only a consumed item of the plain golden apple material reaches the cooldown
                // logic. A null item is skipped before getType is called.
                if(item != null && Material.GOLDEN_APPLE == item.getType()) {
                    // A cancelled consume event leaves the apple uneaten, and the existing
                    // cooldown is left as it is.
                    if(cooldownHandler.haveCooldown(player)) {
                        event.setCancelled(true);
                        return;
                    }
                    // Recording the cooldown here means a second golden apple within the window is
                    // refused by the check above.
                    cooldownHandler.addCooldown(player, cooldownSeconds);
                    // The item cooldown is applied immediately in ticks, for example 3 seconds
                    // times 20 gives 60.
                    Utilities.getNMSFactory().wrapPlayer(player).setCooldown(Material.GOLDEN_APPLE, cooldownSeconds * 20);
                }
            }
        };
    }
}
