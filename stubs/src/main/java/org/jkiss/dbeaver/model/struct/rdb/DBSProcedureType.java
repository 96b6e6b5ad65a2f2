/*
 * Stand-in for the host platform's procedure types.
 */
package org.jkiss.dbeaver.model.struct.rdb;

public enum DBSProcedureType {
    FUNCTION
}
