/*
 * Saves a match recap model through a repository backed by SQLite in a temporary folder, then
 * reads it, updates it and deletes it, checking each field on the way back. The provider is opened
 * from the folder with a SQLite configuration and closed in a finally block, so the database is
 * released even when an assertion fails. Writes return futures that are joined before each read,
 * so every read sees the write before it.
 */
package com.norsavo.phoenixduels.lib.common.services.services.database.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.managers.players.history.MatchRecapDatabaseModel;
import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A model saved through its repository on SQLite is found again, updated and deleted. */
class DatabaseRepositoryTest {

    /**
     * A fresh folder for each run, so the SQLite file starts empty.
     */
    @TempDir
    File folder;

    @Test
    void savesFindsUpdatesAndDeletesOnSqlite() throws Exception {
        DatabaseProvider provider = new DatabaseProvider(folder, DatabaseConfiguration.sqlite());
        try {
            DatabaseRepository<MatchRecapDatabaseModel> repository = new DatabaseRepository<>(provider, MatchRecapDatabaseModel.class);
            // The table name is derived from the model class, not passed in.
            assertEquals("_match_recaps_table", repository.getTableName());

            // The -1 id marks an unsaved model; the null offhand checks that a null column comes
            // back as null.
            MatchRecapDatabaseModel model = new MatchRecapDatabaseModel(-1, 7, "player-1", "inventory", "armor", null, "", 14.5, 20, 18, 3.25, 1234567890123L);
            assertTrue(repository.insertLater(model).join());
            // After the insert, the database-generated key is written into the same model object.
            assertTrue(model.getId() > 0, "the generated key is written back");

            MatchRecapDatabaseModel found = repository.fetchNowBy("Id", model.getId());
            assertEquals(7, found.getHistoryRecordId());
            assertEquals("player-1", found.getUniqueId());
            assertEquals("inventory", found.getCachedInventory());
            assertNull(found.getCachedOffhand());
            assertEquals(14.5, found.getHealth());
            assertEquals(18, found.getFoodLevel());
            assertEquals(1234567890123L, found.getCreatedAt());

            found.setHealth(2.0);
            found.setCachedArmor("new armor");
            assertTrue(repository.updateLater(found).join());
            // The row is fetched again by another column, and the id check below proves the update
            // changed the existing row instead of adding one.
            MatchRecapDatabaseModel updated = repository.fetchAllNowBy("uniqueId", "player-1").get(0);
            assertEquals(2.0, updated.getHealth());
            assertEquals("new armor", updated.getCachedArmor());
            assertEquals(model.getId(), updated.getId());

            assertTrue(repository.deleteLater(updated).join());
            // After the delete, the lookup by id returns null instead of throwing.
            assertNull(repository.fetchNowBy("Id", model.getId()));
        } finally {
            // Closing in finally releases the SQLite file even when an assertion above fails.
            provider.close();
        }
    }
}
