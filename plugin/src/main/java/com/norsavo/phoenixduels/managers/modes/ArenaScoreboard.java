package com.norsavo.phoenixduels.managers.modes;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.TemplatesConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A mode's match scoreboard: whether it shows, the animated title frames and the lines.
 * A new scoreboard starts from the lines and frames of the templates file.
 */
@Getter
@Setter
@Serializable
@AllArgsConstructor
public class ArenaScoreboard {

    @ConfigField
    private boolean enabled = true;
    @ConfigField
    private List<String> headerFrames = new ArrayList<>();
    @ConfigField
    private List<String> lines = new ArrayList<>();

    public ArenaScoreboard() {
        // Outside a running plugin (no instance yet) the lists start empty.
        TemplatesConfiguration templates = PhoenixDuels.getInstance() == null ? null : Duels.getTemplate();
        if (templates != null) {
            this.headerFrames = new ArrayList<>(templates.getScoreboardHeaderFrames());
            this.lines = new ArrayList<>(templates.getScoreboardLines());
        }
    }
}
