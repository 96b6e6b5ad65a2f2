/*
 * Stand-in for the host platform's entity types.
 */
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityType {
    TABLE
}
