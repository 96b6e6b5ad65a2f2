/*
 * Stand-in for the host platform's container of documents.
 */
package org.jkiss.dbeaver.model.struct;

public interface DBSDocumentContainer {
}
