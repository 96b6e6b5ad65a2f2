/*
 * Stand-in for the host platform's JDBC session: one connection, closed with the session.
 */
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class JDBCSession implements AutoCloseable {

    private final Connection connection;

    public JDBCSession(Connection connection) {
        this.connection = connection;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }
}
