/*
 * Stand-in for the host platform's property descriptor: only the members this project calls.
 */
package org.jkiss.dbeaver.model.preferences;

public interface DBPPropertyDescriptor {

    String getId();

    Object getDefaultValue();
}
