/*
 * Stand-in for the host platform's database object: a named object of a data source.
 */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBSObject extends DBPNamedObject {

    DBPDataSource getDataSource();
}
