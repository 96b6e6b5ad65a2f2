/*
 * Integration tests of the cloud JDBC driver against a CloudServer stub that reaches a local
 * PostgreSQL. Each test starts a server with or without WebSocket and connects through
 * DriverManager, using a URL filled in from DriverConstants.CONNECTION_URL_EXAMPLE. It then checks
 * the effect in pg_stat_activity and in the driver's captured log. Sessions are counted by
 * ApplicationName, so each test uses its own name.
 */
package com.renritor.jdbc.upd.driver.cloud;

import com.renritor.jdbc.upd.driver.RPConnection;
import com.renritor.jdbc.upd.protocol.UPDException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.cloud.CloudServer;
import stubs.postgres.LocalPostgres;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

class CloudProxyDriverTest {

    // Session names of this run, apart from other runs on the same server
    private static final String RUN = "-" + ProcessHandle.current().pid();

    /**
     * Collects the messages the driver logs during one test; fellBack and the property-info test
     * search them, which is why the handler is added before each test and removed after it.
     */
    private final List<String> driverLog = new ArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            driverLog.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private CloudServer server;

    @BeforeEach
    void captureDriverLog() {
        Logger logger = Logger.getLogger("com.renritor.jdbc.upd.driver");
        logger.setLevel(java.util.logging.Level.FINE);
        logger.addHandler(logHandler);
    }

    @AfterEach
    void stop() throws Exception {
        Logger.getLogger("com.renritor.jdbc.upd.driver").removeHandler(logHandler);
        // Every test calls startServer first, so server is set here; the URL-form test starts a
        // server only so that this call has one to close.
        server.close();
    }

    private String startServer(boolean webSocket, String dataSourceId) throws Exception {
        // Port 0 is passed, and the URL is built from server.getPort(), the port the server
        // reports.
        server = new CloudServer(0, webSocket);
        server.addDataSource("demo", "postgres", LocalPostgres.url());
        return DriverConstants.CONNECTION_URL_EXAMPLE.pattern()
            .replace("<server-host>", "localhost")
            .replace("<server-port>", String.valueOf(server.getPort()))
            .replace("<project-id>", "demo")
            .replace("<datasource-id>", dataSourceId);
    }

    private static Properties credentials(String applicationName) {
        Properties info = new Properties();
        info.setProperty("user", LocalPostgres.user());
        info.setProperty("password", LocalPostgres.password());
        // The process-id suffix ties the session to this run, so sessions() ignores connections
        // from other runs.
        info.setProperty("ApplicationName", applicationName + RUN);
        return info;
    }

    private static int sessions(String applicationName) throws Exception {
        try (Connection pg = LocalPostgres.connect();
             PreparedStatement statement = pg.prepareStatement("SELECT count(*) FROM pg_stat_activity WHERE application_name = ?")) {
            // Polls up to 21 times, 100 ms apart. A count of 0 returns at once; any other count is
            // returned after about 2 seconds. A test expecting 1 therefore waits the whole time,
            // while a session that closes late still reads as 0.
            for (int i = 0; ; i++) {
                statement.setString(1, applicationName + RUN);
                try (ResultSet rs = statement.executeQuery()) {
                    rs.next();
                    // a closed session leaves the view shortly after
                    if (rs.getInt(1) == 0 || i == 20) {
                        return rs.getInt(1);
                    }
                }
                Thread.sleep(100);
            }
        }
    }

    private boolean fellBack() {
        return driverLog.stream().anyMatch(message -> message.contains("falling back to Long-Polling"));
    }

    @Test
    void connectsOverWebSocketAndClosesOnTheServer() throws Exception {
        String url = startServer(true, "postgres");
        Connection connection = DriverManager.getConnection(url, credentials("cloud-ws"));
        assertInstanceOf(RPConnection.class, connection);
        assertEquals(1, sessions("cloud-ws"));
        assertFalse(fellBack());
        connection.close();
        assertEquals(0, sessions("cloud-ws"));
    }

    @Test
    void fallsBackToLongPollingWithoutWebSocket() throws Exception {
        String url = startServer(false, "postgres");
        try (Connection ignored = DriverManager.getConnection(url, credentials("cloud-lp"))) {
            assertEquals(1, sessions("cloud-lp"));
            assertTrue(fellBack());
        }
        assertEquals(0, sessions("cloud-lp"));
    }

    @Test
    void propertyInfoAddsTheRemoteDriversProperties() throws Exception {
        String url = startServer(true, "postgres");
        CloudProxyDriver driver = new CloudProxyDriver();
        List<String> names = Arrays.stream(driver.getPropertyInfo(url, credentials("cloud-info"))).map(p -> p.name).toList();
        String prefix = DriverConstants.DRIVER_PROPERTY_DBEAVER;
        // The three local properties come first, under the DRIVER_PROPERTY_DBEAVER prefix; remote
        // properties such as ApplicationName follow without the prefix.
        assertEquals(List.of(prefix + "user", prefix + "password", prefix + "token"), names.subList(0, 3));
        assertTrue(names.contains("ApplicationName"), names.toString());

        // Without credentials, the result is only the three local properties.
        assertEquals(3, driver.getPropertyInfo(url, new Properties()).length);

        // Swaps the data source id in the URL. getPropertyInfo then logs the remote failure and
        // still returns the three local properties instead of throwing.
        String unknown = url.replace(":postgres", ":nosuch");
        DriverPropertyInfo[] localOnly = driver.getPropertyInfo(unknown, credentials("cloud-info"));
        assertEquals(3, localOnly.length);
        assertTrue(driverLog.stream().anyMatch(message -> message.startsWith("Cannot read remote driver property info")));
    }

    @Test
    void rejectsUrlOfAnotherForm() throws Exception {
        startServer(true, "postgres");
        // For a URL of another form the driver throws, rather than declining with null.
        UPDException error = assertThrows(UPDException.class,
            () -> new CloudProxyDriver().connect("jdbc:other:localhost:" + server.getPort(), new Properties()));
        assertTrue(error.getMessage().contains("Expected URL format"));
    }

    @Test
    void unknownDataSourceFailsWithTheServersError() throws Exception {
        String url = startServer(true, "nosuch");
        SQLException error = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, credentials("cloud-unknown")));
        // The server's message reaches the caller unchanged.
        assertEquals("Data source 'nosuch' not found in project 'demo'", error.getMessage());
    }

    @Test
    void urlParameterKeepsValueHoldingEquals() throws Exception {
        // The value ends in '=', so the URL parser must split a parameter only at its first '=' to
        // keep the value whole. ApplicationName is removed from info so that only the URL sets it.
        String url = startServer(true, "postgres") + "?ApplicationName=dG9rZW4=" + RUN;
        Properties info = credentials("ignored");
        info.remove("ApplicationName");
        try (Connection ignored = DriverManager.getConnection(url, info)) {
            assertEquals(1, sessions("dG9rZW4="));
        }
    }
}
