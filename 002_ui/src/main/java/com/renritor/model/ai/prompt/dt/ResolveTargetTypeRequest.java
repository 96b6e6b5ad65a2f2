package com.renritor.model.ai.prompt.dt;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

/**
 * What the target types are asked for: the source data source, the data mappings and the target
 * container.
 */
public record ResolveTargetTypeRequest(
    DBPDataSource sourceDataSource,
    List<DTTContainer> containers,
    DBSObjectContainer targetContainer
) {
}
