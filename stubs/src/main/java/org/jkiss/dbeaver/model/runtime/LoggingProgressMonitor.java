/*
 * Stand-in for the host platform's progress monitor that writes the task names to a log and is
 * never cancelled.
 */
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.Log;

public class LoggingProgressMonitor implements DBRProgressMonitor {

    private final Log log;

    public LoggingProgressMonitor(Log log) {
        this.log = log;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        log.debug(name);
    }

    @Override
    public void done() {
    }

    @Override
    public void subTask(String name) {
        log.debug(name);
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
