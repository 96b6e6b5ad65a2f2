/*
 * Stand-in for the host platform's foreign key: a constraint referencing another table.
 */
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAssociation extends DBSEntityConstraint {

    DBSEntity getReferencedEntity();
}
