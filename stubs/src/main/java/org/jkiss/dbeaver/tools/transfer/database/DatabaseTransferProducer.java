/*
 * Stand-in for the host platform's database producer: reads the rows of a table or query.
 */
package org.jkiss.dbeaver.tools.transfer.database;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.IDataTransferProcessor;
import org.jkiss.dbeaver.tools.transfer.IDataTransferProducer;
import org.jkiss.dbeaver.tools.transfer.IDataTransferSettings;

/**
 * Keeps only the id, class name and processors; the host's descriptor also reads the node's name,
 * description, icon and type.
 */
public class DatabaseTransferProducer implements IDataTransferProducer {

    private final DBSDataContainer dataContainer;

    public DatabaseTransferProducer(DBSDataContainer dataContainer) {
        this.dataContainer = dataContainer;
    }

    /** The filter is not applied: the stand-in reads every row. */
    public DatabaseTransferProducer(DBSDataContainer dataContainer, Object filter) {
        this(dataContainer);
    }

    @Override
    public DBSDataContainer getDatabaseObject() {
        return dataContainer;
    }

    @Override
    public void transferData(
        DBRProgressMonitor monitor,
        IDataTransferConsumer consumer,
        IDataTransferProcessor processor,
        IDataTransferSettings settings,
        Object task,
        long maxRows
    ) throws DBException {
        // Processor, settings and task are ignored in this stub; the host's producer opens a
        // session and applies its producer settings before reading.
        dataContainer.readData(monitor, consumer, maxRows);
    }
}
