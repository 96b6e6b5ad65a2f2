/*
 * Stand-in for the host platform's object cache that finds an object by name in the full list.
 */
package org.jkiss.dbeaver.model.struct.cache;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class BasicObjectCache<OWNER, OBJECT extends DBSObject> extends AbstractObjectCache<OWNER, OBJECT> {

    @Override
    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        getAllObjects(monitor, owner);
        return getCachedObject(name);
    }
}
