/*
 * Stand-in for the host platform's data transfer producer: hands the rows of its object to a
 * consumer.
 */
package org.jkiss.dbeaver.tools.transfer;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface IDataTransferProducer extends IDataTransferNode {

    DBSObject getDatabaseObject();

    /** Transfers at most maxRows rows (all when maxRows is 0 or less); the task may be null. */
    void transferData(
        DBRProgressMonitor monitor,
        IDataTransferConsumer consumer,
        IDataTransferProcessor processor,
        IDataTransferSettings settings,
        Object task,
        long maxRows
    ) throws DBException;

    default void transferData(
        DBRProgressMonitor monitor,
        IDataTransferConsumer consumer,
        IDataTransferProcessor processor,
        IDataTransferSettings settings,
        Object task
    ) throws DBException {
        transferData(monitor, consumer, processor, settings, task, 0);
    }
}
