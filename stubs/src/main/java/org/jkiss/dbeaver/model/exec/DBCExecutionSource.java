/*
 * Stand-in for the host platform's source of an execution (the editor or view that started it).
 */
package org.jkiss.dbeaver.model.exec;

public interface DBCExecutionSource {
}
