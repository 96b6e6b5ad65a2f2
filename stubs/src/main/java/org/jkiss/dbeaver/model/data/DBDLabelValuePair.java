/*
 * Stand-in for the host platform's value with a label, as listed in value lists.
 */
package org.jkiss.dbeaver.model.data;

public class DBDLabelValuePair {

    private final String label;
    private final Object value;

    public DBDLabelValuePair(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label + "=" + value;
    }
}
