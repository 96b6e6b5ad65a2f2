/*
 * Walks a find cursor. nextRow advances it and keeps the current document, getAttributeValue wraps
 * that document whatever index is asked, and close closes the cursor.
 */
package com.renritor.db.mongodb.exec;

import com.renritor.db.mongodb.data.MGDocument;
import com.renritor.db.mongodb.model.MGCollection;
import com.mongodb.client.MongoCursor;

import java.util.List;

import org.bson.Document;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * Documents of a find cursor. Each row has one value: the whole document, under the collection's
 * document attribute.
 */
public class MGResultSet implements DBCResultSet, AutoCloseable {

    private final MGCollection collection;
    private final MongoCursor<Document> cursor;
    /**
     * Null before the first nextRow and after the cursor runs out.
     */
    private Document current;

    public MGResultSet(MGCollection collection, MongoCursor<Document> cursor) {
        this.collection = collection;
        this.cursor = cursor;
    }

    @Override
    public List<? extends DBSAttributeBase> getMetaAttributes() {
        // A single meta attribute: the collection's document attribute.
        return List.of(collection.getDocumentAttribute());
    }

    @Override
    public boolean nextRow() {
        // Reading next only when hasNext is true keeps the end of the cursor from throwing.
        current = cursor.hasNext() ? cursor.next() : null;
        return current != null;
    }

    @Override
    public Object getAttributeValue(int index) {
        // The index is ignored because each row has one value. Before the first row or after the
        // end, this wraps null.
        return new MGDocument(current);
    }

    @Override
    public void close() {
        cursor.close();
    }
}
