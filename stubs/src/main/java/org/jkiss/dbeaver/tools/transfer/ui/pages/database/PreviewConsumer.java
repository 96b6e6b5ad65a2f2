/*
 * Stand-in for the host platform's preview consumer: keeps the rows a producer hands it, in the
 * order of the table mapping's columns, at most maxRows of them when given.
 */
package org.jkiss.dbeaver.tools.transfer.ui.pages.database;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;

public class PreviewConsumer implements IDataTransferConsumer {

    private final DBRProgressMonitor monitor;
    private final DatabaseMappingContainer container;
    private final int maxRows;
    private final List<Object[]> rows = new ArrayList<>();

    public PreviewConsumer(DBRProgressMonitor monitor, DatabaseMappingContainer container) {
        this(monitor, container, 0);
    }

    public PreviewConsumer(DBRProgressMonitor monitor, DatabaseMappingContainer container, int maxRows) {
        this.monitor = monitor;
        this.container = container;
        this.maxRows = maxRows;
    }

    /** The producer's monitor: the transfer is not cut short, the rows past maxRows are not kept. */
    public DBRProgressMonitor getCtlMonitor() {
        return monitor;
    }

    @Override
    public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
    }

    @Override
    public void fetchRow(DBCSession session, DBCResultSet resultSet) {
        if (maxRows <= 0 || rows.size() < maxRows) {
            Object[] row = new Object[container.getAttributeMappings().size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = resultSet.getAttributeValue(i);
            }
            rows.add(row);
        }
    }

    @Override
    public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
    }

    @Override
    public void close() {
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
