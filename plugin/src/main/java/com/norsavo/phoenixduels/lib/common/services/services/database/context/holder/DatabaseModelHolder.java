package com.norsavo.phoenixduels.lib.common.services.services.database.context.holder;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;

/**
 * Live data that is saved as a model: it knows its row id, whether it changed since the last
 * save, and builds the model to write.
 */
public interface DatabaseModelHolder<T extends ModelIdentifier> {

    int getDatabaseId();

    void setDatabaseId(int databaseId);

    void markDirty();

    void unmarkDirty();

    boolean isDirty();

    T getDatabaseModel();
}
