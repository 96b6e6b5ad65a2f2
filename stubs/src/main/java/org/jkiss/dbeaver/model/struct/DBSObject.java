/*
 * Stand-in for the host platform's database object: a named object of a data source.
 */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBSObject extends DBPNamedObject {

    DBPDataSource getDataSource();

    default String getDescription() {
        return null;
    }

    default DBSObject getParentObject() {
        return null;
    }

    /** False for an object not yet saved on the server. */
    default boolean isPersisted() {
        return true;
    }
}
