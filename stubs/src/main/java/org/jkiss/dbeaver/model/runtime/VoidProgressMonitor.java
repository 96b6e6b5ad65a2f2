/*
 * Stand-in for the host platform's progress monitor that reports nothing and is never cancelled.
 */
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor implements DBRProgressMonitor {

    @Override
    public void beginTask(String name, int totalWork) {
    }

    @Override
    public void done() {
    }

    @Override
    public void subTask(String name) {
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
