package examples;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.renritor.jdbc.upd.driver.RPConnection;

/**
 * Start of 005_cloud: CloudDriverExample URL user password. Connects through the cloud JDBC driver
 * as a JDBC client would, prints the connection and the remote driver's properties, closes.
 */
public class CloudDriverExample {

    public static void main(String[] args) throws Exception {
        // Show the driver's fallback from WebSocket to long-polling
        Logger driverLogger = Logger.getLogger("com.renritor.jdbc.upd.driver");
        ConsoleHandler handler = new ConsoleHandler();
        handler.setLevel(Level.FINE);
        driverLogger.addHandler(handler);
        driverLogger.setLevel(Level.FINE);

        String url = args[0];
        Properties info = new Properties();
        info.setProperty("user", args[1]);
        info.setProperty("password", args[2]);

        try (Connection connection = DriverManager.getConnection(url, info)) {
            System.out.println("Connected: remote connection " + ((RPConnection) connection).getUpdConnection().getId());
        }
        Driver driver = DriverManager.getDriver(url);
        for (DriverPropertyInfo property : driver.getPropertyInfo(url, info)) {
            System.out.println("  " + property.name + " = " + property.value + (property.description == null ? "" : "  (" + property.description + ")"));
        }
    }
}
