/*
 * Stand-in for the host platform's background job: an Eclipse job whose run gets the host's
 * progress monitor over the Eclipse one.
 */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractJob extends Job {

    protected AbstractJob(String name) {
        super(name);
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        return run(new DBRProgressMonitor() {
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
        });
    }
}
