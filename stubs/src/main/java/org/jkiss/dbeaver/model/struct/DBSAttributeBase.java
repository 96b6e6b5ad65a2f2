/*
 * Stand-in for the host platform's attribute: a named column with its type.
 */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBSAttributeBase extends DBPNamedObject {

    String getTypeName();

    /** The type with its length or precision, such as VARCHAR(40). */
    String getFullTypeName();
}
