/*
 * Sample data for the data transfer's example and tests: an in-process H2 database with the
 * schema SHOP (CUSTOMERS, and ORDERS whose foreign key references CUSTOMERS, a few rows each) and
 * the empty schema TARGET, opened through the stand-in generic JDBC model; and the transfer the
 * host sets up from SHOP's tables to TARGET.
 */
package stubs.h2;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.impl.generic.GenericDataSource;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferProducer;

public final class SampleDatabase {

    private SampleDatabase() {
    }

    /** Creates the database of that name (once per name in a process). */
    public static GenericDataSource create(String name) throws SQLException {
        String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA SHOP");
            statement.execute("CREATE SCHEMA TARGET");
            statement.execute("CREATE TABLE SHOP.CUSTOMERS (ID INTEGER, NAME VARCHAR(40) NOT NULL, CITY VARCHAR(40),"
                + " CONSTRAINT PK_CUSTOMERS PRIMARY KEY (ID))");
            statement.execute("CREATE TABLE SHOP.ORDERS (ID INTEGER, CUSTOMER_ID INTEGER NOT NULL, AMOUNT NUMERIC(10, 2), ORDERED DATE,"
                + " CONSTRAINT PK_ORDERS PRIMARY KEY (ID),"
                + " CONSTRAINT FK_ORDERS_CUSTOMER FOREIGN KEY (CUSTOMER_ID) REFERENCES SHOP.CUSTOMERS (ID))");
            insert(connection, "INSERT INTO SHOP.CUSTOMERS VALUES (?, ?, ?)",
                new Object[]{1, "Ann Lee", "Oslo"},
                new Object[]{2, "Bob Stone", "Lisbon"},
                new Object[]{3, "Carla Diaz", "Madrid"});
            insert(connection, "INSERT INTO SHOP.ORDERS VALUES (?, ?, ?, ?)",
                new Object[]{10, 1, new BigDecimal("19.90"), Date.valueOf("2024-03-01")},
                new Object[]{11, 1, new BigDecimal("5.00"), Date.valueOf("2024-03-04")},
                new Object[]{12, 3, new BigDecimal("120.50"), Date.valueOf("2024-03-09")});
        }
        return new GenericDataSource("H2 " + name, url);
    }

    /** One database producer per table of SHOP, one database consumer into TARGET. */
    public static DataTransferSettings createTransfer(GenericDataSource dataSource) throws DBException {
        List<DatabaseTransferProducer> producers = dataSource.getSchema("SHOP").getChildren(new VoidProgressMonitor()).stream()
            .map(DatabaseTransferProducer::new)
            .toList();
        DatabaseTransferConsumer consumer = new DatabaseTransferConsumer();
        DataTransferSettings settings = new DataTransferSettings(producers, List.of(consumer));
        ((DatabaseConsumerSettings) settings.getNodeSettings(consumer)).setContainer(dataSource.getSchema("TARGET"));
        return settings;
    }

    private static void insert(Connection connection, String sql, Object[]... rows) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    statement.setObject(i + 1, row[i]);
                }
                statement.executeUpdate();
            }
        }
    }
}
