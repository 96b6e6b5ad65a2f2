/*
 * Stand-in for the host platform's data formatter profile of a data source container.
 */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public interface DBDDataFormatterProfile {
    DBDDataFormatter createFormatter(String typeId, DBSAttributeBase type) throws Exception;
}
