/*
 * Stand-in for the host platform's stream result set: holds the row an importer hands to the consumer.
 */
package org.jkiss.dbeaver.tools.transfer.stream;

import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.local.LocalStatement;

public class StreamTransferResultSet implements DBCResultSet {

    private Object[] streamRow;

    public StreamTransferResultSet(DBCSession session, LocalStatement statement, StreamEntityMapping entityMapping) {
    }

    public void setStreamRow(Object[] streamRow) {
        this.streamRow = streamRow;
    }

    @Override
    public Object getAttributeValue(int index) {
        return streamRow[index];
    }
}
