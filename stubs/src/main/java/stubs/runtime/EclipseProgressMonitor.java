/*
 * Stand-in for the host platform's progress monitor over an Eclipse one, shared by the stand-in's
 * jobs and progress dialogs.
 */
package stubs.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public record EclipseProgressMonitor(IProgressMonitor monitor) implements DBRProgressMonitor {

    @Override
    public void beginTask(String name, int totalWork) {
        monitor.beginTask(name, totalWork);
    }

    @Override
    public void done() {
        monitor.done();
    }

    @Override
    public void subTask(String name) {
        monitor.subTask(name);
    }

    @Override
    public void worked(int work) {
        monitor.worked(work);
    }

    @Override
    public boolean isCanceled() {
        return monitor.isCanceled();
    }
}
