package com.renritor.model.document;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDocumentContainer;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;

/**
 * Entity whose rows are whole documents, held under one document attribute.
 */
public abstract class DBAbstractDocumentContainer<DS extends DBPDataSource> implements DBSEntity, DBSDocumentContainer {

    private final DS dataSource;
    private DBSEntityAttribute documentAttribute;

    protected DBAbstractDocumentContainer(DS dataSource) {
        this.dataSource = dataSource;
    }

    protected abstract DBSEntityAttribute createDocumentAttribute();

    public synchronized DBSEntityAttribute getDocumentAttribute() {
        if (documentAttribute == null) {
            documentAttribute = createDocumentAttribute();
        }
        return documentAttribute;
    }

    /**
     * Documents carry no primary or foreign keys.
     */
    @Override
    public List<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) {
        return List.of();
    }

    /**
     * Documents are read into data receivers; a transfer consumer is not served.
     */
    public void readData(DBRProgressMonitor monitor, IDataTransferConsumer consumer, long maxRows) throws DBException {
        throw new DBCFeatureNotSupportedException("Documents are read through a data receiver");
    }

    @Override
    public DS getDataSource() {
        return dataSource;
    }

    /**
     * The document attribute when asked for by its name; no other attribute is known.
     */
    @Override
    public DBSEntityAttribute getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBCException {
        DBSEntityAttribute attribute = getDocumentAttribute();
        return attribute.getName().equals(attributeName) ? attribute : null;
    }
}
