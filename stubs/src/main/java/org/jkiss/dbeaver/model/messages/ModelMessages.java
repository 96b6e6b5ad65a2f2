/*
 * Stand-in for the host platform's model messages.
 */
package org.jkiss.dbeaver.model.messages;

public final class ModelMessages {

    public static final String model_jdbc_fetch_table_data = "Fetch table data";

    private ModelMessages() {
    }
}
