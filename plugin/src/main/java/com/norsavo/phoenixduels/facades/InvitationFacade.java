/*
 * Tracks pending challenge invitations, keyed by who was invited, which is a player UUID or a
 * party. Creating an invitation schedules an expiry timer and puts it first in that target's list.
 * Accept, decline and cancel each find the first invitation from a given inviter, run its
 * callback, stop its timer and remove it. The key is dropped once its list is empty. Expiry and
 * Invitation.cancel both remove the invitation through removeInvitation, which also stops the
 * timer.
 */
package com.norsavo.phoenixduels.facades;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

public class InvitationFacade {

    /**
     * Created lazily by getFactory on first use; every later call returns the same object.
     */
    private static InvitationFacade INSTANCE;

    public static InvitationFacade getFactory() {
        if (INSTANCE == null)
            INSTANCE = new InvitationFacade();
        return INSTANCE;
    }

    /**
     * Keys are Objects so UUIDs and PartyImpl instances share one map. Each key gets its own
     * ArrayList through createList.
     */
    private final ListMap<Object, Invitation> invitationsByInvited = new ListMap<Object, Invitation>() {
        @Override
        protected List<Invitation> createList() {
            return Lists.newArrayList();
        }
    };

    public Invitation invite(ChallengeMatchProfile inviter, UUID invitedUniqueId, Runnable onAccept, Runnable onDecline, Runnable onCancel, Runnable onExpire) {
        // The cast to Object makes this call the private overload rather than calling itself. The
        // party overload below does the same.
        return invite(inviter, (Object) invitedUniqueId, onAccept, onDecline, onCancel, onExpire);
    }

    public Invitation invite(ChallengeMatchProfile inviter, PartyImpl invited, Runnable onAccept, Runnable onDecline, Runnable onCancel, Runnable onExpire) {
        return invite(inviter, (Object) invited, onAccept, onDecline, onCancel, onExpire);
    }

    private Invitation invite(ChallengeMatchProfile inviter, Object invited, Runnable onAccept, Runnable onDecline, Runnable onCancel, Runnable onExpire) {
        Invitation invitation = new Invitation(inviter, invited, onAccept, onDecline, onCancel, onExpire);
        // The timer starts before the invitation is stored, so each stored invitation already has
        // a pending expiry.
        invitation.setExpirationTask();
        // Inserting at index 0 keeps each list newest-first. Every lookup that stops at the first
        // match therefore finds the most recent invitation from that inviter.
        this.invitationsByInvited.add(invited, 0, invitation);
        return invitation;
    }

    public void acceptInvitation(ChallengeMatchProfile inviter, Object invited) {
        List<Invitation> invitations = invitationsByInvited.get(invited);
        List<Invitation> invitationsToRemove = new ArrayList<>();

        // A target with no stored list, or an empty one, is a silent no-op, so no callback runs.
        if (invitations == null || invitations.isEmpty())
            return;

        for (Invitation invitation : invitations) {
            if (!invitation.inviter.equals(inviter))
                continue;

            if (invitation.onAccept != null) {
                invitation.onAccept.run();
            }

            invitation.cancelExpirationTask();
            invitationsToRemove.add(invitation);
            // Stops after the first match. Older duplicate invitations from the same inviter stay
            // stored, each with its own timer still running.
            break;
        }
        // Removal happens after the loop instead of inside it, so the list is not changed while
        // being iterated. Dropping the empty list keeps the map from holding keys with nothing
        // pending.
        invitations.removeAll(invitationsToRemove);
        if (invitations.isEmpty())
            invitationsByInvited.remove(invited);
    }

    /**
     * Same steps as acceptInvitation, but it runs the onDecline callback.
     */
    public void declineInvitation(ChallengeMatchProfile inviter, Object invited) {
        List<Invitation> invitations = invitationsByInvited.get(invited);
        List<Invitation> invitationsToRemove = new ArrayList<>();

        if (invitations == null || invitations.isEmpty())
            return;

        for (Invitation invitation : invitations) {
            if (!invitation.inviter.equals(inviter))
                continue;

            if (invitation.onDecline != null) {
                invitation.onDecline.run();
            }

            invitation.cancelExpirationTask();
            invitationsToRemove.add(invitation);
            break;
        }
        invitations.removeAll(invitationsToRemove);
        if (invitations.isEmpty())
            invitationsByInvited.remove(invited);
    }

    /**
     * Same steps as acceptInvitation, but it runs onCancel. Invitation.cancel, by contrast, runs
     * no callback at all.
     */
    public void cancelInvitation(ChallengeMatchProfile inviter, Object invited) {
        List<Invitation> invitations = invitationsByInvited.get(invited);
        List<Invitation> invitationsToRemove = new ArrayList<>();

        if (invitations == null || invitations.isEmpty())
            return;

        for (Invitation invitation : invitations) {
            if (!invitation.inviter.equals(inviter))
                continue;

            if (invitation.onCancel != null) {
                invitation.onCancel.run();
            }

            invitation.cancelExpirationTask();
            invitationsToRemove.add(invitation);
            break;
        }
        invitations.removeAll(invitationsToRemove);
        if (invitations.isEmpty())
            invitationsByInvited.remove(invited);
    }

    /**
     * Walks the target's list newest-first and returns the first invitation whose inviter
     * satisfies the predicate, or null if there is none.
     */
    public Invitation getInvitationOrNull(Object invited, Function<ChallengeMatchProfile, Boolean> implementation) {
        List<Invitation> invitations = this.invitationsByInvited.get(invited);

        if (invitations != null) {
            for (Invitation invitation : invitations) {
                if (implementation.apply(invitation.getInviter())) {
                    return invitation;
                }
            }
        }
        return null;
    }

    /**
     * Returns one UUID per invitation. A leader who sent several invitations to the same target
     * appears that many times.
     */
    public List<UUID> getInviterLeaders(Object invited) {
        List<Invitation> invitations = invitationsByInvited.get(invited);
        List<UUID> leaders = new ArrayList<>();

        if (invitations == null) {
            return leaders;
        }

        // Iterate a snapshot of the live list and skip invitations without an inviter or leader.
        List<Invitation> snapshot = new ArrayList<>(invitations);
        for (Invitation invitation : snapshot) {
            if (invitation.getInviter() == null) {
                continue;
            }

            UUID leaderUniqueId = invitation.getInviter().getLeaderUniqueId();
            if (leaderUniqueId == null) {
                continue;
            }

            leaders.add(leaderUniqueId);
        }
        return leaders;
    }

    public Invitation getInvitationOrNull(UUID inviter, UUID invited) {
        // Matches any invitation whose inviting profile counts the given UUID as a member, not
        // only its leader.
        return getInvitationOrNull(invited, other -> other.isMember(inviter));
    }

    public Invitation getInvitationOrNull(ChallengeMatchProfile inviter, Object invited) {
        return getInvitationOrNull(invited, other -> other.equals(inviter));
    }

    public boolean isInvited(ChallengeMatchProfile inviter, Object invited) {
        return getInvitationOrNull(inviter, invited) != null;
    }

    public boolean isInvited(UUID inviter, UUID invited) {
        return getInvitationOrNull(inviter, invited) != null;
    }

    /**
     * Shared by Invitation.cancel and the expiry timer; stopping the timer first keeps an expiry
     * from firing after removal.
     */
    private void removeInvitation(Invitation invitation) {
        invitation.cancelExpirationTask();
        List<Invitation> invitations = invitationsByInvited.get(invitation.invited);
        if (invitations != null) {
            invitations.remove(invitation);
            if (invitations.isEmpty()) {
                invitationsByInvited.remove(invitation.invited, invitation);
            }
        }
    }

    @AllArgsConstructor
    @Setter
    @Getter
    public class Invitation implements com.norsavo.phoenixduels.api.Invitation {

        private ChallengeMatchProfile inviter;
        private Object invited;
        private Runnable onDecline, onAccept, onCancel, onExpired;
        private Task expirationTask;

        public Invitation(ChallengeMatchProfile inviter, Object invited, Runnable onAccept, Runnable onDecline, Runnable onCancel, Runnable onExpired) {
            this.inviter = inviter;
            this.invited = invited;
            this.onAccept = onAccept;
            this.onDecline = onDecline;
            this.onCancel = onCancel;
            this.onExpired = onExpired;
        }

        @Override
        public void cancel() {
            // Runs no callback, unlike the facade's cancelInvitation.
            this.cancelExpirationTask();
            removeInvitation(this);
        }

        public void setExpirationTask() {
            this.cancelExpirationTask();
            // The configured invitation expiration time is multiplied by 20 to get the scheduler
            // delay. For example, a value of 30 gives a delay of 600.
            long expirationTime = Duels.getConfiguration().getInvitationExpirationTime() * 20L;

            // When the timer fires, onExpired runs before the invitation is removed, so the
            // callback still sees the invitation as pending.
            expirationTask = Duels.getScheduler().runSync(() -> {
                if (onExpired != null) onExpired.run();
                removeInvitation(this);
            }, expirationTime);
        }

        public void cancelExpirationTask() {
            // Clearing the field makes repeated calls harmless. It also lets setExpirationTask
            // cancel any earlier timer before starting a new one.
            if (expirationTask != null) {
                expirationTask.cancel();
                expirationTask = null;
            }
        }

    }

}
