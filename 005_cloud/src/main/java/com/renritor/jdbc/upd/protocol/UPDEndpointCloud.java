/*
 * A mutable holder for where a cloud connection goes: server host and port plus the project and
 * data source ids, with getters and setters only.
 */
package com.renritor.jdbc.upd.protocol;

import com.renritor.jdbc.upd.driver.cloud.DriverConstants;

/**
 * Cloud server endpoint: server address and the data source of a project
 */
public class UPDEndpointCloud {

    /**
     * Field names become map keys when the object is passed to UPDUtils.saveToMap.
     */
    private String serverAddress;
    /**
     * The port starts at DriverConstants.DEFAULT_SERVER_PORT, so callers set it only for a server
     * on another port.
     */
    private int serverPort = DriverConstants.DEFAULT_SERVER_PORT;
    private String projectId;
    private String dataSourceId;

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }
}
