/*
 * Stand-in for the host platform's data source container: a named connection.
 */
package org.jkiss.dbeaver.model;

public interface DBPDataSourceContainer extends DBPNamedObject {
}
