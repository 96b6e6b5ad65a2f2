/*
 * Stand-in for the host platform's database consumer settings: the target container, the table
 * mappings by source, and the extra mapping objects that the providers declared in plugin.xml add
 * to each table mapping (built once per mapping).
 */
package org.jkiss.dbeaver.tools.transfer.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.tools.transfer.IDataTransferSettings;
import org.w3c.dom.Element;
import stubs.registry.PluginXml;

/**
 * Holds the target container and the table mappings in source order. getExtraMappingObjects builds
 * a mapping's list once from every declared provider and caches it; if a provider throws, nothing
 * is cached and the next call retries.
 */
public class DatabaseConsumerSettings implements IDataTransferSettings {

    private DBSObjectContainer container;
    private final Map<DBSDataContainer, DatabaseMappingContainer> dataMappings = new LinkedHashMap<>();
    private final Map<DatabaseMappingContainer, List<DatabaseMappingObject>> extraMappingObjects = new HashMap<>();

    public DBSObjectContainer getContainer() {
        return container;
    }

    public void setContainer(DBSObjectContainer container) {
        this.container = container;
    }

    public Map<DBSDataContainer, DatabaseMappingContainer> getDataMappings() {
        return dataMappings;
    }

    public List<DatabaseMappingObject> getExtraMappingObjects(DBRProgressMonitor monitor, DatabaseMappingContainer mapping) throws DBException {
        List<DatabaseMappingObject> objects = extraMappingObjects.get(mapping);
        if (objects == null) {
            objects = new ArrayList<>();
            for (Element provider : PluginXml.extensions("databaseMappingObjects")) {
                objects.addAll(PluginXml.createInstance(provider, "class", DatabaseMappingObjectProvider.class)
                    .createMappingObjects(monitor, mapping));
            }
            extraMappingObjects.put(mapping, objects);
        }
        return objects;
    }
}
