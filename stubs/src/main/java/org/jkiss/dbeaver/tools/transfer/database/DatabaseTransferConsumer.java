/*
 * Stand-in for the host platform's database consumer. Its settings hold the mappings the wizard
 * edits; writing rows into the target is the host's transfer run, which the stand-in leaves out.
 * A consumer made for a table maps its source to that table.
 */
package org.jkiss.dbeaver.tools.transfer.database;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.IDataTransferSettings;

public class DatabaseTransferConsumer implements IDataTransferConsumer {

    private DBSDataManipulator targetObject;

    public DatabaseTransferConsumer() {
    }

    public DatabaseTransferConsumer(DBSDataManipulator targetObject) {
        this.targetObject = targetObject;
    }

    public DBSDataManipulator getTargetObject() {
        return targetObject;
    }

    @Override
    public IDataTransferSettings createSettings() {
        return new DatabaseConsumerSettings();
    }

    @Override
    public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBException {
        throw new DBException("The stand-in host runs no transfer into a database");
    }

    @Override
    public void fetchRow(DBCSession session, DBCResultSet resultSet) {
    }

    @Override
    public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
    }

    @Override
    public void close() {
    }
}
