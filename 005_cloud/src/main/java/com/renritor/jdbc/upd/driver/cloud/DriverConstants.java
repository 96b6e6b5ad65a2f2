/*
 * Holds the fixed values the proxy driver uses: its name and version, the connection URL format
 * and default port, the server-property prefix, the endpoint path, keep-alive timing and the
 * protocol version header.
 */
package com.renritor.jdbc.upd.driver.cloud;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Pattern;

/**
 * UPD driver constants
 */
public class DriverConstants {

    public static final String DRIVER_NAME = "DBeaver JDBC Proxy Driver";
    public static final int DRIVER_VERSION_MAJOR = 1;
    public static final int DRIVER_VERSION_MINOR = 0;
    public static final String DRIVER_INFO = "UPD";

    public static final Pattern CONNECTION_URL_EXAMPLE = Pattern.compile("jdbc:dbeaver.upd:<server-host>:<server-port>:<project-id>:<datasource-id>");
    /**
     * The groups are host, port digits, project id, and the rest, which connect splits at '?' into
     * the data source id and parameters. Host and project cannot contain ':', so group 4 may
     * contain colons.
     */
    public static final Pattern CONNECTION_URL_PATTERN = Pattern.compile("jdbc:dbeaver.upd:([\\w\\-_/.]+):([0-9]+):([\\w\\-_/.]+):(.+)");
    /**
     * When the port equals this value, or is 0, the driver builds wss and https URLs.
     */
    public static final int DEFAULT_SERVER_PORT = 443;

    /**
     * Property keys with this prefix are stripped of it and sent to the server.
     */
    public static final String DRIVER_PROPERTY_DBEAVER = "dbeaver.";

    public static final String ENDPOINT_SUFFIX = "ws/upd";

    // Interval between PING messages
    public static final Duration PING_INTERVAL = Duration.ofSeconds(30);
    // Connection idle timeout
    public static final Duration IDLE_TIMEOUT = Duration.ofMinutes(5);
    public static final byte[] PING_MESSAGE = "PING".getBytes(StandardCharsets.UTF_8);

    public static final String PROTOCOL_VERSION_HEADER = "X-UPD-Protocol-Version";
    /**
     * connect adds this under the header name above for every connection.
     */
    public static final String PROTOCOL_VERSION = "1.0";

}
