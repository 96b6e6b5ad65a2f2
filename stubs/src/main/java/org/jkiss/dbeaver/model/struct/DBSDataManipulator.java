/*
 * Stand-in for the host platform's data manipulator: a data container that rows can be written into.
 */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;

import java.util.Map;

/**
 * Each write (insert, update and delete) has a default here that throws
 * DBCFeatureNotSupportedException naming the object, where the host platform's interface gives
 * these methods no body and each data manipulator implements them.
 */
public interface DBSDataManipulator extends DBSDataContainer {

    /** Rows added one by one, then run together. */
    interface ExecuteBatch extends AutoCloseable {
        void add(Object[] attributeValues) throws DBCException;

        DBCStatistics execute(DBCSession session, Map<String, Object> options) throws DBCException;

        @Override
        void close();
    }

    default ExecuteBatch insertData(DBCSession session, DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver,
                                    DBCExecutionSource source, Map<String, Object> options) throws DBCException {
        throw new DBCFeatureNotSupportedException("Inserting is not supported by " + getName());
    }

    default ExecuteBatch updateData(DBCSession session, DBSAttributeBase[] updateAttributes, DBSAttributeBase[] keyAttributes,
                                    DBDDataReceiver keysReceiver, DBCExecutionSource source) throws DBCException {
        throw new DBCFeatureNotSupportedException("Updating is not supported by " + getName());
    }

    default ExecuteBatch deleteData(DBCSession session, DBSAttributeBase[] keyAttributes, DBCExecutionSource source) throws DBCException {
        throw new DBCFeatureNotSupportedException("Deleting is not supported by " + getName());
    }

    default DBCStatistics truncateData(DBCSession session, DBCExecutionSource source) throws DBException {
        throw new DBCFeatureNotSupportedException("Truncating is not supported by " + getName());
    }
}
