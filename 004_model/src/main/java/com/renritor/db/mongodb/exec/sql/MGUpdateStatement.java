/*
 * Applies a batch of rows one at a time. Each row's trailing key values become a filter. Its
 * leading values become either a replacement document or a $set of fields. The modified counts are
 * summed into updateRowCount, and the batch is emptied once every row has run.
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
 * Updates the document that each row's key values select: a document value replaces it, other
 * values are set on it. Row values are the update values, then the key values.
 */
public class MGUpdateStatement extends MGBaseStatement {

    private final DBSAttributeBase[] updateAttributes;
    private final DBSAttributeBase[] keyAttributes;
    private final List<Object[]> rows = new ArrayList<>();

    public MGUpdateStatement(MGSession session, MGCollection collection, DBSAttributeBase[] updateAttributes,
                             DBSAttributeBase[] keyAttributes, Object[] values) {
        super(session, collection);
        this.updateAttributes = updateAttributes;
        this.keyAttributes = keyAttributes;
        rows.add(values);
    }

    public void addRowValues(Object[] values) {
        rows.add(values);
    }

    @Override
    public boolean executeStatement() throws DBCException {
        // This is reset first because the loop adds to it row by row.
        updateRowCount = 0;
        for (Object[] values : rows) {
            // Key values follow the update values, so with one update attribute and key _id, the
            // row [53, id] filters on _id equal to id.
            Document filter = makeKeyFilter(keyAttributes, values, updateAttributes.length);
            Document replacement = null;
            Document changes = new Document();
            for (int i = 0; i < updateAttributes.length; i++) {
                if (values[i] instanceof MGDocument document) {
                    // The last document value wins; once one is present, the field values gathered
                    // in changes are not sent.
                    replacement = document.getRawValue();
                } else {
                    changes.put(collection.getAttributeName(updateAttributes[i]), values[i]);
                }
            }
            // getModifiedCount leaves out documents that matched but did not change, and keys that
            // matched nothing, so a missing id adds 0.
            updateRowCount += (replacement != null
                ? getMongoCollection().replaceOne(filter, replacement)
                : getMongoCollection().updateOne(filter, new Document("$set", changes))).getModifiedCount();
        }
        // Rows are cleared only after every row has run; if an update throws, the whole batch is
        // kept, including rows already applied.
        rows.clear();
        return false;
    }
}
