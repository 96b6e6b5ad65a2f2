/*
 * Implements a JDBC driver that parses a connection URL into a cloud endpoint, splits the
 * connection properties into those sent to the server and those kept for the driver, and opens a
 * remote protocol channel. It tries WebSocket first and falls back to HTTP long-polling. connect
 * drives this path and wraps the resulting protocol in an RPConnection. getPropertyInfo reuses
 * connect to ask the server for extra properties.
 */
package com.renritor.jdbc.upd.driver.cloud;

import com.renritor.jdbc.model.DriverPropertyInfoBuilder;
import com.renritor.jdbc.upd.driver.BaseProxyDriver;
import com.renritor.jdbc.upd.driver.RPConnection;
import com.renritor.jdbc.upd.driver.lp.LpClientBuilder;
import com.renritor.jdbc.upd.driver.rpc.RpcClientBuilder;
import com.renritor.jdbc.upd.driver.ws.WsClientBuilder;
import com.renritor.jdbc.upd.protocol.UPDConstants;
import com.renritor.jdbc.upd.protocol.UPDEndpointCloud;
import com.renritor.jdbc.upd.protocol.UPDException;
import com.renritor.jdbc.upd.protocol.UPDProtocol;
import com.renritor.jdbc.upd.protocol.UPDUtils;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;

import org.jkiss.utils.ArrayUtils;
import org.jkiss.utils.CommonUtils;

/**
 * UPD driver
 */
public class CloudProxyDriver extends BaseProxyDriver {

    /**
     * The secure schemes are chosen when the port is 0 or the default port, and the plain ones for
     * any other port.
     */
    protected static final String SCHEMA_WS = "ws";
    protected static final String SCHEMA_WSS = "wss";
    protected static final String SCHEMA_HTTP = "http";
    protected static final String SCHEMA_HTTPS = "https";

    protected static final String URL_PORT_SEPARATOR = ":";
    protected static final String URL_SCHEME_SEPARATOR = "://";
    protected static final String API_PREFIX = "/api/";
    /**
     * Long-polling path, giving "/api/upd". The WebSocket path is built from API_PREFIX plus the
     * endpoint suffix instead.
     */
    protected static final String LP_API_PATH = API_PREFIX + "upd";

    static {
        try {
            // Registration runs once, when the class is loaded. A failure is only logged, so
            // loading the class still succeeds.
            DriverManager.registerDriver(new CloudProxyDriver());
        } catch (Exception e) {
            parentLogger.log(Level.SEVERE, "Could not register DBeaver Cloud Proxy driver", e);
        }
    }

    public CloudProxyDriver() {
    }

    @Override
    public RPConnection connect(String url, Properties info) throws SQLException {
        // This is the same pattern acceptsURL uses, so any URL rejected here is also one the
        // driver reports it does not accept.
        Matcher matcher = DriverConstants.CONNECTION_URL_PATTERN.matcher(url);
        if (!matcher.matches()) {
            throw new UPDException("Invalid connection URL: " + url + ".\nExpected URL format: " + DriverConstants.CONNECTION_URL_EXAMPLE);
        }
        UPDEndpointCloud endpoint = new UPDEndpointCloud();

        endpoint.setServerAddress(matcher.group(1));
        // The pattern lets only digits into group 2. The endpoint's current port is the fallback
        // if toInt cannot convert them.
        endpoint.setServerPort(CommonUtils.toInt(matcher.group(2), endpoint.getServerPort()));
        endpoint.setProjectId(matcher.group(3));
        // DS ID may include params separated with '?'
        String dsRef = matcher.group(4);
        // Only the first '?' splits the reference. For example, "ds1?fetch=10&dbeaver.user=a"
        // gives the data source id "ds1", and the rest is read as parameters.
        int divPos = dsRef.indexOf('?');
        if (divPos == -1) {
            endpoint.setDataSourceId(dsRef);
        } else {
            endpoint.setDataSourceId(dsRef.substring(0, divPos));

            // Copy the given properties so that they are kept together with the URL params
            Properties mergedInfo = new Properties();
            if (info != null) {
                mergedInfo.putAll(info);
            }
            // The caller's Properties object is not written to. URL parameters go into the copy
            // and replace any caller entry with the same key.
            info = mergedInfo;
            String[] params = dsRef.substring(divPos + 1).split("&");
            for (String param : params) {
                // The limit of 2 keeps any further '=' inside the value, so "a=b=c" yields key "a"
                // and value "b=c". A parameter with no '=' is logged and skipped.
                String[] paramValue = param.split("=", 2);
                if (paramValue.length > 1) {
                    info.put(paramValue[0], paramValue[1]);
                } else {
                    // Value is missing
                    parentLogger.log(Level.WARNING, "Null value for property '" + param + "'");
                }
            }
        }

        Map<String, String> serverProperties = new LinkedHashMap<>();
        Map<String, String> driverProperties = new LinkedHashMap<>();
        // Keys with the "dbeaver." prefix go, stripped, into the server map that is later passed
        // as client headers. For example, "dbeaver.user" becomes "user", while "fetch" stays in
        // the driver map.
        for (Map.Entry<Object, Object> pe : info.entrySet()) {
            String propName = pe.getKey().toString();
            if (propName.startsWith(DriverConstants.DRIVER_PROPERTY_DBEAVER)) {
                serverProperties.put(propName.substring(DriverConstants.DRIVER_PROPERTY_DBEAVER.length()), CommonUtils.toString(pe.getValue()));
            } else {
                driverProperties.put(propName, CommonUtils.toString(pe.getValue()));
            }
        }
        // This is added after the loop, so it replaces any user-supplied entry with the same name.
        serverProperties.put(DriverConstants.PROTOCOL_VERSION_HEADER, DriverConstants.PROTOCOL_VERSION);

        // Try to connect
        UPDProtocol protocol = openServerConnection(endpoint, serverProperties);
        // If building the endpoint map or the connection throws, the already opened protocol is
        // closed before the error propagates, so the transport is not left open.
        try {
            Map<String, Object> endpointProperties = UPDUtils.saveToMap(endpoint);
            return new RPConnection(this, protocol, endpointProperties, serverProperties, driverProperties);
        } catch (Throwable e) {
            protocol.close();
            throw e;
        }
    }

    /**
     * Creates a WebSocket client first, and uses long-polling only if that throws. A long-polling
     * failure is not caught and reaches the caller. Both clients get the same headers and the
     * UPDConstants idle timeout.
     */
    protected UPDProtocol openServerConnection(UPDEndpointCloud endpoint, Map<String, String> serverProperties) throws SQLException {
        // Try WS first
        {
            String wsSchema = (endpoint.getServerPort() == 0 || endpoint.getServerPort() == DriverConstants.DEFAULT_SERVER_PORT) ?
                SCHEMA_WSS : SCHEMA_WS;
            final StringBuilder wsUrl = new StringBuilder();
            wsUrl.append(wsSchema).append(URL_SCHEME_SEPARATOR).append(endpoint.getServerAddress());
            if (endpoint.getServerPort() > 0) {
                wsUrl.append(URL_PORT_SEPARATOR).append(endpoint.getServerPort());
            }
            wsUrl.append(API_PREFIX).append(DriverConstants.ENDPOINT_SUFFIX);
            try {
                // The builder is passed as a supplier rather than built here. Any exception while
                // creating the client falls through to the long-polling attempt.
                return RpcClientBuilder.createClient(UPDProtocol.class,
                        () -> new WsClientBuilder().url(wsUrl.toString()).headers(serverProperties).timeout(UPDConstants.IDLE_TIMEOUT),
                        wsUrl.toString(),
                        true);
            } catch (Exception e) {
                // Failed, try LP
                parentLogger.log(Level.FINE, "UPD WebSocket connection failed, falling back to Long-Polling. Reason: " + e.getMessage(), e);
            }
        }

        {
            String httpSchema = (endpoint.getServerPort() == 0 || endpoint.getServerPort() == DriverConstants.DEFAULT_SERVER_PORT) ?
                SCHEMA_HTTPS : SCHEMA_HTTP;
            final StringBuilder httpUrl = new StringBuilder();
            httpUrl.append(httpSchema).append(URL_SCHEME_SEPARATOR).append(endpoint.getServerAddress());
            if (endpoint.getServerPort() > 0) {
                httpUrl.append(URL_PORT_SEPARATOR).append(endpoint.getServerPort());
            }
            httpUrl.append(LP_API_PATH);

            return RpcClientBuilder.createClient(UPDProtocol.class,
                    () -> new LpClientBuilder().url(httpUrl.toString()).headers(serverProperties).timeout(UPDConstants.IDLE_TIMEOUT),
                    httpUrl.toString(),
                    true);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        // The whole URL must fit the pattern. Extra trailing text is accepted only inside the last
        // group, which takes any characters.
        return DriverConstants.CONNECTION_URL_PATTERN.matcher(url).matches();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // Three fixed "dbeaver."-prefixed entries always come first. Because of the prefix,
        // connect routes any values given for them to the server.
        List<DriverPropertyInfo> allProps = new ArrayList<>();
        allProps.add(
            DriverPropertyInfoBuilder.from("dbeaver.user", null)
                .withDescription("DBeaver or CloudBeaver user name").build()
        );
        allProps.add(
            DriverPropertyInfoBuilder.from("dbeaver.password", null)
                .withDescription("DBeaver or CloudBeaver user password").build());
        allProps.add(
            DriverPropertyInfoBuilder.from("dbeaver.token", null)
                .withDescription("DBeaver or CloudBeaver user auth token").build());
        // A live connection is opened only when both a URL and properties are given. Any failure,
        // including connect errors, is logged, and the three fixed entries are still returned.
        // try-with-resources closes the connection after the read.
        if (!CommonUtils.isEmpty(url) && !info.isEmpty()) {
            try (RPConnection connection = connect(url, info)) {
                DriverPropertyInfo[] driverPropertyInfos = connection.getProtocol().readDriverProperties(
                    connection.getUpdConnection().getId()
                );
                if (!ArrayUtils.isEmpty(driverPropertyInfos)) {
                    Collections.addAll(allProps, driverPropertyInfos);
                }
            } catch (Throwable e) {
                parentLogger.log(Level.WARNING, "Cannot read remote driver property info: " + e.getMessage());
            }
        }

        return allProps.toArray(new DriverPropertyInfo[0]);
    }

    @Override
    public int getMajorVersion() {
        return DriverConstants.DRIVER_VERSION_MAJOR;
    }

    @Override
    public int getMinorVersion() {
        return DriverConstants.DRIVER_VERSION_MINOR;
    }

    public String getDriverName() {
        return DriverConstants.DRIVER_NAME;
    }

    public String getFullVersion() {
        // With the current constants this gives "1.0 (UPD)".
        return getMajorVersion() + "." + getMinorVersion() + " (" + DriverConstants.DRIVER_INFO + ")";
    }

}
