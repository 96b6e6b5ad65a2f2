/*
 * Stand-in for the host platform's object with a definition text.
 */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.util.Map;

public interface DBPScriptObject {
    String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException;
}
