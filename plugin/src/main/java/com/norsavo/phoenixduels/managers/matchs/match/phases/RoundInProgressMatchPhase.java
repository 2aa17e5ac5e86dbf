package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;

/**
 * The fight. A kill or a leave ends the round through the match; this phase only ends it when the
 * mode's duration runs out, as a drawn round.
 */
public class RoundInProgressMatchPhase extends AbstractMatchPhase {

    public RoundInProgressMatchPhase(ArenaMatch match, MatchState oldState) {
        super(match, oldState);
    }

    @Override
    public MatchState getState() {
        return MatchState.ROUND_IN_PROGRESS;
    }

    @Override
    public void start() {
        // Nothing to prepare: the round start phase already released the players.
    }

    @Override
    public void tick() {
        if (deltaTicking < match.getMode().getDurationSeconds() * 20)
            return;

        // A drawn round lowers the number of round wins needed (see ArenaMatch.getRoundsToWin).
        // When no round is left, the team leading on round wins takes the match; with no leader
        // the match ends in a draw.
        match.setDrawnRounds(match.getDrawnRounds() + 1);

        sendTitleToPlayers(Translations.t("match.draw.title")[0], Translations.t("match.draw.subtitle")[0], 0, 60, 10);
        sendMessageToPlayers(Translations.t("match.draw.message"));

        if (match.getRoundsLeft() <= 0) {
            MatchTeam winner = match.getWinnerByRoundsScore();
            match.setWinnerTeam(winner);
            match.setEnded(true);

            if (winner != null) {
                if (match.getSettings().isFFA() || winner.getPlayers().size() == 1)
                    sendMessageToPlayers(Translations.t("match.win.match.solo.message", "%player%", winner.toDisplayString()));
                else
                    sendMessageToPlayers(Translations.t("match.win.match.team.message", "%team%", winner.toDisplayString()));
            }
        }

        changeState(MatchState.POST_ROUND);
    }

    @Override
    public void stop() {
        // Nothing to clean up on stop
    }
}
