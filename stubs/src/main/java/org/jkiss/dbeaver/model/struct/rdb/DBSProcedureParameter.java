/*
 * Stand-in for the host platform's procedure parameter.
 */
package org.jkiss.dbeaver.model.struct.rdb;

public interface DBSProcedureParameter {
}
