/*
 * Presents a user as a browsable object. Its parent is its database, or the data source's
 * container for a user without one. It holds only the name and a persisted flag.
 */
package com.renritor.db.mongodb.model;

import org.jkiss.dbeaver.model.DBPSaveableObject;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A user, listed under its database or, without one, under the data source.
 */
public class MGUser implements DBSObject, DBPSaveableObject {

    private final MGDataSource dataSource;
    private final MGDatabase database;
    private final String name;
    /**
     * This starts true, and only setPersisted changes it.
     */
    private boolean persisted = true;

    public MGUser(MGDatabase database, String name) {
        // The data source is taken from the database, so a database user's two references always
        // agree.
        this(database.getDataSource(), database, name);
    }

    public MGUser(MGDataSource dataSource, String name) {
        // A user made this way has no database, so getParentObject falls back to the data source's
        // container.
        this(dataSource, null, name);
    }

    private MGUser(MGDataSource dataSource, MGDatabase database, String name) {
        this.dataSource = dataSource;
        this.database = database;
        this.name = name;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return database != null ? database : dataSource.getContainer();
    }

    @Override
    public MGDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Override
    public String toString() {
        return name;
    }
}
