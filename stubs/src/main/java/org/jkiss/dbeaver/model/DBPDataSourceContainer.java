/*
 * Stand-in for the host platform's data source container: a named connection and its data source.
 */
package org.jkiss.dbeaver.model;

public interface DBPDataSourceContainer extends DBPNamedObject {

    DBPDataSource getDataSource();
}
