/*
 * Stand-in for the host platform's session: only the members this project calls.
 */
package org.jkiss.dbeaver.model.exec;

public interface DBCSession extends AutoCloseable {

    @Override
    void close();
}
