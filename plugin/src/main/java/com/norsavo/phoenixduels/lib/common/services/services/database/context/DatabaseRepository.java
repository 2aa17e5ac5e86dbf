/*
 * Maps a model class onto one SQL table by reflection. The constructor scans @DatabaseField fields
 * from the class up through its superclasses into Column entries, picks the key, splits the insert
 * and update column lists, then creates or extends the table. Writes snapshot the model's values
 * on the caller's thread and hand SQL plus values to the provider's queue. Reads and deleteBy use
 * a pooled connection directly on the caller's thread, so they do not wait for writes still
 * queued.
 */
package com.norsavo.phoenixduels.lib.common.services.services.database.context;

import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * Stores one model class in its table: one column per @DatabaseField field, named with the
 * field's first letter upper-cased, and the @PrimaryKey field as the row key. The table is created
 * when missing, and columns added to the model later are added to the table.
 * <p>
 * "...Later" methods queue the write on the provider's database thread and read the model's
 * fields right away, under the model's lock; "...Now" methods block. Column names given by
 * callers match case-insensitively. Failures of blocking calls are thrown as
 * IllegalStateException.
 */
public class DatabaseRepository<T extends ModelIdentifier> {

    private final DatabaseProvider provider;
    private final Constructor<T> constructor;
    @Getter private final String tableName;
    private final List<Column> columns = new ArrayList<>();
    private final Column key;
    /** The columns an insert writes: all but a generated key. */
    private final List<Column> inserted;
    /** The columns an update sets: all but the key. */
    private final List<Column> updated;

    /**
     * One stored field: its reflective handle, its column name, its annotation and whether it is
     * the key.
     */
    private static final class Column {
        final Field field;
        final String name;
        final DatabaseField spec;
        final boolean key;

        Column(Field field, DatabaseField spec) {
            this.field = field;
            // uniqueId becomes UniqueId; a one-letter field x becomes X.
            this.name = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
            this.spec = spec;
            this.key = field.isAnnotationPresent(PrimaryKey.class);
            // Lets get and set reach the model's private fields.
            field.setAccessible(true);
        }

        boolean generated() {
            // autoIncrement counts only on the key; on any other field it changes nothing.
            return this.key && this.spec.autoIncrement();
        }
    }

    /**
     * Needs a working connection: the table is created or altered before the constructor returns,
     * and a failure there is thrown as SQLException.
     */
    public DatabaseRepository(DatabaseProvider provider, Class<T> type) throws ReflectiveOperationException, SQLException {
        DatabaseTable table = type.getAnnotation(DatabaseTable.class);
        if (table == null) throw new IllegalArgumentException(type.getName() + " has no @DatabaseTable");
        this.provider = provider;
        // With name %prefix%users and prefix pd_, the table is pd_users.
        this.tableName = table.name().replace("%prefix%", provider.getTablePrefix());
        // The model needs a no-argument constructor, which read() uses for each row; without one
        // this throws NoSuchMethodException.
        this.constructor = type.getDeclaredConstructor();
        this.constructor.setAccessible(true);
        // Subclass fields come first, then each superclass's, stopping at Object; static fields
        // are skipped even when annotated.
        for (Class<?> current = type; current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                DatabaseField spec = field.getAnnotation(DatabaseField.class);
                if (spec != null && !Modifier.isStatic(field.getModifiers())) this.columns.add(new Column(field, spec));
            }
        }
        // The first @PrimaryKey field in that scan order is the key; a model without one is
        // refused.
        this.key = this.columns.stream().filter(column -> column.key).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(type.getName() + " has no @PrimaryKey field"));
        this.inserted = this.columns.stream().filter(column -> !column.generated()).collect(Collectors.toList());
        this.updated = this.columns.stream().filter(column -> !column.key).collect(Collectors.toList());
        this.createTable();
    }

    private String q(String identifier) {
        return this.provider.quote(identifier);
    }

    private String definition(Column column) {
        if (column.generated()) return q(column.name) + " " + this.provider.generatedKeyColumn();
        // An Integer field kills gives `Kills` INTEGER; a String key uniqueId of size 36 gives
        // `UniqueId` VARCHAR(36) PRIMARY KEY.
        return q(column.name) + " " + this.provider.columnType(column.field.getType(), column.spec.size()) + (column.key ? " PRIMARY KEY" : "");
    }

    private void createTable() throws SQLException {
        try (Connection connection = this.provider.getDataSource().getConnection();
             Statement statement = connection.createStatement()) {
            // An existing table is left as it is here; the steps below only add what is missing.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + q(this.tableName) + " ("
                    + this.columns.stream().map(this::definition).collect(Collectors.joining(", ")) + ")");
            Set<String> present = new HashSet<>();
            // WHERE 1 = 0 returns no rows but still carries the table's column list in its
            // metadata.
            try (ResultSet result = statement.executeQuery("SELECT * FROM " + q(this.tableName) + " WHERE 1 = 0")) {
                ResultSetMetaData meta = result.getMetaData();
                // Names are lower-cased on both sides because the database may report them in a
                // different case than they were created with.
                for (int i = 1; i <= meta.getColumnCount(); i++) present.add(meta.getColumnName(i).toLowerCase(Locale.ROOT));
            }
            for (Column column : this.columns) {
                // Only missing columns are added; columns dropped from the model, and columns
                // whose type changed, stay as they are.
                if (!present.contains(column.name.toLowerCase(Locale.ROOT)))
                    statement.executeUpdate("ALTER TABLE " + q(this.tableName) + " ADD COLUMN " + definition(column));
            }
        }
    }

    /** The stored column a caller's name stands for; unknown names are refused. */
    private Column column(String name) {
        // Matching is case-insensitive, so kills and Kills both find Kills; only the model's own
        // name, not the caller's text, goes into the SQL.
        for (Column column : this.columns)
            if (column.name.equalsIgnoreCase(name)) return column;
        throw new IllegalArgumentException("No column " + name + " in " + this.tableName);
    }

    private static Object lockOf(ModelIdentifier model) {
        // A model with a null lock is locked on itself.
        return model.getLock() != null ? model.getLock() : model;
    }

    /** The values of the given columns, then the key's, read under the model's lock. */
    private Object[] snapshot(T model, List<Column> columns, boolean withKey) {
        synchronized (lockOf(model)) {
            Object[] values = new Object[columns.size() + (withKey ? 1 : 0)];
            try {
                // Values are filled in list order, which is the order of the ? markers the SQL
                // builders emit.
                for (int i = 0; i < columns.size(); i++) values[i] = columns.get(i).field.get(model);
                // The key goes last because the UPDATE and DELETE statements put its ? after the
                // others; update columns Kills and Deaths give kills, deaths, id.
                if (withKey) values[columns.size()] = this.key.field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return values;
        }
    }

    private static void bind(PreparedStatement statement, Object... values) throws SQLException {
        // JDBC parameter indices start at 1, hence i + 1.
        for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
    }

    private T read(ResultSet result) throws SQLException {
        try {
            T model = this.constructor.newInstance();
            for (Column column : this.columns) {
                Class<?> type = column.field.getType();
                Object value;
                // Each value is read by column name with the getter for the field's type; every
                // other type is read as a string.
                if (type == int.class || type == Integer.class) value = result.getInt(column.name);
                else if (type == long.class || type == Long.class) value = result.getLong(column.name);
                else if (type == double.class || type == Double.class) value = result.getDouble(column.name);
                else if (type == float.class || type == Float.class) value = result.getFloat(column.name);
                else if (type == boolean.class || type == Boolean.class) value = result.getBoolean(column.name);
                else value = result.getString(column.name);
                // The number and boolean getters return 0 or false for SQL NULL; wrapper fields
                // get null instead, while primitive fields keep the 0 or false.
                if (!type.isPrimitive() && result.wasNull()) value = null;
                column.field.set(model, value);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build a " + this.constructor.getDeclaringClass().getName(), e);
        }
    }

    private String names(List<Column> columns, String suffix, String separator) {
        return columns.stream().map(column -> q(column.name) + suffix).collect(Collectors.joining(separator));
    }

    private String updateSql() {
        // With update columns Kills and Deaths and key Id this is UPDATE `t` SET `Kills` = ?,
        // `Deaths` = ? WHERE `Id` = ?.
        return "UPDATE " + q(this.tableName) + " SET " + names(this.updated, " = ?", ", ") + " WHERE " + q(this.key.name) + " = ?";
    }

    /** Inserts the model; a generated key is written back with setId before the future completes. */
    public CompletableFuture<Boolean> insertLater(T model) {
        // Values are taken now, so changes made to the model after this call are not part of the
        // write.
        Object[] values = snapshot(model, this.inserted, false);
        String sql = "INSERT INTO " + q(this.tableName) + " (" + names(this.inserted, "", ", ") + ") VALUES ("
                + this.inserted.stream().map(column -> "?").collect(Collectors.joining(", ")) + ")";
        return this.provider.later(() -> {
            try (Connection connection = this.provider.getDataSource().getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                bind(statement, values);
                // False when no row was inserted; the future then completes normally with false.
                boolean done = statement.executeUpdate() > 0;
                if (this.key.generated()) {
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        if (keys.next()) {
                            // Some drivers, such as PostgreSQL's, return the whole inserted row as
                            // generated keys, so with more than one column the key is read by
                            // name; otherwise the first column holds it.
                            int id = keys.getMetaData().getColumnCount() > 1 ? keys.getInt(this.key.name) : keys.getInt(1);
                            // Taken because other threads may read the model's id while this runs
                            // on the database thread.
                            synchronized (lockOf(model)) {
                                model.setId(id);
                            }
                        }
                    }
                }
                return done;
            }
        });
    }

    /** Completes with whether a row had the model's key. */
    public CompletableFuture<Boolean> updateLater(T model) {
        // withKey adds the key value as the last parameter, matching the WHERE clause of
        // updateSql.
        Object[] values = snapshot(model, this.updated, true);
        String sql = updateSql();
        return this.provider.later(() -> {
            try (Connection connection = this.provider.getDataSource().getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, values);
                return statement.executeUpdate() > 0;
            }
        });
    }

    /** Updates every model in one transaction: all are written or none. */
    public CompletableFuture<Void> updateAllLater(List<T> models) {
        // Every model is snapshotted on the caller's thread before anything is queued.
        List<Object[]> rows = models.stream().map(model -> snapshot(model, this.updated, true)).collect(Collectors.toList());
        String sql = updateSql();
        return this.provider.later(() -> {
            try (Connection connection = this.provider.getDataSource().getConnection()) {
                // Turning auto-commit off groups the whole batch into one transaction.
                connection.setAutoCommit(false);
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    for (Object[] row : rows) {
                        bind(statement, row);
                        statement.addBatch();
                    }
                    statement.executeBatch();
                    connection.commit();
                } catch (SQLException e) {
                    // Undoes the partial batch, then rethrows so the future fails.
                    connection.rollback();
                    throw e;
                } finally {
                    // Restored before the connection goes back to the pool, so later users get
                    // auto-commit again.
                    connection.setAutoCommit(true);
                }
            }
            return null;
        });
    }

    /** Completes with whether a row had the model's key. */
    public CompletableFuture<Boolean> deleteLater(T model) {
        // An empty column list plus the key leaves an array holding only the key value.
        Object id = snapshot(model, List.of(), true)[0];
        String sql = "DELETE FROM " + q(this.tableName) + " WHERE " + q(this.key.name) + " = ?";
        return this.provider.later(() -> {
            try (Connection connection = this.provider.getDataSource().getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, id);
                return statement.executeUpdate() > 0;
            }
        });
    }

    /** The first row whose column holds the value, or null. */
    public T fetchNowBy(String column, Object value) {
        // Runs right away on the calling thread, not on the database queue, so writes still queued
        // may not be visible yet.
        List<T> found = fetch(column, value, " LIMIT 1");
        return found.isEmpty() ? null : found.get(0);
    }

    public List<T> fetchAllNowBy(String column, Object value) {
        return fetch(column, value, "");
    }

    private List<T> fetch(String column, Object value, String limit) {
        // column() refuses unknown names with IllegalArgumentException before any connection is
        // taken.
        String sql = "SELECT * FROM " + q(this.tableName) + " WHERE " + q(column(column).name) + " = ?" + limit;
        try (Connection connection = this.provider.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, value);
            List<T> models = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) models.add(read(result));
            }
            return models;
        } catch (SQLException e) {
            throw new IllegalStateException("Could not read from " + this.tableName, e);
        }
    }

    /** Deletes every row whose column holds the value, before returning. */
    public void deleteBy(String column, Object value) {
        // Like the fetch methods, this runs at once on the calling thread and is not ordered after
        // queued writes.
        String sql = "DELETE FROM " + q(this.tableName) + " WHERE " + q(column(column).name) + " = ?";
        try (Connection connection = this.provider.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, value);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Could not delete from " + this.tableName, e);
        }
    }
}
