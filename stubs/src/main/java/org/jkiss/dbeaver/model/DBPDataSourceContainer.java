/*
 * Stand-in for the host platform's data source container: a saved connection, with its settings and
 * the data source once connected.
 */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataFormatterProfile;
import org.jkiss.dbeaver.model.struct.DBSObject;

import java.text.SimpleDateFormat;

public interface DBPDataSourceContainer extends DBPNamedObject, DBSObject {

    /** The connection settings; empty for a container that keeps none. */
    default DBPConnectionConfiguration getConnectionConfiguration() {
        return new DBPConnectionConfiguration();
    }

    /** Formats timestamps as yyyy-MM-dd HH:mm:ss.SSS. */
    default DBDDataFormatterProfile getDataFormatterProfile() {
        return (typeId, type) -> value -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(value);
    }
}
