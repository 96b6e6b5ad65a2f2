/*
 * Stand-in settings for the database servers the parts reach (the cloud server's data source,
 * EDB Postgres Advanced Server): the local PostgreSQL that stubs/postgres.sh starts.
 * Each value is read from a system property, then the environment, then the default.
 */
package stubs.postgres;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class LocalPostgres {

    private LocalPostgres() {
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getProperty(name, System.getenv(name));
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static String url() {
        return "jdbc:postgresql://" + setting("PGHOST", "localhost") + ":" + setting("PGPORT", "5432") + "/"
            + setting("PGDATABASE", "renritor");
    }

    public static String user() {
        return setting("PGUSER", "renritor");
    }

    public static String password() {
        return setting("PGPASSWORD", "renritor");
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(url(), user(), password());
    }
}
