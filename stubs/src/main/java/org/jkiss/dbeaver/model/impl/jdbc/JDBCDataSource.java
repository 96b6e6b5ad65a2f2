/*
 * Stand-in for the host platform's JDBC data source: the connection settings of one database,
 * opening a session on a new JDBC connection.
 */
package org.jkiss.dbeaver.model.impl.jdbc;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.sql.DriverManager;
import java.sql.SQLException;

public class JDBCDataSource {

    private final String url;
    private final String user;
    private final String password;

    public JDBCDataSource(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public JDBCSession openSession(DBRProgressMonitor monitor, String task) throws DBException {
        try {
            return new JDBCSession(DriverManager.getConnection(url, user, password));
        } catch (SQLException e) {
            throw new DBException("Cannot open session for " + task + ": " + e.getMessage(), e);
        }
    }
}
