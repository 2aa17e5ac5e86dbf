/*
 * Checks ranked matchmaking and rating changes against the same arena that the player job tests
 * build, reusing their static helpers for joining, queueing, awaiting and finishing. Ratings are
 * set through the admin's command and read on the main thread from each player's cached data. One
 * test shows pairing is refused across a wide rating gap and allowed across a small one, and the
 * other traces a win between two players who start on equal ratings.
 */
package com.norsavo.phoenixduels.jobs;

import static com.norsavo.phoenixduels.jobs.PlayerJobsTest.await;
import static com.norsavo.phoenixduels.jobs.PlayerJobsTest.finish;
import static com.norsavo.phoenixduels.jobs.PlayerJobsTest.player;
import static com.norsavo.phoenixduels.jobs.PlayerJobsTest.queue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PluginTestBase;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Matchmaking and elo: ranked pairing within the rating tolerance (100 by default), and K=32 rating moves. */
class QueueRulesTest extends PluginTestBase {

    /**
     * Kept from setup because the rating command is sent through this admin player.
     */
    static CraftPlayer admin;

    @BeforeAll
    static void setUpArena() {
        admin = join("Admin", true);
        PlayerJobsTest.createArena(admin);
    }

    static int rating(CraftPlayer player) {
        // Read on the main thread; 0 is the fallback passed in for a mode with no score yet.
        return server.runOnMain(() -> Duels.getPlayersManager().getCachedDataNow(player).getRankingScore("classic", 0));
    }

    @Test
    void rankedQueuePairsOnlyPlayersWithinTheRatingTolerance() {
        CraftPlayer uma = player("Uma"), vic = player("Vic"), walt = player("Walt");
        admin.chat("/phoenixduels setRating Vic classic 1500");
        admin.chat("/phoenixduels setRating Walt classic 1050");
        // The commands are handled in order, so once the second rating has landed the first is
        // checked directly.
        until(() -> rating(walt) == 1050, 5000);
        assertEquals(1500, rating(vic), messages(admin));

        queue(uma, "Play Ranked");
        queue(vic, "Play Ranked");
        server.tick(60); // three matchmaking passes
        // The 1500-rated player is not paired with the first player even after several passes.
        assertFalse(messages(uma).contains("Preparing the arena"), messages(uma));

        queue(walt, "Play Ranked");
        // The 1050-rated player is close enough to be paired with the first player at once.
        await(walt, "The fight starts in");
        assertTrue(messages(uma).contains("Preparing the arena"), messages(uma));
        // The 1500-rated player stays in the queue untouched and can still leave it.
        assertFalse(messages(vic).contains("Preparing the arena"), messages(vic));
        vic.chat("/queue leave");
        assertTrue(messages(vic).endsWith("You left the queue."), messages(vic));
        finish(uma, walt);
    }

    @Test
    void rankedWinMovesBothRatingsByTheEloFormula() {
        CraftPlayer xena = player("Xena"), yuri = player("Yuri");
        queue(xena, "Play Ranked");
        queue(yuri, "Play Ranked");
        await(xena, "The fight starts in");
        finish(xena, yuri);
        // The rating stays at the 0 fallback until the result has been applied, so the test waits
        // for it to change.
        until(() -> rating(xena) != 0, 5000);
        // equal ratings expect half a point each: the winner gains K/2 = 16 and the loser gives it up
        assertEquals(1016, rating(xena));
        assertEquals(984, rating(yuri));
    }
}
