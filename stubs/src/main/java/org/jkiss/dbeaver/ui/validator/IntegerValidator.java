/*
 * Stand-in for the host platform's text input check: lets through only edits that leave an
 * integer between the bounds (or an empty field).
 */
package org.jkiss.dbeaver.ui.validator;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class IntegerValidator implements VerifyListener {

    private final int minValue;
    private final int maxValue;

    public IntegerValidator(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void verifyText(VerifyEvent e) {
        String current = ((Text) e.widget).getText();
        String result = current.substring(0, e.start) + e.text + current.substring(e.end);
        e.doit = result.isEmpty()
            || result.matches("\\d{1,9}") && Integer.parseInt(result) >= minValue && Integer.parseInt(result) <= maxValue;
    }
}
