/*
 * Holds a package's data source, name and oid, and reads its source from the server when asked. A
 * single query passes the oid to the server's head and body definition functions. The two results
 * are then joined into one text.
 */
package com.renritor.db.edb.model;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Package of a schema, known by its oid; its definition is read from the server.
 */
public class EDBPackage {

    private final JDBCDataSource dataSource;
    private final String name;
    /**
     * Identifies the package to the server's definition functions.
     */
    private final long oid;

    public EDBPackage(JDBCDataSource dataSource, String name, long oid) {
        this.dataSource = dataSource;
        this.name = name;
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    /**
     * The package specification, then its body when it has one.
     */
    public String getExtendedDefinitionText(DBRProgressMonitor monitor) throws DBException {
        // try-with-resources closes both the statement and the session, even when the query fails.
        try (JDBCSession session = dataSource.openSession(monitor, "Read package definition");
             PreparedStatement dbStat = session.prepareStatement(
                 "SELECT pg_catalog.edb_get_packageheaddef(?), pg_catalog.edb_get_packagebodydef(?)")) {
            dbStat.setLong(1, oid);
            dbStat.setLong(2, oid);
            try (ResultSet dbResult = dbStat.executeQuery()) {
                // The query has no FROM clause, so it returns one row and the result of next is
                // not checked.
                dbResult.next();
                String head = dbResult.getString(1);
                String body = dbResult.getString(2);
                // When the package has no body, only the specification is returned. Otherwise a
                // blank line separates specification and body.
                return body == null ? head : head + "\n\n" + body;
            }
        } catch (SQLException e) {
            // Wraps the SQL error in a DBException that names the package.
            throw new DBException("Error reading definition of package " + name, e);
        }
    }
}
