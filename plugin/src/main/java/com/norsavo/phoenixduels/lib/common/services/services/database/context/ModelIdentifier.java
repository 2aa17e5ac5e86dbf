package com.norsavo.phoenixduels.lib.common.services.services.database.context;

/**
 * A stored model: a row id, and the monitor the repository holds while reading or writing the
 * model's fields.
 */
public interface ModelIdentifier {

    int getId();

    void setId(int id);

    Object getLock();
}
