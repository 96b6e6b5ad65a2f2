/*
 * On each execution, deletes every document that matches the filter built from the current key
 * values. With no key attributes the filter is empty and matches the whole collection.
 */
package com.renritor.db.mongodb.exec.sql;

import com.renritor.db.mongodb.exec.MGSession;
import com.renritor.db.mongodb.model.MGCollection;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * Deletes the documents that the key values select; with no key attributes, every document.
 */
public class MGDeleteStatement extends MGBaseStatement {

    private final DBSAttributeBase[] keyAttributes;
    private Object[] values;

    public MGDeleteStatement(MGSession session, MGCollection collection, DBSAttributeBase[] keyAttributes, Object[] values) {
        super(session, collection);
        this.keyAttributes = keyAttributes;
        this.values = values;
    }

    /**
     * Replaces the key values as a whole, so the next execution uses only the last row set here.
     */
    public void setRowValues(Object[] values) {
        this.values = values;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        // deleteMany removes every match, so a key that is not unique can delete several
        // documents; a key that matches nothing counts 0.
        updateRowCount = getMongoCollection().deleteMany(makeKeyFilter(keyAttributes, values, 0)).getDeletedCount();
        return false;
    }
}
