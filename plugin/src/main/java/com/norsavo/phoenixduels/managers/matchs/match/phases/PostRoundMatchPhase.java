package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * The pause after a round was decided, while its titles show. It lasts the mode's finishing time
 * and then moves to ROUND_END, or straight to FINISHED when no team player is connected.
 */
public class PostRoundMatchPhase extends AbstractMatchPhase {

    public PostRoundMatchPhase(ArenaMatch match, MatchState oldState) {
        super(match, oldState);
    }

    @Override
    public MatchState getState() {
        return MatchState.POST_ROUND;
    }

    @Override
    public void start() {
        MatchTeam winner = match.getWinnerTeam();
        if (winner == null || !Duels.getConfiguration().isMatchLaunchFireworksForWinner())
            return;

        for (Player player : winner.getBukkitPlayers())
            launchFirework(player, winner.getColor().getBukkitColor());
    }

    @Override
    public void tick() {
        if (getTeamsConnectedPlayers().isEmpty()) {
            changeState(MatchState.FINISHED);
            return;
        }

        // Rounds played without the pre-round countdown also skip this pause, except after the
        // last round, when players may still pick up their loot.
        int seconds = match.getSettings().isSkipPreRoundCountdown() && !match.isEnded() ? 0 : match.getMode().getFinishingSeconds();
        if (deltaTicking >= seconds * 20)
            changeState(MatchState.ROUND_END);
    }

    /**
     * Every connected team player takes part in the next round again, including those who died
     * in this one.
     */
    @Override
    public void stop() {
        for (MatchTeam team : match.getTeams())
            for (MatchTeamPlayer player : team.getConnectedPlayers())
                player.setAlive(true);
    }

    private void launchFirework(Player player, Color color) {
        Firework firework = player.getWorld().spawn(player.getLocation(), Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();
        meta.addEffect(FireworkEffect.builder().withColor(color).with(FireworkEffect.Type.BALL_LARGE).withFlicker().build());
        meta.setPower(1);
        firework.setFireworkMeta(meta);
    }
}
