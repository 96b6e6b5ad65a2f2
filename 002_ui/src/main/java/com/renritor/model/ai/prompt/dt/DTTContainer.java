package com.renritor.model.ai.prompt.dt;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;

/**
 * One data mapping sent to the AI, with a callback that reads up to maxRows of its source rows
 * only when the request asks for samples.
 */
public record DTTContainer(DatabaseMappingContainer container, RowSupplier rows) {

    @FunctionalInterface
    public interface RowSupplier {
        List<Object[]> getRows(int maxRows) throws DBException;
    }
}
