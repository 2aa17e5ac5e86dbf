/*
 * Holds, for each player command, a label under "<command>.alternative" and an enabled flag under
 * "<command>.enabled", plus one requiredPermission switch shared by all of them. The defaults are
 * field initialisers, and each default label is the path key with its dashes removed. The leave
 * entry has only a label, with no enabled flag. Lombok generates the getters and setters; the
 * spectator hotbar defaults, for one, read the leave label through getLeaveAlternative.
 */
package com.norsavo.phoenixduels.configurations.settings;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import lombok.Getter;
import lombok.Setter;

/**
 * The "commands" section of config.yml: the label each player command is registered under and
 * whether it is registered at all. The leave label is always registered.
 */
@Getter
@Setter
public class CommandsConfiguration {
    /** When on, each player command needs its phoenixduels.commands.* permission. */
    @ConfigField private boolean requiredPermission = false;

    /**
     * Every pair below has the same shape: the alternative is the label the command is registered
     * under, and the flag decides whether it is registered at all. For example, duel-matches gets
     * the label duelmatches.
     */
    @ConfigField(path = "duel.alternative") private String duelAlternative = "duel";
    @ConfigField(path = "duel.enabled") private boolean duelEnabled = true;
    @ConfigField(path = "duel-matches.alternative") private String duelMatchesAlternative = "duelmatches";
    @ConfigField(path = "duel-matches.enabled") private boolean duelMatchesEnabled = true;
    @ConfigField(path = "queue.alternative") private String queueAlternative = "queue";
    @ConfigField(path = "queue.enabled") private boolean queueEnabled = true;
    @ConfigField(path = "lost-items.alternative") private String lostItemsAlternative = "lostitems";
    @ConfigField(path = "lost-items.enabled") private boolean lostItemsEnabled = true;
    /**
     * Longer keys follow the same rule: toggle-duel-request becomes toggleduelrequest.
     */
    @ConfigField(path = "toggle-duel-request.alternative") private String toggleDuelRequestAlternative = "toggleduelrequest";
    @ConfigField(path = "toggle-duel-request.enabled") private boolean toggleDuelRequestEnabled = true;
    @ConfigField(path = "toggle-party-request.alternative") private String togglePartyRequestAlternative = "togglepartyrequest";
    @ConfigField(path = "toggle-party-request.enabled") private boolean togglePartyRequestEnabled = true;
    @ConfigField(path = "duel-settings.alternative") private String duelSettingsAlternative = "duelsettings";
    @ConfigField(path = "duel-settings.enabled") private boolean duelSettingsEnabled = true;
    @ConfigField(path = "stats.alternative") private String statsAlternative = "stats";
    @ConfigField(path = "stats.enabled") private boolean statsEnabled = true;
    @ConfigField(path = "spectate.alternative") private String spectateAlternative = "spectate";
    @ConfigField(path = "spectate.enabled") private boolean spectateEnabled = true;
    @ConfigField(path = "party.alternative") private String partyAlternative = "party";
    @ConfigField(path = "party.enabled") private boolean partyEnabled = true;
    @ConfigField(path = "kill-effects.alternative") private String killEffectsAlternative = "killeffects";
    @ConfigField(path = "kill-effects.enabled") private boolean killEffectsEnabled = true;
    @ConfigField(path = "trims.alternative") private String trimsAlternative = "trims";
    @ConfigField(path = "trims.enabled") private boolean trimsEnabled = true;
    @ConfigField(path = "kit-editor.alternative") private String kitEditorAlternative = "kiteditor";
    @ConfigField(path = "kit-editor.enabled") private boolean kitEditorEnabled = true;
    @ConfigField(path = "match-history.alternative") private String matchHistoryAlternative = "matchhistory";
    @ConfigField(path = "match-history.enabled") private boolean matchHistoryEnabled = true;
    @ConfigField(path = "ping-range.alternative") private String pingRangeAlternative = "pingrange";
    @ConfigField(path = "ping-range.enabled") private boolean pingRangeEnabled = true;
    /**
     * There is no leave.enabled path, so leave cannot be switched off here. Renaming it also
     * changes the default leave action of any spectator hotbar configuration built afterwards.
     */
    @ConfigField(path = "leave.alternative") private String leaveAlternative = "leave";
}
