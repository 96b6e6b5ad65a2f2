/*
 * Stand-in for the host platform's data manipulator: a data container that rows can be written into.
 */
package org.jkiss.dbeaver.model.struct;

public interface DBSDataManipulator extends DBSDataContainer {
}
