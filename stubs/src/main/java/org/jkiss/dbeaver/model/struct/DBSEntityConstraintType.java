/*
 * Stand-in for the host platform's constraint types: only the constants this project uses.
 */
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityConstraintType {
    PRIMARY_KEY,
    FOREIGN_KEY,
    INDEX
}
