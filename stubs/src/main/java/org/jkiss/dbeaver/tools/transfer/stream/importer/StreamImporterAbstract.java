/*
 * Stand-in for the host platform's base of stream importers: the site the producer hands in, and the
 * two calls the producer makes (read the columns, import the rows).
 */
package org.jkiss.dbeaver.tools.transfer.stream.importer;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.IDataTransferProcessor;
import org.jkiss.dbeaver.tools.transfer.stream.StreamDataImporterColumnInfo;
import org.jkiss.dbeaver.tools.transfer.stream.StreamDataImporterSite;
import org.jkiss.dbeaver.tools.transfer.stream.StreamEntityMapping;
import org.jkiss.dbeaver.tools.transfer.stream.StreamTransferResultSet;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public abstract class StreamImporterAbstract implements IDataTransferProcessor {

    private StreamDataImporterSite site;

    public void init(StreamDataImporterSite site) {
        this.site = site;
    }

    public StreamDataImporterSite getSite() {
        return site;
    }

    public abstract List<StreamDataImporterColumnInfo> readColumnsInfo(StreamEntityMapping entityMapping, InputStream inputStream) throws DBException;

    public abstract void runImport(DBRProgressMonitor monitor, DBPDataSource streamDataSource, InputStream inputStream, IDataTransferConsumer consumer) throws DBException;

    /**
     * Hands the named properties on as hints on how the consumer turns values. The stand-in's
     * consumers take the values as they come, so no hint applies.
     */
    protected void applyTransformHints(StreamTransferResultSet resultSet, IDataTransferConsumer consumer, Map<String, Object> properties, String... propertyNames) {
    }
}
