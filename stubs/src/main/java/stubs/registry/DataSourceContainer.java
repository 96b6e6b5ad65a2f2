/*
 * Stand-in for the host platform's data source container: a saved connection (its configuration) that
 * creates its data source, and the data source's session manager, as a plugin.xml declares them under
 * the extension point "datasource".
 */
package stubs.registry;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.w3c.dom.Element;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DataSourceContainer implements DBPDataSourceContainer {

    private final Element declaration;
    private final DBPConnectionConfiguration configuration;
    private DBPDataSource dataSource;

    /** A container for the data source declared with the given id. */
    public DataSourceContainer(String id, DBPConnectionConfiguration configuration) {
        this.declaration = PluginXml.extensions("datasource").stream()
            .filter(element -> id.equals(element.getAttribute("id"))).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No data source " + id + " in plugin.xml"));
        this.configuration = configuration;
    }

    /** Creates the declared data source with its (monitor, container) constructor. */
    public DBPDataSource connect(DBRProgressMonitor monitor) throws DBException {
        try {
            // The class is built straight from the declaration's class attribute, while the host
            // platform opens data sources through the driver's data source provider.
            dataSource = (DBPDataSource) Class.forName(declaration.getAttribute("class"))
                .getConstructor(DBRProgressMonitor.class, DBPDataSourceContainer.class).newInstance(monitor, this);
            return dataSource;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof DBException error ? error : new DBException("Can't connect", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new DBException("Can't create " + declaration.getAttribute("class"), e);
        }
    }

    public void disconnect(DBRProgressMonitor monitor) {
        if (dataSource != null) {
            dataSource.shutdown(monitor);
        }
    }

    /** The declared session manager, built on the connected data source. */
    public DBAServerSessionManager<?> createSessionManager() throws ReflectiveOperationException {
        Element manager = PluginXml.children(declaration, "session-manager").getFirst();
        for (Constructor<?> constructor : Class.forName(manager.getAttribute("class")).getConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(dataSource)) {
                return (DBAServerSessionManager<?>) constructor.newInstance(dataSource);
            }
        }
        throw new NoSuchMethodException("No constructor taking the data source in " + manager.getAttribute("class"));
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        // A name made from the label and address, where the host platform returns the name saved
        // with the connection.
        return declaration.getAttribute("label") + " " + configuration.getHostName() + ":" + configuration.getHostPort();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
