/*
 * Stand-in for the host platform's labelled value with its number of occurrences.
 */
package org.jkiss.dbeaver.model.data;

public class DBDLabelValuePairExt extends DBDLabelValuePair {

    private final long count;

    public DBDLabelValuePairExt(String label, Object value, long count) {
        super(label, value);
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + count + ")";
    }
}
