/*
 * Stand-in for the host platform's connection settings of a data source.
 */
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only host, port, database, user, password, properties and handlers, while DBeaver's class
 * also holds the URL and auth model.
 */
public class DBPConnectionConfiguration {

    private String hostName;
    private String hostPort;
    private String databaseName;
    private String userName;
    private String userPassword;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, DBWHandlerConfiguration> handlers = new LinkedHashMap<>();

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public DBWHandlerConfiguration getHandler(String id) {
        return handlers.get(id);
    }

    public void updateHandler(DBWHandlerConfiguration handler) {
        handlers.put(handler.getId(), handler);
    }
}
