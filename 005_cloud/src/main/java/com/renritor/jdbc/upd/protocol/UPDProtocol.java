package com.renritor.jdbc.upd.protocol;

import java.sql.DriverPropertyInfo;
import java.util.Map;

/**
 * Remote calls of the UPD protocol
 */
public interface UPDProtocol extends AutoCloseable {

    /**
     * Opens a connection to the endpoint's data source
     */
    UPDConnection openConnection(
        Map<String, Object> endpointProperties,
        Map<String, String> serverProperties,
        Map<String, String> driverProperties) throws UPDException;

    /**
     * Properties of the driver behind the connection
     */
    DriverPropertyInfo[] readDriverProperties(String connectionId) throws UPDException;

    void closeConnection(String connectionId) throws UPDException;

    /**
     * Closes the transport
     */
    @Override
    void close();
}
