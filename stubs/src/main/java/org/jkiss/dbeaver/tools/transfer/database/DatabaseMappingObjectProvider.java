/*
 * Stand-in for the host platform's extension that adds mapping objects to a table mapping of the
 * database consumer; providers are declared in plugin.xml under "databaseMappingObjects".
 */
package org.jkiss.dbeaver.tools.transfer.database;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DatabaseMappingObjectProvider {

    List<? extends DatabaseMappingObject> createMappingObjects(DBRProgressMonitor monitor, DatabaseMappingContainer container) throws DBException;
}
