/*
 * Stand-in for the host platform's catalog: a database holding child objects.
 */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

import java.util.Collection;

/**
 * Unlike the host platform's catalog, this stub does not extend DBSObjectContainer, so a catalog
 * here fails a DBSObjectContainer check.
 */
public interface DBSCatalog extends DBSObject {
    Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException;

    DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException;

    Class<? extends DBSObject> getPrimaryChildType(DBRProgressMonitor monitor) throws DBException;

    void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException;
}
