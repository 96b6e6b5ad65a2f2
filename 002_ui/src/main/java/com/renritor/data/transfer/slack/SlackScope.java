package com.renritor.data.transfer.slack;

/**
 * The Slack permissions a profile may hold, with the scope names Slack gives them.
 */
public enum SlackScope {
    FILES("files:write"),
    CHAT("chat:write"),
    DIRECT_MESSAGES("im:write"),
    GROUP_DIRECT_MESSAGES("mpim:write");

    private final String scope;

    SlackScope(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }
}
