/*
 * Holds a single token, which is kept in secure storage under the key "token"; readProfile builds
 * it without one, so refreshState needs resolveSecrets first or readCapabilities rejects the empty
 * token.
 */
package com.renritor.data.transfer.slack.profile;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A Slack profile with one static token.
 */
public final class SlackTokenProfile extends SlackProfile {

    private String token;

    public SlackTokenProfile(String id, String name, String token) {
        super(id, name);
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void refreshState(DBRProgressMonitor monitor) throws DBException {
        readCapabilities(token);
    }

    @Override
    Map<String, String> getSecrets() {
        Map<String, String> secrets = new HashMap<>();
        secrets.put("token", token);
        return secrets;
    }

    @Override
    void setSecrets(Map<String, String> secrets) {
        // A map without a "token" entry, such as the empty one loadSecrets returns when nothing is
        // stored, sets the token to null.
        token = secrets.get("token");
    }
}
