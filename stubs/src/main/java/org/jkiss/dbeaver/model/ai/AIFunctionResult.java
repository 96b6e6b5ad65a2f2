/*
 * Stand-in for the host platform's AI function result: its kind, the text shown to the user and
 * the callback that performs the action again.
 */
package org.jkiss.dbeaver.model.ai;

import org.jkiss.dbeaver.model.runtime.DBRRunnableWithReturn;

public class AIFunctionResult {

    private final AIFunctionType type;
    private final String text;
    private final DBRRunnableWithReturn<?> callback;

    public AIFunctionResult(AIFunctionType type, String text, DBRRunnableWithReturn<?> callback) {
        this.type = type;
        this.text = text;
        this.callback = callback;
    }

    public AIFunctionType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public DBRRunnableWithReturn<?> getCallback() {
        return callback;
    }
}
