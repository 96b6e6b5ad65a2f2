/*
 * Stand-in for the host platform's table of values with an area of buttons beside it: one row per
 * value, its text from the values manager, the value kept in the row.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import java.util.List;

public abstract class StringEditorTableFactory<T> {

    private final Composite parent;
    private final List<T> values;
    private final StringEditorTableUtils.TableValuesManager<T> valuesManager;
    protected Table valueTable;
    protected Runnable buttonsRefresher;

    /** The title and inline editing of the host's table are not used by this project: null and false. */
    protected StringEditorTableFactory(Composite parent,
                                       List<T> values,
                                       StringEditorTableUtils.TableValuesManager<T> valuesManager,
                                       String title,
                                       boolean editable) {
        this.parent = parent;
        this.values = values;
        this.valuesManager = valuesManager;
    }

    public Table createTable() {
        valueTable = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        setLayout();
        createValueColumn();
        for (T value : values) {
            addTableItem(value);
        }
        createRightArea();
        buttonsRefresher = buttonsRefresher();
        valueTable.addListener(SWT.Selection, event -> buttonsRefresher.run());
        return valueTable;
    }

    protected abstract void setLayout();

    protected abstract TableColumn createValueColumn();

    protected abstract Composite createRightArea();

    protected abstract Runnable buttonsRefresher();

    protected void setTableItemValue(TableItem item, T value) {
        item.setText(0, valuesManager.getString(value));
        item.setData(StringEditorTableUtils.CUSTOM_VALUE_KEY, value);
    }

    protected TableItem addTableItem(T value) {
        TableItem item = new TableItem(valueTable, SWT.NONE);
        setTableItemValue(item, value);
        return item;
    }
}
