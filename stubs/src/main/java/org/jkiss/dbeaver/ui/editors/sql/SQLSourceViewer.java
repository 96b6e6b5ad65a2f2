/*
 * Stand-in for the host platform's SQL source viewer: shows its source object's source text,
 * read once when the control is made, read-only in a text control.
 */
package org.jkiss.dbeaver.ui.editors.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public class SQLSourceViewer<T> {

    private T sourceObject;

    public T getSourceObject() {
        return sourceObject;
    }

    public void setSourceObject(T sourceObject) {
        this.sourceObject = sourceObject;
    }

    public void createControl(Composite parent) throws DBException {
        Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setText(getSourceText(new VoidProgressMonitor()));
    }

    /** The base text: no source of its own. */
    protected String getSourceText(DBRProgressMonitor monitor) throws DBException {
        return "";
    }
}
