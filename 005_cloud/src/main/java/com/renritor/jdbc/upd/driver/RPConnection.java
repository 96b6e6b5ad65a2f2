/*
 * Adapts a connection opened through a UPDProtocol to java.sql.Connection without supporting any
 * SQL work. The constructor asks the protocol to open a remote connection from three property
 * maps. The getters expose the driver, the protocol and the resulting UPDConnection. close()
 * releases the remote connection by its id and then closes the protocol. Every other Connection
 * method throws, so callers reach the remote side through getProtocol and getUpdConnection rather
 * than through JDBC statements.
 */
package com.renritor.jdbc.upd.driver;

import com.renritor.jdbc.upd.protocol.UPDConnection;
import com.renritor.jdbc.upd.protocol.UPDProtocol;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;

/**
 * Remote proxy connection: a connection opened on the server through the UPD protocol
 */
public class RPConnection implements Connection {

    private final Driver driver;
    private final UPDProtocol protocol;
    /**
     * Handle returned by the protocol when the remote connection was opened; close() passes its id
     * back to the protocol to release it.
     */
    private final UPDConnection updConnection;
    /**
     * Set by close() and never reset, so the protocol calls in close() are attempted at most once
     * per instance.
     */
    private boolean closed;

    /**
     * The remote connection is opened eagerly, so a failure surfaces as the SQLException from
     * openConnection and no instance is created; the driver is only stored for getDriver.
     */
    public RPConnection(
        Driver driver,
        UPDProtocol protocol,
        Map<String, Object> endpointProperties,
        Map<String, String> serverProperties,
        Map<String, String> driverProperties) throws SQLException
    {
        this.driver = driver;
        this.protocol = protocol;
        this.updConnection = protocol.openConnection(endpointProperties, serverProperties, driverProperties);
    }

    public Driver getDriver() {
        return driver;
    }

    public UPDProtocol getProtocol() {
        return protocol;
    }

    public UPDConnection getUpdConnection() {
        return updConnection;
    }

    /**
     * The flag is set before the protocol is contacted, so a second call returns at once even if
     * the first one threw. The finally block closes the protocol even when releasing the remote
     * connection fails. Because the protocol itself is closed, two instances sharing one protocol
     * would lose it on the first close().
     */
    @Override
    public void close() throws SQLException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            protocol.closeConnection(updConnection.getId());
        } finally {
            protocol.close();
        }
    }

    /**
     * Builds a new exception on each call, so its stack trace includes the Connection method that
     * was invoked; each caller throws what this returns.
     */
    private SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException("Not supported by the remote proxy connection");
    }

    /**
     * Each statement factory throws, so no SQL can be executed through this object; the overloads
     * further down behave the same way.
     */
    @Override
    public java.sql.Statement createStatement() throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.CallableStatement prepareCall(String sql) throws SQLException {
        throw unsupported();
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        throw unsupported();
    }

    /**
     * Transaction control is not offered: setAutoCommit, commit and rollback all throw, so no
     * transaction state is kept on this side.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        throw unsupported();
    }

    @Override
    public void commit() throws SQLException {
        throw unsupported();
    }

    @Override
    public void rollback() throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean isClosed() throws SQLException {
        throw unsupported();
    }

    /**
     * Metadata, read-only mode, catalog, isolation and warnings are not tracked locally, so each
     * of their getters and setters throws instead of returning a default.
     */
    @Override
    public java.sql.DatabaseMetaData getMetaData() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        throw unsupported();
    }

    @Override
    public String getCatalog() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        throw unsupported();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.SQLWarning getWarnings() throws SQLException {
        throw unsupported();
    }

    @Override
    public void clearWarnings() throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw unsupported();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        throw unsupported();
    }

    @Override
    public int getHoldability() throws SQLException {
        throw unsupported();
    }

    /**
     * Savepoint creation, rollback to a savepoint and release all throw, matching the missing
     * transaction support above.
     */
    @Override
    public java.sql.Savepoint setSavepoint() throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.Savepoint setSavepoint(String name) throws SQLException {
        throw unsupported();
    }

    @Override
    public void rollback(java.sql.Savepoint savepoint) throws SQLException {
        throw unsupported();
    }

    @Override
    public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw unsupported();
    }

    /**
     * Large-object, XML, array and struct factories throw because no local value types are created
     * for the remote side.
     */
    @Override
    public java.sql.Clob createClob() throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.Blob createBlob() throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.NClob createNClob() throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw unsupported();
    }

    /**
     * A caller that checks the connection with isValid receives this exception rather than a
     * boolean result.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        throw unsupported();
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        throw unsupported();
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw unsupported();
    }

    @Override
    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        throw unsupported();
    }

    @Override
    public String getSchema() throws SQLException {
        throw unsupported();
    }

    /**
     * abort throws and changes nothing, so the remote connection is released only through close().
     */
    @Override
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        throw unsupported();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw unsupported();
    }

    /**
     * Callers probing for wrapped interfaces get an exception here rather than false or a cast
     * instance.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw unsupported();
    }

    /**
     * The interface declares only SQLClientInfoException for the setClientInfo methods, so
     * unsupported() cannot be thrown here; the empty map lists no individual failed properties.
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException("Not supported by the remote proxy connection", Map.of());
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException("Not supported by the remote proxy connection", Map.of());
    }
}
