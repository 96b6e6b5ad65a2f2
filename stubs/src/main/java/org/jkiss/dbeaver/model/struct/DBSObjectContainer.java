/*
 * Stand-in for the host platform's object container (a schema): the objects it holds.
 */
package org.jkiss.dbeaver.model.struct;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectContainer extends DBSObject {

    Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException;
}
