/*
 * Wraps a single BSON document as a row value. The id is read from _id, and toString renders the
 * document as JSON.
 */
package com.renritor.db.mongodb.data;

import org.bson.Document;

/**
 * One document as a row value.
 */
public class MGDocument {

    private final Document document;

    public MGDocument(Document document) {
        this.document = document;
    }

    public Object getDocumentId() {
        // Document is a Map, so a document without _id gives null here.
        return document.get("_id");
    }

    public Document getRawValue() {
        return document;
    }

    @Override
    public String toString() {
        return document.toJson();
    }
}
