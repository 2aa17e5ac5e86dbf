/*
 * Stops players in a match from losing health. Depending on cancelHit, which is set from a boolean
 * toggle in the editor, the damage event is either cancelled entirely or let through with its
 * damage set to zero. Damage of 9999 or more passes unchanged.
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
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;

@Setter
@Getter
public class NoDamageRule extends Rule {

    /**
     * When true, the whole damage event is cancelled. When false, the default, the event goes on
     * with zero damage, so only the damage is removed and the hit itself still happens.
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
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout layout, ContainerView view) {
        // One boolean toggle labelled "enabled" that writes its value straight into cancelHit.
        return Lists.newArrayList(
                new EditableBoolean(
                        SlotCompound.from(5, 2),
                        Ui.createData(
                                XMaterial.IRON_SWORD,
                                Translatable.literal("Cancel Hit"),
                                Translatable.literal(
                                        "By clicking here you will be able",
                                        "to define if only the damage is",
                                        "cancelled or also the hit."
                                )
                        ),
                        Translatable.label("enabled"),
                        this.cancelHit
                ).setOnValueChange(value -> this.cancelHit = value)
        );
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onEntityDamage(EntityDamageEvent event) {
                // Damage to entities other than players is never changed.
                if (!(event.getEntity() instanceof Player)) {
                    return;
                }

                Player player = (Player) event.getEntity();

                // Players that isEventValid rejects keep normal damage.
                if (!isEventValid(player)) {
                    return;
                }

                // Very large damage values are left untouched
                if (event.getDamage() >= 9999.0) {
                    // The threshold is inclusive: a hit of exactly 9999.0 is applied in full,
                    // while 9998.9 goes on to the checks below.
                    return;
                }

                // cancelHit is read from the rule on each event, so toggling it in the editor
                // takes effect on the next hit.
                if (cancelHit) {
                    event.setCancelled(true);
                    return;
                }

                // Zeroes the damage but leaves the event running.
                event.setDamage(0.0D);
            }
        };
    }
}
