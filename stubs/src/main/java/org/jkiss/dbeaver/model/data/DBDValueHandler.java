/*
 * Stand-in for the host platform's value handler of an attribute.
 */
package org.jkiss.dbeaver.model.data;

public interface DBDValueHandler {
}
