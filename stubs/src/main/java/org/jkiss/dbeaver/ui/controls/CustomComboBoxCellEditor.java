/*
 * Stand-in for the host platform's combo box cell editor: a JFace combo box editor whose value is
 * the item text instead of its index.
 */
package org.jkiss.dbeaver.ui.controls;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

public class CustomComboBoxCellEditor extends ComboBoxCellEditor {

    public CustomComboBoxCellEditor(ColumnViewer viewer, Composite parent, String[] items, int style) {
        super(parent, items, style);
    }

    @Override
    protected Object doGetValue() {
        int index = (Integer) super.doGetValue();
        return index >= 0 && index < getItems().length ? getItems()[index] : ((CCombo) getControl()).getText();
    }

    @Override
    protected void doSetValue(Object value) {
        super.doSetValue(List.of(getItems()).indexOf(value));
    }
}
