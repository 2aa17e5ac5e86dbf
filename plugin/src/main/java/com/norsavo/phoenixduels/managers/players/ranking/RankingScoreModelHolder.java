package com.norsavo.phoenixduels.managers.players.ranking;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.holder.DatabaseModelHolder;

import java.util.UUID;

import lombok.Getter;

/**
 * One player's rating in one mode, with a dirty flag for persistence. A database id of -1 means
 * the row was not inserted yet.
 */
@Getter
public class RankingScoreModelHolder implements DatabaseModelHolder<RankingScoreDatabaseModel> {

    private final Object databaseLock = new Object();
    private int databaseId;
    private final UUID uniqueId;
    private final String arenaModeId;
    private volatile int score;
    private volatile boolean dirty;

    public RankingScoreModelHolder(int databaseId, UUID uniqueId, String arenaModeId, int score) {
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
        this.arenaModeId = arenaModeId;
        this.score = score;
    }

    public void setScore(int score) {
        this.score = score;
        this.markDirty();
    }

    @Override
    public int getDatabaseId() {
        synchronized (this.databaseLock) {
            return this.databaseId;
        }
    }

    /**
     * Marks the holder dirty, so a score changed while the insert was pending is written too.
     */
    @Override
    public void setDatabaseId(int newId) {
        synchronized (this.databaseLock) {
            this.databaseId = newId;
        }
        this.markDirty();
    }

    @Override
    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public void unmarkDirty() {
        this.dirty = false;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public RankingScoreDatabaseModel getDatabaseModel() {
        synchronized (this.databaseLock) {
            return new RankingScoreDatabaseModel(this.databaseLock, this.databaseId, this.uniqueId.toString(), this.arenaModeId, this.score);
        }
    }
}
