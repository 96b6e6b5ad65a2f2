/*
 * Stand-in for the Slack Web API and its OAuth endpoints (JDK HttpServer on localhost):
 * POST /api/auth.test checks the bearer token and reports its scopes in x-oauth-scopes,
 * POST /api/oauth.v2.access turns a code or a refresh token into tokens,
 * GET /oauth/v2/authorize redirects to the given redirect_uri with a code, as a consenting user would.
 */
package stubs.slack;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SlackServer implements AutoCloseable {

    /** What a token or a code was granted: the app, whether it is a bot grant, the scopes. */
    private record Grant(String clientId, boolean bot, String scopes, String redirectUri) {
    }

    private static final long EXPIRES_IN = 43200;

    private final HttpServer server;
    private final Map<String, String> clientSecrets = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();

    public SlackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/auth.test", this::authTest);
        server.createContext("/api/oauth.v2.access", this::oauthAccess);
        server.createContext("/oauth/v2/authorize", this::authorize);
        server.start();
    }

    /** Base URL to give the Slack code (its slack.url setting). */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** A static token that auth.test accepts, with comma-separated scopes. */
    public void addToken(String token, String scopes) {
        accessTokens.put(token, new Grant(null, token.startsWith("xoxb-"), scopes, null));
    }

    /** An app that may run the OAuth flow. */
    public void addClient(String clientId, String clientSecret) {
        clientSecrets.put(clientId, clientSecret);
    }

    private void authTest(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the Authorization header is read; Slack also accepts the token as a token argument
        // in the request body.
        Grant grant = authorization == null || !authorization.startsWith("Bearer ")
            ? null : accessTokens.get(authorization.substring(7));
        JsonObject answer = new JsonObject();
        if (grant == null) {
            answer.addProperty("ok", false);
            answer.addProperty("error", authorization == null ? "not_authed" : "invalid_auth");
        } else {
            answer.addProperty("ok", true);
            answer.addProperty("url", getUrl() + "/");
            // Team and user are fixed words, and the team_id and user_id that Slack returns are
            // left out.
            answer.addProperty("team", "Local team");
            answer.addProperty("user", grant.bot() ? "bot" : "user");
            exchange.getResponseHeaders().add("x-oauth-scopes", grant.scopes());
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private void oauthAccess(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Client credentials come only from the form here, while Slack also takes them through
        // HTTP Basic authentication.
        String clientId = form.getOrDefault("client_id", "");
        Grant grant = null;
        String error;
        if (!clientSecrets.containsKey(clientId)) {
            error = "invalid_client_id";
        } else if (!clientSecrets.get(clientId).equals(form.get("client_secret"))) {
            error = "bad_client_secret";
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            grant = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
            error = "invalid_refresh_token";
        } else {
            grant = codes.remove(form.getOrDefault("code", ""));
            error = "invalid_code";
            if (grant != null && !grant.redirectUri().equals(form.get("redirect_uri"))) {
                grant = null;
                error = "bad_redirect_uri";
            }
        }
        JsonObject answer = new JsonObject();
        if (grant == null || !grant.clientId().equals(clientId)) {
            answer.addProperty("ok", false);
            answer.addProperty("error", error);
        } else {
            // Rotating tokens: a new access and refresh token each time, the used refresh token gone
            String accessToken = "xoxe.xox" + (grant.bot() ? "b-" : "p-") + UUID.randomUUID();
            String refreshToken = "xoxe-" + UUID.randomUUID();
            accessTokens.put(accessToken, grant);
            refreshTokens.put(refreshToken, grant);
            JsonObject tokens = new JsonObject();
            tokens.addProperty("access_token", accessToken);
            tokens.addProperty("token_type", grant.bot() ? "bot" : "user");
            tokens.addProperty("scope", grant.scopes());
            tokens.addProperty("refresh_token", refreshToken);
            // Access tokens and codes never expire in this stub even though expires_in is
            // reported, whereas Slack's rotating access tokens lapse after that time and its codes
            // after ten minutes.
            tokens.addProperty("expires_in", EXPIRES_IN);
            answer.addProperty("ok", true);
            if (grant.bot()) {
                answer.asMap().putAll(tokens.asMap());
            } else {
                answer.add("authed_user", tokens);
            }
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String redirectUri = query.get("redirect_uri");
        if (!clientSecrets.containsKey(query.getOrDefault("client_id", "")) || redirectUri == null) {
            send(exchange, 400, "text/plain", "Unknown client or no redirect_uri");
            return;
        }
        // A request with both scope and user_scope gives only a bot grant here, whereas Slack
        // grants a bot token and a user token together.
        boolean bot = query.containsKey("scope");
        String code = UUID.randomUUID().toString();
        codes.put(code, new Grant(query.get("client_id"), bot, query.get(bot ? "scope" : "user_scope"), redirectUri));
        String state = query.get("state");
        exchange.getResponseHeaders().add("Location", redirectUri + "?code=" + code
            + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> result = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Arguments: PORT [TOKEN SCOPES] [CLIENT_ID CLIENT_SECRET]; runs until killed. */
    public static void main(String[] args) throws IOException {
        SlackServer slack = new SlackServer(Integer.parseInt(args[0]));
        if (args.length >= 3) {
            slack.addToken(args[1], args[2]);
        }
        if (args.length >= 5) {
            slack.addClient(args[3], args[4]);
        }
        System.out.println("Slack stand-in at " + slack.getUrl());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            slack.close();
        }
    }
}
