/*
 * Stand-in for the host platform's renamable object.
 */
package org.jkiss.dbeaver.model;

public interface DBPNamedObject2 extends DBPNamedObject {
    void setName(String name);
}
