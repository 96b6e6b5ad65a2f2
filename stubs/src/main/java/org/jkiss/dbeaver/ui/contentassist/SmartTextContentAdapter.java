/*
 * Stand-in for the host platform's text adapter for proposals: an accepted proposal replaces the
 * part of it already typed before the caret.
 */
package org.jkiss.dbeaver.ui.contentassist;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import java.util.Locale;

public class SmartTextContentAdapter extends TextContentAdapter {

    @Override
    public void insertControlContents(Control control, String text, int cursorPosition) {
        Text textControl = (Text) control;
        int caret = textControl.getCaretPosition();
        String word = wordBefore(textControl.getText(), caret);
        if (text.toLowerCase(Locale.ROOT).startsWith(word.toLowerCase(Locale.ROOT))) {
            textControl.setSelection(new Point(caret - word.length(), caret));
        }
        super.insertControlContents(control, text, cursorPosition);
    }

    /** The characters before the position back to the last whitespace. */
    static String wordBefore(String contents, int position) {
        int start = position;
        while (start > 0 && !Character.isWhitespace(contents.charAt(start - 1))) {
            start--;
        }
        return contents.substring(start, position);
    }
}
