/*
 * Stand-in for the host platform's progress monitor: only the members this project calls.
 */
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {

    void beginTask(String name, int totalWork);

    void done();

    void subTask(String name);

    void worked(int work);

    boolean isCanceled();

    /** True when only what is cached may be returned, with no server read. */
    default boolean isForceCacheUsage() {
        return false;
    }
}
