/*
 * Stops players in a match from losing health to damage. The editor exposes one boolean,
 * cancelHit, which the listener from prepareMatchListener reads on every damage event. When
 * cancelHit is true the event is cancelled outright. When it is false the event still fires with
 * its damage set to zero. Non-player entities are ignored.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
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
import org.bukkit.event.entity.EntityDamageEvent;

@Setter
@Getter
public class NoDamageRule extends Rule {

    /**
     * Chooses between cancelling the damage event and zeroing its damage. The default, false,
     * zeroes it.
     */
    @ConfigField
    private boolean cancelHit = false;

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.NO_DAMAGE;
    }

    @Override
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout editorArenaModeRuleLayout, ContainerView containerView) {
        // Boolean editor in slot (5, 2) whose callback replaces cancelHit directly with the
        // toggled value.
        return Lists.newArrayList(
                (new EditableBoolean(SlotCompound.from(5, 2),
                        Ui.createData(Material.IRON_SWORD, Translatable.key("editor.rule-settings.no-damage.cancel-hit.title"), Translatable.key("editor.rule-settings.no-damage.cancel-hit.description")), Translatable.label("enabled"), cancelHit
                )).setOnValueChange(value -> cancelHit = value)

        );
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            @EventHandler
            public void onEntityDamage(EntityDamageEvent event) {
                // Only damage to players is handled, and only for players that isEventValid
                // accepts.
                if(event.getEntity() instanceof Player) {
                    Player player = (Player) event.getEntity();
                    if(!isEventValid(player)) {
                        return;
                    }
                    // Very large damage values are let through untouched
                    if (event.getDamage() >= 9999) {
                        return;
                    }
                    // Reached only for damage below 9999. For example, 6.0 damage is cancelled
                    // here when cancelHit is true.
                    if(cancelHit) {
                        event.setCancelled(true);
                        return;
                    }
                    // With cancelHit false the event goes ahead with zero damage, so 6.0 damage
                    // becomes 0.
                    event.setDamage(0);
                }
            }
        };
    }
}
