/*
 * Turns a database configuration into a Hikari pool and answers the dialect questions a repository
 * asks while building SQL: identifier quoting, column types and the generated-key definition. The
 * dialect is fixed once in the constructor from the type string, and every later choice switches
 * on it. Queued work goes through later() onto a single daemon thread, and close() lets that queue
 * drain before the pool shuts.
 */
package com.norsavo.phoenixduels.lib.common.services.services.database;

import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import lombok.Getter;

/**
 * A connection pool for one configured database (SQLITE, MYSQL/MARIADB or POSTGRESQL), the table
 * prefix, the SQL that differs between them, and one thread on which queued writes run in the
 * order they were queued.
 */
public class DatabaseProvider {

    /**
     * MARIADB maps to MYSQL and POSTGRES to POSTGRESQL, so each family shares one set of SQL
     * choices.
     */
    private enum Dialect { SQLITE, MYSQL, POSTGRESQL }

    private final Dialect dialect;
    private final HikariDataSource dataSource;
    @Getter private final String tablePrefix;
    /**
     * A single thread makes queued tasks run one after another in queue order; being a daemon, it
     * does not hold the JVM open.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PhoenixDuels Database");
        thread.setDaemon(true);
        return thread;
    });

    public DatabaseProvider(File dataFolder, DatabaseConfiguration configuration) {
        HikariConfig hikari = new HikariConfig();
        // Upper-cased with a fixed locale so "mysql" or "Postgres" matches, whatever the server's
        // default locale.
        String type = configuration.getType().toUpperCase(Locale.ROOT);
        // Built for every type but used only by the server dialects; address localhost, port 3306
        // and name duels give localhost:3306/duels.
        String server = configuration.getAddress() + ":" + configuration.getPort() + "/" + configuration.getName();
        switch (type) {
            case "SQLITE":
                this.dialect = Dialect.SQLITE;
                // Creates the data folder if it is missing, since SQLite creates the database file
                // but not its parent folders.
                dataFolder.mkdirs();
                hikari.setDriverClassName("org.sqlite.JDBC");
                // Name duels becomes the file duels.db inside the data folder, given as an
                // absolute path.
                hikari.setJdbcUrl("jdbc:sqlite:" + new File(dataFolder, configuration.getName() + ".db").getAbsolutePath());
                // One writer at a time: the others wait instead of failing with SQLITE_BUSY.
                hikari.addDataSourceProperty("busy_timeout", String.valueOf(configuration.getConnectionTimeout()));
                break;
            case "MYSQL":
            case "MARIADB":
                this.dialect = Dialect.MYSQL;
                hikari.setDriverClassName("org.mariadb.jdbc.Driver");
                hikari.setJdbcUrl("jdbc:mariadb://" + server);
                break;
            case "POSTGRESQL":
            case "POSTGRES":
                this.dialect = Dialect.POSTGRESQL;
                hikari.setDriverClassName("org.postgresql.Driver");
                hikari.setJdbcUrl("jdbc:postgresql://" + server);
                break;
            default:
                throw new IllegalArgumentException("Unknown database type " + configuration.getType());
        }
        // SQLite has no login, so credentials are set only for the server dialects.
        if (this.dialect != Dialect.SQLITE) {
            hikari.setUsername(configuration.getUsername());
            hikari.setPassword(configuration.getPassword());
        }
        // The pool name repeats the upper-cased type as written, for example PhoenixDuels-MARIADB,
        // not the dialect.
        hikari.setPoolName("PhoenixDuels-" + type);
        hikari.setMaximumPoolSize(configuration.getMaximumPoolSize());
        hikari.setMinimumIdle(configuration.getMinimumIdle());
        hikari.setIdleTimeout(configuration.getIdleTimeout());
        hikari.setMaxLifetime(configuration.getMaxLifetime());
        hikari.setConnectionTimeout(configuration.getConnectionTimeout());
        this.tablePrefix = configuration.getTablePrefix();
        this.dataSource = new HikariDataSource(hikari);
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    /** Backticks, except on PostgreSQL, which quotes identifiers with double quotes. */
    public String quote(String identifier) {
        // quote("duels_users") gives `duels_users` on SQLite and MySQL and "duels_users" on
        // PostgreSQL.
        return this.dialect == Dialect.POSTGRESQL ? '"' + identifier + '"' : '`' + identifier + '`';
    }

    /** The column type for a stored Java type; text of size Integer.MAX_VALUE is uncapped. */
    public String columnType(Class<?> type, int size) {
        if (type == int.class || type == Integer.class) return "INTEGER";
        if (type == long.class || type == Long.class) return "BIGINT";
        if (type == double.class || type == Double.class) return this.dialect == Dialect.POSTGRESQL ? "DOUBLE PRECISION" : "DOUBLE";
        if (type == float.class || type == Float.class) return "REAL";
        if (type == boolean.class || type == Boolean.class) return "BOOLEAN";
        if (type == String.class) {
            // A size of 32 gives VARCHAR(32); only Integer.MAX_VALUE switches to the uncapped
            // type.
            if (size != Integer.MAX_VALUE) return "VARCHAR(" + size + ")";
            return this.dialect == Dialect.MYSQL ? "LONGTEXT" : "TEXT";
        }
        throw new IllegalArgumentException("Cannot store " + type.getName());
    }

    /** An integer key the database generates on insert. */
    public String generatedKeyColumn() {
        // Each result already includes PRIMARY KEY, so the caller must not append it again.
        switch (this.dialect) {
            case SQLITE: return "INTEGER PRIMARY KEY AUTOINCREMENT";
            case MYSQL: return "INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY";
            default: return "SERIAL PRIMARY KEY";
        }
    }

    /**
     * Runs the task on the database thread. A failure, or a call after close(), completes the
     * future exceptionally.
     */
    public <T> CompletableFuture<T> later(Callable<T> task) {
        try {
            return CompletableFuture.supplyAsync(() -> {
                try {
                    return task.call();
                } catch (Exception e) {
                    // Checked exceptions are wrapped so the future fails with the task's own
                    // exception as its cause.
                    throw new CompletionException(e);
                }
            }, this.writer);
        } catch (RejectedExecutionException e) {
            // supplyAsync throws this when close() has shut the executor down; it becomes a failed
            // future instead of a thrown exception.
            return CompletableFuture.failedFuture(e);
        }
    }

    /** Runs the queued writes, then closes every connection. */
    public void close() {
        // Refuses new tasks while those already queued keep running.
        this.writer.shutdown();
        try {
            // Waits at most 30 seconds; if the queue has not drained by then, the pool is closed
            // anyway.
            this.writer.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees it.
            Thread.currentThread().interrupt();
        } finally {
            this.dataSource.close();
        }
    }
}
