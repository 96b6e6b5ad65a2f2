/*
 * Stand-in for the host platform's document container that lists the distinct values of an attribute.
 */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDLabelValuePair;
import org.jkiss.dbeaver.model.exec.DBCSession;

import java.util.List;

public interface DBSDocumentAttributeEnumerable {
    List<DBDLabelValuePair> getValueEnumeration(DBCSession session, DBSAttributeBase attribute, String keyword,
                                                boolean withCount, boolean caseInsensitive, int maxResults) throws DBException;
}
