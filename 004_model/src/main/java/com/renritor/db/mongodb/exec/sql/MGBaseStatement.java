/*
 * Runs statements against one Mongo collection through a session. It holds the session and the
 * collection, and it looks up the driver collection again on each call. Subclasses store the
 * number of changed documents in updateRowCount during executeStatement. makeKeyFilter turns a
 * row's key values into the find filter that the delete and update statements send.
 */
package com.renritor.db.mongodb.exec.sql;

import com.renritor.db.mongodb.data.MGDocument;
import com.renritor.db.mongodb.exec.MGSession;
import com.renritor.db.mongodb.model.MGCollection;
import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * Statement on one collection. Row values are given per attribute; a document value stands for the
 * whole document.
 */
public abstract class MGBaseStatement implements DBCStatement {

    protected final MGSession session;
    protected final MGCollection collection;
    /**
     * Each subclass sets this in executeStatement, and getUpdateRowCount reads it back; it stays 0
     * for a select.
     */
    protected long updateRowCount;
    private DBCExecutionSource source;

    protected MGBaseStatement(MGSession session, MGCollection collection) {
        this.session = session;
        this.collection = collection;
    }

    @Override
    public void setStatementSource(DBCExecutionSource source) {
        this.source = source;
    }

    @Override
    public long getUpdateRowCount() {
        return updateRowCount;
    }

    @Override
    public void close() {
    }

    protected MongoCollection<Document> getMongoCollection() throws DBCException {
        return collection.getMongoCollection(session);
    }

    /**
     * The filter on the key attributes whose values start at offset; a document key matches by its _id.
     */
    protected Document makeKeyFilter(DBSAttributeBase[] keyAttributes, Object[] values, int offset) {
        Document filter = new Document();
        for (int i = 0; i < keyAttributes.length; i++) {
            // The key values are values[offset] up to values[offset + keyAttributes.length - 1];
            // for an update, offset skips the update values in front.
            Object value = values[offset + i];
            if (value instanceof MGDocument document) {
                // A whole-document key reduces to its _id, and a later document key writes over an
                // earlier one; a key row holding one MGDocument with id X gives {"_id": X}.
                filter.put("_id", document.getDocumentId());
            } else {
                filter.put(collection.getAttributeName(keyAttributes[i]), value);
            }
        }
        return filter;
    }
}
