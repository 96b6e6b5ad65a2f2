/*
 * Stand-in for the host platform's data container: an object whose rows can be read.
 */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;

public interface DBSDataContainer extends DBSObject {

    /** Hands the rows to the consumer, at most maxRows of them when maxRows is above 0, until the monitor is cancelled. */
    void readData(DBRProgressMonitor monitor, IDataTransferConsumer consumer, long maxRows) throws DBException;
}
