/*
 * Feeds an EDB package's extended definition text into the SQL source viewer.
 */
package com.renritor.db.edb.ui.editor;

import com.renritor.db.edb.model.EDBPackage;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.editors.sql.SQLSourceViewer;

public class EDBPackageDefinitionViewer extends SQLSourceViewer<EDBPackage> {

    @Override
    protected String getSourceText(DBRProgressMonitor monitor) throws DBException {
        EDBPackage pack = getSourceObject();
        // When no package is bound, the base viewer's own source text is returned instead.
        return pack != null ? pack.getExtendedDefinitionText(monitor) : super.getSourceText(monitor);
    }

}
