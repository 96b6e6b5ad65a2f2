/*
 * Runs a Slack operation as a background job while a modal progress dialog waits for it, then
 * reports the result. runConnectionJob returns true only when the job finished OK. An error shows
 * an error dialog and a cancellation shows a message box, and both cases return false. The job
 * turns exceptions from the operation, and cancellation of its monitor, into Status values that
 * the dialog's runnable inspects after join.
 */
package com.renritor.data.transfer.ui.slack;

import com.renritor.data.transfer.ui.internal.DTEEMessages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBInterruptedException;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.function.ThrowableConsumer;

final class SlackUIUtils {
    private SlackUIUtils() {
    }

    static boolean runConnectionJob(Shell shell,
                                    String jobName,
                                    ThrowableConsumer<DBRProgressMonitor, DBException> operation) {
        AbstractJob job = createConnectionJob(jobName, operation);
        // The dialog's runnable only waits on join, so pressing Cancel must also cancel the job
        // itself for the work to stop.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell) {
            @Override
            protected void cancelPressed() {
                super.cancelPressed();
                job.cancel();
            }
        };
        try {
            job.schedule();
            // fork=true runs the runnable off the UI thread, and cancelable=true shows a Cancel
            // button; the runnable blocks in join until the job ends.
            dialog.run(true, true, monitor -> {
                monitor.beginTask(job.getName(), IProgressMonitor.UNKNOWN);
                try {
                    job.join();
                } finally {
                    monitor.done();
                }
                // A cancel from either side becomes an InterruptedException, which the dialog
                // passes on to the catch block below.
                if (monitor.isCanceled() || job.getResult().matches(IStatus.CANCEL)) {
                    throw new InterruptedException();
                }
                if (!job.getResult().isOK()) {
                    // For an error status built by the job, getException is the DBException thrown
                    // by the operation, which is shown to the user.
                    throw new InvocationTargetException(job.getResult().getException());
                }
            });
            return true;
        } catch (InvocationTargetException e) {
            DBWorkbench.getPlatformUI().showError(
                DTEEMessages.pref_page_slack_test_error_title,
                DTEEMessages.pref_page_slack_test_error_message,
                e.getTargetException()
            );
        } catch (InterruptedException e) {
            // join itself can be interrupted while the job is still running, so the job is
            // cancelled again here.
            job.cancel();
            DBWorkbench.getPlatformUI().showMessageBox(
                DTEEMessages.pref_page_slack_test_interrupted_title,
                DTEEMessages.pref_page_slack_test_interrupted_message,
                true
            );
        }
        return false;
    }

    private static AbstractJob createConnectionJob(String jobName,
                                                   ThrowableConsumer<DBRProgressMonitor, DBException> operation) {
        AbstractJob job = new AbstractJob(jobName) {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                try {
                    operation.accept(monitor);
                    // An operation that returns normally after its monitor was cancelled still
                    // counts as cancelled.
                    return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
                } catch (DBInterruptedException e) {
                    return Status.CANCEL_STATUS;
                } catch (DBException e) {
                    // A DBException thrown after cancellation is reported as a cancel, not an
                    // error; for example, a connection aborted by Cancel shows the interrupted
                    // message.
                    return monitor.isCanceled()
                        ? Status.CANCEL_STATUS
                        : Status.error("Error connecting to Slack", e);
                }
            }
        };
        // As a system job, it stays out of the standard progress views; the progress dialog is its
        // only visible sign.
        job.setSystem(true);
        return job;
    }
}
