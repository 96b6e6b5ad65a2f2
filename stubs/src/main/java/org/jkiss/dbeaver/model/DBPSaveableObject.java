/*
 * Stand-in for the host platform's object that may not yet be saved on the server.
 */
package org.jkiss.dbeaver.model;

public interface DBPSaveableObject {
    boolean isPersisted();

    void setPersisted(boolean persisted);
}
