package com.renritor.model.ai.dt;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

/** Older version of {@link com.renritor.model.ai.prompt.dt.ResolveTargetTypeRequest}. */
public record ResolveTargetTypeRequest(DBPDataSource sourceDataSource, List<DTTContainer> containers, DBSObjectContainer targetContainer) {
}
