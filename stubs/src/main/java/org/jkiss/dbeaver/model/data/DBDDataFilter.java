/*
 * Stand-in for the host platform's data filter: conditions (all must hold) and ordering.
 */
package org.jkiss.dbeaver.model.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DBDDataFilter {

    private final List<DBDAttributeConstraint> constraints = new ArrayList<>();

    public void addConstraint(DBDAttributeConstraint constraint) {
        constraints.add(constraint);
    }

    /** The constraints that carry a condition. */
    public List<DBDAttributeConstraint> getConditions() {
        return constraints.stream().filter(c -> c.getOperator() != null).toList();
    }

    /** The constraints ordered on, by their order position. */
    public List<DBDAttributeConstraint> getOrderConstraints() {
        return constraints.stream().filter(c -> c.getOrderPosition() > 0)
            .sorted(Comparator.comparingInt(DBDAttributeConstraint::getOrderPosition)).toList();
    }
}
