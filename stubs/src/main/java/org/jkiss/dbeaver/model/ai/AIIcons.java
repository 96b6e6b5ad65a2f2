/*
 * Stand-in for the host platform's AI icons (no image files: see DBPImage).
 */
package org.jkiss.dbeaver.model.ai;

import org.jkiss.dbeaver.model.DBPImage;

public final class AIIcons {

    public static final DBPImage AI = new DBPImage() { };

    private AIIcons() {
    }
}
