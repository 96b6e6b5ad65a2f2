/*
 * Stand-in for the host platform's statement.
 */
package org.jkiss.dbeaver.model.exec;

public interface DBCStatement extends AutoCloseable {
    void setStatementSource(DBCExecutionSource source);

    /** Runs the statement; true when it produced a result set. */
    boolean executeStatement() throws DBCException;

    long getUpdateRowCount();

    @Override
    void close();
}
