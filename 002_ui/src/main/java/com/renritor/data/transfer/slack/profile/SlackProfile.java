package com.renritor.data.transfer.slack.profile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renritor.data.transfer.slack.SlackScope;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBInterruptedException;
import org.jkiss.utils.CommonUtils;

/**
 * A stored way to reach Slack. Secrets are kept apart from the profile list and read by
 * {@link #resolveSecrets()}; {@link #refreshState} asks Slack which scopes the token carries.
 */
public abstract sealed class SlackProfile permits SlackTokenProfile, SlackOAuthProfile {

    /** System property with the Slack base URL, so runs and tests can point at a local server. */
    public static final String SLACK_URL_PROPERTY = "slack.url";

    private final String id;
    private final String name;
    private Set<SlackScope> capabilities = Set.of();

    protected SlackProfile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    /** The name to show: the stored one, or the id when none was stored. */
    public String getName() {
        return CommonUtils.isEmptyTrimmed(name) ? id : name;
    }

    public String getStoredName() {
        return name;
    }

    public Set<SlackScope> getCapabilities() {
        return capabilities;
    }

    public void resolveSecrets() throws DBException {
        setSecrets(SlackProfileManager.getInstance().loadSecrets(id));
    }

    /** Reads the profile's state from Slack: the scopes its token carries. */
    public abstract void refreshState(DBRProgressMonitor monitor) throws DBException;

    abstract Map<String, String> getSecrets();

    abstract void setSecrets(Map<String, String> secrets);

    /** Checks the token with auth.test and keeps the scopes Slack reports for it. */
    void readCapabilities(String token) throws DBException {
        if (CommonUtils.isEmpty(token)) {
            throw new DBException("Slack profile '" + getName() + "' has no token");
        }
        HttpResponse<String> response = callApi("auth.test", Map.of(), token);
        String scopes = response.headers().firstValue("x-oauth-scopes").orElse("");
        Set<String> granted = Arrays.stream(scopes.split(",")).map(String::trim).collect(Collectors.toSet());
        Set<SlackScope> result = EnumSet.noneOf(SlackScope.class);
        for (SlackScope scope : SlackScope.values()) {
            if (granted.contains(scope.getScope())) {
                result.add(scope);
            }
        }
        capabilities = result;
    }

    public static String getSlackUrl() {
        return System.getProperty(SLACK_URL_PROPERTY, "https://slack.com");
    }

    static String formEncode(Map<String, String> parameters) {
        return parameters.entrySet().stream()
            .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
            .collect(Collectors.joining("&"));
    }

    /** Posts a form to a Web API method; an answer without "ok" becomes a DBException with Slack's error. */
    static HttpResponse<String> callApi(String method, Map<String, String> parameters, String token) throws DBException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(getSlackUrl() + "/api/" + method))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(formEncode(parameters)));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        HttpResponse<String> response;
        try (HttpClient client = HttpClient.newHttpClient()) {
            response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new DBException("Cannot reach Slack: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            throw new DBInterruptedException("Slack request interrupted");
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(response.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new DBException("Slack " + method + " answered HTTP " + response.statusCode() + " without JSON");
        }
        if (!body.has("ok") || !body.get("ok").getAsBoolean()) {
            throw new DBException("Slack " + method + " failed: "
                + (body.has("error") ? body.get("error").getAsString() : "HTTP " + response.statusCode()));
        }
        return response;
    }

    static JsonObject parse(HttpResponse<String> response) {
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    @Override
    public String toString() {
        return getName();
    }
}
