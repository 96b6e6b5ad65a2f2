/*
 * Stand-in for the host platform's AI settings: whether AI is off, and the API token of the AI
 * service (none until set).
 */
package org.jkiss.dbeaver.model.ai;

public class AISettings {

    private boolean aiDisabled;
    private String apiToken;

    public boolean isAiDisabled() {
        return aiDisabled;
    }

    public void setAiDisabled(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }
}
