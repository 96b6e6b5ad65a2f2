/*
 * Stand-in for the host platform's model icon constants (no image files: see DBPImage).
 */
package org.jkiss.dbeaver.model;

public final class DBIcon {

    public static final DBPImage SMALL_WARNING = new DBPImage() { };

    private DBIcon() {
    }
}
