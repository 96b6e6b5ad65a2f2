/*
 * Stand-in for the host platform's named object: anything with a name.
 */
package org.jkiss.dbeaver.model;

public interface DBPNamedObject {

    String getName();
}
