/*
 * Stand-in for the host platform's index types.
 */
package org.jkiss.dbeaver.model.struct.rdb;

public enum DBSIndexType {
    UNKNOWN
}
