/*
 * Stand-in for the host platform's settings of one network handler (SSL, tunnels) of a connection.
 */
package org.jkiss.dbeaver.model.net;

public class DBWHandlerConfiguration {

    private final String id;
    private final boolean enabled;

    public DBWHandlerConfiguration(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
