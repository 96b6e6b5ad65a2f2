/*
 * Stand-in for the host platform's data transfer consumer: only the members this project calls.
 */
package org.jkiss.dbeaver.tools.transfer;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface IDataTransferConsumer extends IDataTransferNode {

    void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBException;

    void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBException;

    void fetchEnd(DBCSession session, DBCResultSet resultSet) throws DBException;

    void close();
}
