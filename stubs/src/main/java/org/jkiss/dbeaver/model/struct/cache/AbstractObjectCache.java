/*
 * Stand-in for the host platform's object cache: a list of child objects read once from the server.
 */
package org.jkiss.dbeaver.model.struct.cache;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractObjectCache<OWNER, OBJECT extends DBSObject> {

    private List<OBJECT> objects = new ArrayList<>();
    private boolean fullyCached;

    public abstract Collection<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException;

    public abstract OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException;

    public List<OBJECT> getCachedObjects() {
        return objects;
    }

    /**
     * Lookup scans the list for an exact, case-sensitive name match, where the host platform's
     * cache can also be set to match names regardless of case.
     */
    public OBJECT getCachedObject(String name) {
        for (OBJECT object : objects) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    /** Replaces the cached objects; the cache then counts as fully read. */
    public void setCache(List<OBJECT> objects) {
        this.objects = new ArrayList<>(objects);
        this.fullyCached = true;
    }

    public boolean isFullyCached() {
        return fullyCached;
    }

    public void cacheObject(OBJECT object) {
        objects.add(object);
    }

    public void removeObject(OBJECT object, boolean resetFullCache) {
        objects.remove(object);
        if (resetFullCache) {
            fullyCached = false;
        }
    }

    public void clearCache() {
        objects = new ArrayList<>();
        fullyCached = false;
    }
}
