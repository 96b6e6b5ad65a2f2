/*
 * Stand-in for the host platform's icon constants (no image files: see DBPImage).
 */
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPImage;

public final class UIIcon {

    public static final DBPImage ADD = new DBPImage() { };
    public static final DBPImage DELETE = new DBPImage() { };
    public static final DBPImage EDIT = new DBPImage() { };
    public static final DBPImage CONFIGURATION = new DBPImage() { };

    private UIIcon() {
    }
}
