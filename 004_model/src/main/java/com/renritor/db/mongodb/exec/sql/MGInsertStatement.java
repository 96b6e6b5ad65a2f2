/*
 * Collects rows, the first from the constructor and more through addRowValues. On execution it
 * builds one document per row, matching values to attributes by position, and sends them all in
 * one insertMany.
 */
package com.renritor.db.mongodb.exec.sql;

import com.renritor.db.mongodb.data.MGDocument;
import com.renritor.db.mongodb.exec.MGSession;
import com.renritor.db.mongodb.model.MGCollection;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * Inserts the rows added since the last execution, one document each.
 */
public class MGInsertStatement extends MGBaseStatement {

    private final DBSAttributeBase[] attributes;
    private final List<Object[]> rows = new ArrayList<>();

    public MGInsertStatement(MGSession session, MGCollection collection, DBSAttributeBase[] attributes, Object[] values) {
        super(session, collection);
        this.attributes = attributes;
        rows.add(values);
    }

    public void addRowValues(Object[] values) {
        rows.add(values);
    }

    @Override
    public boolean executeStatement() throws DBCException {
        List<Document> documents = new ArrayList<>();
        for (Object[] values : rows) {
            Document document = new Document();
            for (int i = 0; i < attributes.length; i++) {
                if (values[i] instanceof MGDocument value) {
                    // putAll copies the whole document's fields in, so fields of other attributes
                    // in the same row can overwrite them or be overwritten.
                    document.putAll(value.getRawValue());
                } else {
                    document.put(collection.getAttributeName(attributes[i]), values[i]);
                }
            }
            documents.add(document);
        }
        // The batch is emptied before the insert is sent, so the next execution sends only rows
        // added after this point.
        rows.clear();
        // An empty batch makes no call, since insertMany rejects an empty list; two rows give a
        // count of 2 inserted ids.
        updateRowCount = documents.isEmpty() ? 0 : getMongoCollection().insertMany(documents).getInsertedIds().size();
        return false;
    }
}
