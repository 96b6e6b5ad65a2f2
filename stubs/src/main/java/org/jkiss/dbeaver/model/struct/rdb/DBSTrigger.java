/*
 * Stand-in for the host platform's trigger.
 */
package org.jkiss.dbeaver.model.struct.rdb;

public interface DBSTrigger {
}
