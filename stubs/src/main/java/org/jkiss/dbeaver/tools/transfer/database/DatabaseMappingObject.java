/*
 * Stand-in for the host platform's mapping object: a source object, its target and how it is
 * transferred.
 */
package org.jkiss.dbeaver.tools.transfer.database;

import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DatabaseMappingObject {

    DBPNamedObject getSource();

    /** The existing target object, or null when there is none. */
    DBSObject getTarget();

    String getTargetName();

    DatabaseMappingType getMappingType();
}
