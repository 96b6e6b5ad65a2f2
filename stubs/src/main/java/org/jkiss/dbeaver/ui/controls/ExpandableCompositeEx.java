/*
 * Stand-in for the host platform's expandable composite: remembers its expanded state in the
 * preference store under a persistence key.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class ExpandableCompositeEx extends ExpandableComposite {

    public ExpandableCompositeEx(Composite parent, int style, int expansionStyle) {
        super(parent, style, expansionStyle);
    }

    public void setPersistenceKey(String key) {
        DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
        String name = "expandable." + key;
        setExpanded(Boolean.parseBoolean(store.getString(name)));
        addExpansionListener(new ExpansionAdapter() {
            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                store.setValue(name, Boolean.toString(e.getState()));
            }
        });
    }
}
