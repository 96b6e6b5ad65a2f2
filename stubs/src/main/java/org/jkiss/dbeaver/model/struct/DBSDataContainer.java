/*
 * Stand-in for the host platform's data container: an object whose rows can be read.
 */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;

public interface DBSDataContainer extends DBSObject {

    /** Hands the rows to the consumer, at most maxRows of them when maxRows is above 0, until the monitor is cancelled. */
    void readData(DBRProgressMonitor monitor, IDataTransferConsumer consumer, long maxRows) throws DBException;

    default String[] getSupportedFeatures() {
        return new String[0];
    }

    /** Sends the rows firstRow .. firstRow + maxRows (all when maxRows is 0) that match the filter to the receiver. */
    default DBCStatistics readData(DBCExecutionSource source, DBCSession session, DBDDataReceiver dataReceiver, DBDDataFilter dataFilter,
                                   long firstRow, long maxRows, long flags, int fetchSize) throws DBCException {
        throw new DBCFeatureNotSupportedException("Reading into a data receiver is not supported by " + getName());
    }

    default long countData(DBCExecutionSource source, DBCSession session, DBDDataFilter dataFilter, long flags) throws DBCException {
        throw new DBCFeatureNotSupportedException("Counting is not supported by " + getName());
    }
}
