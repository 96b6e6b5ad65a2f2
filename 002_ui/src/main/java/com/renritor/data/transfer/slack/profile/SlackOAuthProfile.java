/*
 * Holds a Slack app's client credentials, the settings for browser consent, and the tokens from
 * the last successful exchange. authorize runs the OAuth v2 code flow: a loopback HTTP server
 * receives the redirect, the browser opens Slack's authorize page, and a polling loop waits for
 * the callback while watching for cancellation. After the state check, the returned code is
 * exchanged for tokens. refreshState uses the same exchange with the refresh grant when the access
 * token is no longer valid. getSecrets and setSecrets turn the client secret and tokens into a
 * string map and back.
 */
package com.renritor.data.transfer.slack.profile;

import com.google.gson.JsonObject;
import com.renritor.data.transfer.slack.SlackScope;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBInterruptedException;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.utils.CommonUtils;

/**
 * A Slack profile of an app with token rotation: the client credentials, the parameters of the
 * last authorization, and the tokens Slack gave for it.
 */
public final class SlackOAuthProfile extends SlackProfile {

    private final String clientId;
    /**
     * Not final because setSecrets replaces it.
     */
    private String clientSecret;
    private final AuthorizationParameters authorizationParameters;
    /**
     * Null until an authorization or a stored secrets map supplies tokens.
     */
    private SlackOAuthTokens tokens;

    public SlackOAuthProfile(String id,
                             String name,
                             String clientId,
                             String clientSecret,
                             AuthorizationParameters authorizationParameters,
                             SlackOAuthTokens tokens) {
        super(id, name);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.authorizationParameters = authorizationParameters;
        this.tokens = tokens;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public AuthorizationParameters getAuthorizationParameters() {
        return authorizationParameters;
    }

    public SlackOAuthTokens getTokens() {
        return tokens;
    }

    /**
     * Exchanges the refresh token for a new access token when there is no valid one, then reads
     * the scopes of the access token.
     */
    @Override
    public void refreshState(DBRProgressMonitor monitor) throws DBException {
        if (tokens == null) {
            throw new DBException("Slack profile '" + getName() + "' is not authorized");
        }
        // The refresh grant replaces all tokens; if Slack sends no new refresh token, exchange
        // keeps the old one.
        if (!tokens.isAccessTokenValid()) {
            tokens = exchange(Map.of("grant_type", "refresh_token", "refresh_token", tokens.refreshToken()));
        }
        readCapabilities(tokens.accessToken());
    }

    /**
     * Runs the OAuth flow: listens for the callback, opens Slack's authorize page in the browser,
     * and exchanges the code it sends back for tokens. The tokens change only on success.
     */
    public void authorize(DBRProgressMonitor monitor) throws DBException {
        String state = generateId();
        CompletableFuture<Map<String, String>> callback = new CompletableFuture<>();
        HttpServer server;
        try {
            // Binds to loopback only; backlog 0 lets the system choose the default queue length.
            server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), authorizationParameters.callbackPort()), 0);
        } catch (IOException e) {
            throw new DBException("Cannot listen for the Slack callback on port " + authorizationParameters.callbackPort(), e);
        }
        // The page is sent before the future completes; CompletableFuture keeps only the first
        // completion, so repeated hits to the endpoint are ignored.
        server.createContext(authorizationParameters.callbackEndpoint(), exchange -> {
            byte[] page = "Slack authorization finished, this window may be closed.".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            callback.complete(parseQuery(exchange.getRequestURI().getRawQuery()));
        });
        // The server starts before the browser opens, so the redirect cannot arrive before
        // anything listens.
        server.start();
        try {
            // Uses the bound port, which is the OS-chosen one when callbackPort is 0; the exchange
            // must send this same redirect_uri.
            String redirectUri = "http://localhost:" + server.getAddress().getPort() + authorizationParameters.callbackEndpoint();
            String scopes = authorizationParameters.scopes().stream().map(SlackScope::getScope).collect(Collectors.joining(","));
            Map<String, String> query = new LinkedHashMap<>();
            query.put("client_id", clientId);
            // BOT scopes go in scope and user scopes in user_scope; the names are joined with
            // commas in the set's iteration order.
            query.put(authorizationParameters.scopeType() == AuthorizationParameters.ScopeType.BOT ? "scope" : "user_scope", scopes);
            query.put("redirect_uri", redirectUri);
            query.put("state", state);
            ShellUtils.launchProgram(getSlackUrl() + "/oauth/v2/authorize?" + formEncode(query));

            Map<String, String> answer = null;
            // Waiting in 200 ms slices checks cancellation about five times a second.
            while (answer == null) {
                if (monitor.isCanceled()) {
                    throw new DBInterruptedException("Slack authorization cancelled");
                }
                try {
                    answer = callback.get(200, TimeUnit.MILLISECONDS);
                } catch (TimeoutException ignored) {
                    // Still waiting for the browser
                } catch (InterruptedException | ExecutionException e) {
                    // Interruption or a failed future ends the flow as an interruption, and
                    // finally still stops the server.
                    throw new DBInterruptedException("Slack authorization interrupted");
                }
            }
            if (answer.containsKey("error")) {
                throw new DBException("Slack authorization failed: " + answer.get("error"));
            }
            // A state other than the one sent, or an empty code, rejects the answer before any
            // token request.
            if (!state.equals(answer.get("state")) || CommonUtils.isEmpty(answer.get("code"))) {
                throw new DBException("Slack authorization answered without a matching code");
            }
            // tokens is assigned only here, so any earlier failure leaves the previous tokens in
            // place.
            tokens = exchange(Map.of("code", answer.get("code"), "redirect_uri", redirectUri));
        } finally {
            // stop(0) in finally frees the port on success, error and cancellation alike.
            server.stop(0);
        }
    }

    private SlackOAuthTokens exchange(Map<String, String> grant) throws DBException {
        Map<String, String> parameters = new HashMap<>(grant);
        parameters.put("client_id", clientId);
        // A null client secret is sent as an empty value rather than left out.
        parameters.put("client_secret", CommonUtils.notEmpty(clientSecret));
        JsonObject answer = parse(callApi("oauth.v2.access", parameters, null));
        // Bot tokens come at the top level; a user-only grant puts the user's under authed_user.
        JsonObject source = answer.has("access_token") ? answer : answer.getAsJsonObject("authed_user");
        if (source == null || !source.has("access_token")) {
            throw new DBException("Slack gave no access token");
        }
        // expires_in absent gives 0, meaning no expiry is stored; otherwise it is made absolute,
        // e.g. now 1000 s plus 3600 gives 4600.
        long expiresIn = source.has("expires_in") ? source.get("expires_in").getAsLong() : 0;
        return new SlackOAuthTokens(
            source.get("access_token").getAsString(),
            source.has("refresh_token") ? source.get("refresh_token").getAsString() : tokens == null ? null : tokens.refreshToken(),
            expiresIn == 0 ? 0 : System.currentTimeMillis() / 1000 + expiresIn
        );
    }

    /**
     * A null query gives an empty map; pieces without "=" or starting with "=" are skipped; for a
     * repeated key the last value wins.
     */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        for (String pair : CommonUtils.notEmpty(query).split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                result.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    @Override
    Map<String, String> getSecrets() {
        Map<String, String> secrets = new HashMap<>();
        secrets.put("clientSecret", clientSecret);
        if (tokens != null) {
            secrets.put("accessToken", tokens.accessToken());
            secrets.put("refreshToken", tokens.refreshToken());
            secrets.put("expiresAt", Long.toString(tokens.expiresAt()));
        }
        return secrets;
    }

    @Override
    void setSecrets(Map<String, String> secrets) {
        clientSecret = secrets.get("clientSecret");
        // tokens become null only when both tokens are absent; a missing expiresAt reads as 0, and
        // a non-numeric one makes parseLong throw.
        tokens = secrets.get("refreshToken") == null && secrets.get("accessToken") == null ? null : new SlackOAuthTokens(
            secrets.get("accessToken"),
            secrets.get("refreshToken"),
            Long.parseLong(secrets.getOrDefault("expiresAt", "0"))
        );
    }

    /**
     * Where Slack sends the user back after consent, and what is asked for.
     */
    public record AuthorizationParameters(String callbackEndpoint, int callbackPort, ScopeType scopeType, Set<SlackScope> scopes) {

        /**
         * Chooses the query key used for the scopes in authorize.
         */
        public enum ScopeType {
            USER,
            BOT
        }
    }
}
