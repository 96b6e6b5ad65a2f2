/*
 * Stand-in for the host platform's result set: the values of the current row, as a consumer reads them.
 */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

import java.util.List;

public interface DBCResultSet {

    Object getAttributeValue(int index);

    /** Steps to the next row; false when there is none (a result set fed from outside has none to step to). */
    default boolean nextRow() throws DBCException {
        return false;
    }

    default List<? extends DBSAttributeBase> getMetaAttributes() {
        return List.of();
    }
}
