/*
 * Stand-in for the host platform's generic JDBC model: a table with its columns, primary key and
 * foreign keys (read once from the JDBC metadata), whose rows are read with a plain SELECT.
 */
package org.jkiss.dbeaver.model.impl.generic;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;

public class GenericTable implements DBSEntity, DBSDataManipulator {

    private final GenericSchema schema;
    private final String name;
    private List<Column> columns;
    private List<Key> constraints;

    GenericTable(GenericSchema schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GenericDataSource getDataSource() {
        return schema.getDataSource();
    }

    @Override
    public GenericSchema getParentObject() {
        return schema;
    }

    @Override
    public synchronized List<Column> getAttributes(DBRProgressMonitor monitor) throws DBException {
        if (columns == null) {
            columns = getDataSource().readMetadata(meta -> meta.getColumns(null, schema.getName(), name, null),
                rs -> new Column(this, rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE")));
        }
        return columns;
    }

    @Override
    public synchronized List<Key> getConstraints(DBRProgressMonitor monitor) throws DBException {
        if (constraints == null) {
            List<KeyColumn> keyColumns = new ArrayList<>(getDataSource().readMetadata(meta -> meta.getPrimaryKeys(null, schema.getName(), name),
                rs -> new KeyColumn(rs.getString("PK_NAME"), rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"), null, null)));
            keyColumns.addAll(getDataSource().readMetadata(meta -> meta.getImportedKeys(null, schema.getName(), name),
                rs -> new KeyColumn(rs.getString("FK_NAME"), rs.getInt("KEY_SEQ"), rs.getString("FKCOLUMN_NAME"),
                    rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_NAME"))));
            keyColumns.sort(Comparator.comparingInt(KeyColumn::sequence));
            Map<String, Key> keys = new LinkedHashMap<>();
            for (KeyColumn keyColumn : keyColumns) {
                GenericTable referenced = keyColumn.referencedTable() == null ? null
                    : getDataSource().getSchema(keyColumn.referencedSchema()).getTable(monitor, keyColumn.referencedTable());
                keys.computeIfAbsent(keyColumn.name(), it -> new Key(this, it,
                        referenced == null ? DBSEntityConstraintType.PRIMARY_KEY : DBSEntityConstraintType.FOREIGN_KEY, new ArrayList<>(), referenced))
                    .columns().add(getAttributes(monitor).stream().filter(c -> c.name().equals(keyColumn.column())).findFirst().orElseThrow());
            }
            constraints = new ArrayList<>(keys.values());
        }
        return constraints;
    }

    @Override
    public void readData(DBRProgressMonitor monitor, IDataTransferConsumer consumer, long maxRows) throws DBException {
        try (GenericDataSource.Session session = getDataSource().openSession(monitor, DBCExecutionPurpose.UTIL, "Read data");
             Statement statement = session.connection().createStatement();
             ResultSet rs = statement.executeQuery("SELECT * FROM " + quote(schema.getName()) + "." + quote(name))) {
            session.fetchRows(monitor, rs, consumer, maxRows);
        } catch (SQLException e) {
            throw new DBException("Cannot read " + name + ": " + e.getMessage(), e);
        }
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    private record KeyColumn(String name, int sequence, String column, String referencedSchema, String referencedTable) {
    }

    /** A column of a table or a query's result; character types carry their length in the full type name. */
    public record Column(DBSEntity owner, String name, String typeName, int size) implements DBSEntityAttribute {

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public String getFullTypeName() {
            return typeName.contains("CHAR") ? typeName + "(" + size + ")" : typeName;
        }

        @Override
        public DBPDataSource getDataSource() {
            return owner.getDataSource();
        }
    }

    /** A primary key, or a foreign key with the table it references. */
    public record Key(GenericTable table, String name, DBSEntityConstraintType type, List<Column> columns, GenericTable referenced)
        implements DBSEntityAssociation {

        @Override
        public String getName() {
            return name;
        }

        @Override
        public DBSEntityConstraintType getConstraintType() {
            return type;
        }

        @Override
        public List<Column> getAttributes(DBRProgressMonitor monitor) {
            return columns;
        }

        @Override
        public GenericTable getReferencedEntity() {
            return referenced;
        }

        @Override
        public GenericDataSource getDataSource() {
            return table.getDataSource();
        }
    }
}
