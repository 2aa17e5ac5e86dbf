package com.norsavo.phoenixduels.registry.rule;

import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.RuleRegistry;
import com.norsavo.phoenixduels.registry.loadout.Loadout;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * A rule of a mode. Each match builds one listener per rule of its mode; the listener is
 * registered when the match starts and unregistered when it finishes. Rules with {@code
 * ConfigField} settings are configurable from the editor.
 */
public abstract class Rule {

    public abstract Key getKey();

    /**
     * Whether the rule may be used in free-for-all matches.
     */
    public abstract boolean isFFAAllowed();

    /**
     * The listener enforcing this rule in the match, or null when the rule needs none (it is then
     * only checked by the code that reads the mode).
     */
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return null;
    }

    /**
     * The editor components of the rule's settings.
     *
     * @throws IllegalStateException when the rule has no settings page
     */
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout layout, ContainerView view) {
        throw new IllegalStateException("Layout not defined for rule " + getKey());
    }

    public boolean isConfigurable() {
        return ConfigurationUtilities.containsConfigFields(getClass());
    }

    /**
     * The listener of one rule in one match.
     */
    public abstract static class ArenaRuleListener implements Listener {

        protected final ArenaMatch match;

        public ArenaRuleListener(ArenaMatch match) {
            this.match = match;
        }

        /**
         * True for a connected, fighting team player of this match: players of other matches,
         * outsiders and spectators are left alone.
         */
        protected boolean isEventValid(Player player) {
            if (player == null)
                return false;
            MatchTeamPlayer teamPlayer = match.getTeamPlayer(player);
            return teamPlayer != null && !teamPlayer.isDisconnected() && !match.isSpectating(player);
        }

        /**
         * Called when the match finishes, before the listener is unregistered.
         */
        public void dispose() {
        }
    }

    /**
     * Stores a rule as its key, or as a section with the key under {@code type} and its settings
     * beside it; reads it back through the rule registry.
     */
    public static class Adapter extends ConfigAdapter<Rule, Object> {

        @Override
        public Rule deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
            ConfigurationSection section = object instanceof String ? null : Loadout.toSection(object);
            String name = section == null ? (String) object : section.getString("type");
            if (name == null)
                throw new WarningException("Rule without a type");

            Rule rule;
            try {
                rule = RuleRegistry.createEmptyRule(Key.of(name.trim().toUpperCase().replace('-', '_')));
            } catch (RuntimeException ex) {
                throw new WarningException(ex.getMessage());
            }
            return section == null ? rule : reader.injectYamlSection(section, rule);
        }

        @Override
        public Object serialize(ConfigurationWriter writer, Rule value) {
            if (!value.isConfigurable())
                return value.getKey().toString();

            Map<String, Object> map = new LinkedHashMap<>();
            map.put("type", value.getKey().toString());
            map.putAll(Loadout.toMap(writer, value));
            return map;
        }
    }
}
