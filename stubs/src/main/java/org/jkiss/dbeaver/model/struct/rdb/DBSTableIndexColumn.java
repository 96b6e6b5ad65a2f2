/*
 * Stand-in for the host platform's column of a table index.
 */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSTableIndexColumn extends DBSObject {
    DBSEntityAttribute getAttribute();

    DBSTableColumn getTableColumn();

    DBSTableIndex getIndex();

    int getOrdinalPosition();

    boolean isAscending();
}
