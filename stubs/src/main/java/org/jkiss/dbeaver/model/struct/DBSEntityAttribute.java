/*
 * Stand-in for the host platform's table column.
 */
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttribute extends DBSAttributeBase, DBSObject {
}
