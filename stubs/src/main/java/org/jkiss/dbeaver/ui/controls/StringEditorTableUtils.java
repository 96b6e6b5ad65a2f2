/*
 * Stand-in for the host platform's helpers of editable value tables: the values manager a table
 * asks for a row's text and icon, and the values collected back from the rows.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.model.DBPImage;

import java.util.ArrayList;
import java.util.List;

public final class StringEditorTableUtils {

    /** The key under which each row keeps its value. */
    public static final String CUSTOM_VALUE_KEY = "CUSTOM_EDITABLE_LIST_VALUE";

    private StringEditorTableUtils() {
    }

    public interface TableValuesManager<T> {

        DBPImage getIcon(T value);

        String getString(T value);

        Boolean isEditable(T value);

        T prepareNewValue(T originalValue, String stringValue);
    }

    /** The row values, in row order. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> collectCustomValues(Table table) {
        List<T> values = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            values.add((T) item.getData(CUSTOM_VALUE_KEY));
        }
        return values;
    }
}
