/*
 * Checks the rules the duels rest on, using DuelJobsTest's shared arena, players and wait helpers
 * through its static imports. assertRefused calls MatchFacade.validateIfReady directly on a
 * profile and matches the refusal text. duel starts a match by chat and returns once the fight
 * begins. Tests that change the classic mode's loadout or rules undo the change in a finally
 * block, because the mode is shared by every later duel.
 */
package com.norsavo.phoenixduels.jobs;

import static com.norsavo.phoenixduels.jobs.DuelJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PlayerInventoryLoadout;
import com.norsavo.phoenixduels.registry.rule.builtin.EnderPearlCooldownRule;
import com.norsavo.phoenixduels.registry.rule.builtin.KeepInventoryRule;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules the duels rest on: the checks before a match, bet payouts and refunds, round and win counting. */
class DuelRulesTest extends PluginTestBase {

    static void assertRefused(String message, ChallengeMatchProfile profile) {
        // runOnMain rethrows the exception raised on the main thread, so assertThrows sees the
        // IllegalArgumentException itself.
        IllegalArgumentException refusal = assertThrows(IllegalArgumentException.class,
                () -> server.runOnMain(() -> MatchFacade.validateIfReady(profile, true, true)));
        assertTrue(refusal.getMessage().contains(message), refusal.getMessage());
    }

    static void duel(CraftPlayer a, CraftPlayer b, String settings) {
        a.chat("/duel " + b.getName() + " " + settings);
        b.chat("/duel accept " + a.getName());
        untilFight(a);
    }

    @Test
    void aMatchIsRefusedWithoutModeAcceptanceMoneyOrFreePlayersOrInADisabledWorld() {
        arena();
        CraftPlayer kim = player("Kim"), leo = player("Leo");
        // The boolean marks whether the group has accepted, as the refusal at 526 shows. The
        // second team starts null.
        ChallengeMatchProfile profile = new ChallengeMatchProfile(new SingletonGroup(kim, true), null);
        assertRefused("Choose a mode first.", profile);
        profile.setSelectedModeId("classic");
        profile.setTeam(GameTeam.SECOND, new SingletonGroup(leo, false));
        assertRefused("Not everyone has accepted yet.", profile);
        profile.setTeam(GameTeam.SECOND, new SingletonGroup(leo, true));
        profile.setMoneyWager(100);
        // Kim has no money yet, so the wager of 100 is refused with her name.
        assertRefused("Kim does not have 100 to bet.", profile);
        server.consoleCommand("eco give Kim 100");
        server.consoleCommand("eco give Leo 100");
        // With both players funded, the same profile now passes.
        server.runOnMain(() -> MatchFacade.validateIfReady(profile, true, true));

        // The players stand in the world named "world", so disabling it refuses the match.
        Duels.getConfiguration().setDisabledWorlds(List.of("world"));
        assertRefused("Kim is in a world where duels are turned off.", profile);
        Duels.getConfiguration().setDisabledWorlds(List.of());

        CraftPlayer mia = player("Mia");
        duel(leo, mia, "classic 1");
        // Leo is now in a match, so the profile that includes him is refused.
        assertRefused("Someone is already in a match.", profile);
        kill(mia, leo);
        // The match is finished so the arena is free for later tests.
        untilLobby(leo, mia);
    }

    @Test
    void aModeCooldownHoldsPlayersBackAfterAMatch() {
        arena();
        editorMain();
        click(admin, "Modes");
        click(admin, "Classic");
        click(admin, "Match Settings");
        click(admin, "Cooldown Seconds");
        // The typed 60 becomes the classic mode's cooldown, and a tick passes for it to apply.
        admin.chat("60");
        server.tick(1);

        CraftPlayer nia = player("Nia"), ole = player("Ole");
        duel(nia, ole, "classic 1");
        kill(ole, nia);
        untilLobby(nia, ole);
        nia.chat("/duel Ole classic 1");
        // The cooldown that started after the match blocks Nia's next request.
        assertTrue(messages(nia).endsWith("Nia must wait a moment before the next match."), messages(nia));
    }

    @Test
    void closingTheBetMenuCallsTheBetOffAndGivesTheItemsBack() {
        arena();
        CraftPlayer pia = player("Pia"), quinn = player("Quinn");
        betThreeDiamonds(pia, quinn);
        // Pia's diamonds are out of her inventory while they sit in the bet.
        assertFalse(pia.getInventory().contains(Material.DIAMOND));

        // Either side closing the bet menu calls the bet off; two ticks pass for the refund.
        server.runOnMain(() -> quinn.closeInventory());
        server.tick(2);
        assertTrue(messages(pia).contains("The bet was called off by Quinn; the items were given back."), messages(pia));
        // Pia's bet menu is closed too.
        assertEquals("CRAFTING", pia.getOpenInventory().getType().name());
        assertTrue(pia.getInventory().contains(new ItemStack(Material.DIAMOND, 3)));
        duel(pia, quinn, "classic 1"); // the arena is free again
        kill(quinn, pia);
        untilLobby(pia, quinn);
    }

    @Test
    void roundsAreCountedUntilOneSideHasWonEnough() {
        arena();
        CraftPlayer tia = player("Tia"), uma = player("Uma");
        tia.chat("/duel Uma classic 99");
        // 99 is above the configured maximum of 10, so the request is refused.
        assertTrue(messages(tia).endsWith("At most 10 rounds are allowed."), messages(tia));
        duel(tia, uma, "classic 3");
        // Uma wins the first round: 0 - 1 from Tia's side.
        kill(tia, uma);
        assertEquals("Round lost Round 1: 0 - 1", title(tia));
        // Tia wins rounds 2 and 3, making the score 1 - 1, then 2 - 1.
        for (int round = 2; round <= 3; round++) {
            untilFight(tia);
            kill(uma, tia);
            assertEquals("Round won Round " + round + ": " + (round - 1) + " - 1", title(tia));
        }
        untilFight(tia);
        kill(uma, tia);
        // The fourth round makes 3 - 1, reaching the 3 wins needed.
        assertEquals("VICTORY You won the match", title(tia));
        assertEquals("DEFEAT Tia won the match", title(uma));
        untilLobby(tia, uma);
    }

    @Test
    void keepInventoryGivesBackTheItemsBroughtInAtEachNewRound() {
        arena();
        CraftPlayer vic = player("Vic"), wes = player("Wes");
        Mode classic = Duels.getModesManager().getModeOrNull("classic");
        // The kit is saved so the finally block can put it back.
        Loadout kit = classic.getLoadout();
        server.runOnMain(() -> {
            // With this loadout, players fight with their own inventory, so Vic's apples are in
            // play.
            classic.setLoadout(new PlayerInventoryLoadout());
            classic.getRules().add(new KeepInventoryRule());
            vic.getInventory().addItem(new ItemStack(Material.APPLE, 5));
        });
        try {
            duel(vic, wes, "classic 2");
            // The stack is cut to 2 mid-round. At the next round the 5 Vic brought in come back.
            server.runOnMain(() -> vic.getInventory().setItem(0, new ItemStack(Material.APPLE, 2)));
            kill(vic, wes);
            untilFight(vic);
            assertEquals(new ItemStack(Material.APPLE, 5), vic.getInventory().getItem(0));
            kill(vic, wes);
            untilLobby(vic, wes);
        } finally {
            server.runOnMain(() -> {
                classic.setLoadout(kit);
                classic.getRules().removeIf(rule -> rule instanceof KeepInventoryRule);
            });
        }
    }

    /** The player right-clicks the air with one hand; returns whether the item in that hand may be used. */
    static Event.Result rightClickAir(CraftPlayer p, EquipmentSlot hand) {
        return server.runOnMain(() -> {
            PlayerInteractEvent click = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR,
                    hand == EquipmentSlot.HAND ? p.getItemInHand() : null, null, BlockFace.SELF, hand);
            server.getPluginManager().callEvent(click);
            // DENY means the item in hand may not be used.
            return click.useItemInHand();
        });
    }

    @Test
    void thePearlCooldownHoldsBackOnlyTheNextMainHandThrow() {
        arena();
        CraftPlayer xia = player("Xia"), yan = player("Yan");
        Mode classic = Duels.getModesManager().getModeOrNull("classic");
        server.runOnMain(() -> classic.getRules().add(new EnderPearlCooldownRule()));
        try {
            duel(xia, yan, "classic 1");
            // Two pearls, so a second main-hand throw is possible.
            server.runOnMain(() -> xia.setItemInHand(new ItemStack(Material.ENDER_PEARL, 2)));
            assertNotEquals(Event.Result.DENY, rightClickAir(xia, EquipmentSlot.HAND));
            // An off-hand click right after the throw is not held back.
            assertNotEquals(Event.Result.DENY, rightClickAir(xia, EquipmentSlot.OFF_HAND));
            // The next main-hand throw is denied while the cooldown runs.
            assertEquals(Event.Result.DENY, rightClickAir(xia, EquipmentSlot.HAND));
            kill(yan, xia);
            untilLobby(xia, yan);
        } finally {
            // Removes the rule so later duels on classic are not affected.
            server.runOnMain(() -> classic.getRules().removeIf(rule -> rule instanceof EnderPearlCooldownRule));
        }
    }
}
