/*
 * Pairs a data mapping with a callback that reads its source rows when asked.
 */
package com.renritor.model.ai.dt;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;

/** Older version of {@link com.renritor.model.ai.prompt.dt.DTTContainer}. */
public record DTTContainer(DatabaseMappingContainer container, RowSupplier rows) {

    @FunctionalInterface
    public interface RowSupplier {
        /**
         * maxRows is the row limit the caller asks for; through AIAssistantPro it becomes
         * SAMPLE_ROWS, which is 5.
         */
        List<Object[]> getRows(int maxRows) throws DBException;
    }
}
