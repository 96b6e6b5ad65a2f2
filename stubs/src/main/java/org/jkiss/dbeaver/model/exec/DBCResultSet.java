/*
 * Stand-in for the host platform's result set: the values of the current row, as a consumer reads them.
 */
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet {

    Object getAttributeValue(int index);
}
