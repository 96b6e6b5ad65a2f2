/*
 * Stand-in for the host platform's mapping types: how a table, column or other object is transferred.
 */
package org.jkiss.dbeaver.tools.transfer.database;

public enum DatabaseMappingType {
    unspecified,
    existing,
    create,
    skip;

    /** True for the types that transfer the object: existing and create. */
    public boolean isValid() {
        return this == existing || this == create;
    }
}
