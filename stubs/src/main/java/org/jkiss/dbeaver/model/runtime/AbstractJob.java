/*
 * Stand-in for the host platform's background job: an Eclipse job whose run gets the host's
 * progress monitor over the Eclipse one.
 */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import stubs.runtime.EclipseProgressMonitor;

public abstract class AbstractJob extends Job {

    protected AbstractJob(String name) {
        super(name);
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        return run(new EclipseProgressMonitor(monitor));
    }
}
