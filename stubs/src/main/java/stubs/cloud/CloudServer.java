/*
 * Stand-in for the cloud server that the cloud JDBC driver (005_cloud) reaches. It serves the UPD
 * protocol, JSON calls {"method", "params"} answered by {"result"} or {"error"}, on one port:
 * over WebSocket at /api/ws/upd (Java-WebSocket) and over HTTP long-polling at /api/upd (the JDK's
 * HttpServer); a front socket hands each connection to the one its request asks for. The WebSocket
 * side can be left off, so that the driver's fallback is seen. Each project id + data source id
 * maps to a JDBC URL given to the server; openConnection opens a real JDBC connection there.
 */
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import stubs.postgres.LocalPostgres;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class CloudServer implements Closeable {

    static final String VERSION_HEADER = "X-UPD-Protocol-Version";

    private final Gson gson = new Gson();
    private final Map<String, String> dataSources = new ConcurrentHashMap<>();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, String> connectionUrls = new ConcurrentHashMap<>();
    private final ServerSocket front;
    private final HttpServer http;
    private final Ws webSocket;

    public CloudServer(int port, boolean webSocketOn) throws IOException {
        // Loads the JDBC drivers with this thread's class loader, which sees the class path (exec:java)
        DriverManager.drivers().count();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/api/upd", this::handleHttp);
        http.start();
        webSocket = webSocketOn ? new Ws(new InetSocketAddress(loopback, 0)) : null;
        if (webSocket != null) {
            webSocket.start();
            try {
                webSocket.started.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        front = new ServerSocket(port, 50, loopback);
        Thread.ofPlatform().name("cloud-server").start(this::acceptLoop);
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void addDataSource(String projectId, String dataSourceId, String jdbcUrl) {
        dataSources.put(projectId + "/" + dataSourceId, jdbcUrl);
    }

    @Override
    public void close() throws IOException {
        front.close();
        http.stop(0);
        if (webSocket != null) {
            try {
                webSocket.stop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (String id : connections.keySet()) {
            closeConnection(id);
        }
    }

    // Front: reads the request head and hands the connection to the WebSocket or the HTTP side
    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                Thread.ofVirtual().start(() -> forward(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void forward(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, matched = 0; matched < 4 && (b = in.read()) != -1; ) {
                head.write(b);
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("upgrade: websocket");
            int port = upgrade && webSocket != null ? webSocket.getPort() : http.getAddress().getPort();
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), port)) {
                OutputStream toBackend = backend.getOutputStream();
                toBackend.write(head.toByteArray());
                Thread.ofVirtual().start(() -> {
                    try {
                        in.transferTo(toBackend);
                        backend.shutdownOutput();
                    } catch (IOException ignored) {
                        // one side closed
                    }
                });
                backend.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException ignored) {
            // one side closed
        }
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        if (exchange.getRequestHeaders().getFirst(VERSION_HEADER) == null) {
            status = 400;
            reply = "Missing " + VERSION_HEADER;
        } else if ("POST".equals(exchange.getRequestMethod())) {
            reply = handle(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), null);
        } else {
            reply = "UPD " + exchange.getRequestHeaders().getFirst(VERSION_HEADER);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs one call; connections it opens are added to {@code opened} when given
     */
    private String handle(String request, Set<String> opened) {
        JsonObject reply = new JsonObject();
        try {
            JsonObject call = gson.fromJson(request, JsonObject.class);
            JsonArray params = call.getAsJsonArray("params");
            switch (call.get("method").getAsString()) {
                case "openConnection" -> {
                    JsonObject endpoint = params.get(0).getAsJsonObject();
                    String projectId = endpoint.get("projectId").getAsString();
                    String dataSourceId = endpoint.get("dataSourceId").getAsString();
                    String url = dataSources.get(projectId + "/" + dataSourceId);
                    if (url == null) {
                        throw new IllegalArgumentException("Data source '" + dataSourceId + "' not found in project '" + projectId + "'");
                    }
                    Properties properties = gson.fromJson(params.get(2), Properties.class);
                    String id = UUID.randomUUID().toString();
                    connections.put(id, DriverManager.getConnection(url, properties));
                    connectionUrls.put(id, url);
                    if (opened != null) {
                        opened.add(id);
                    }
                    System.out.println("Opened connection " + id + " to " + url + (opened != null ? " over WebSocket" : " over long-polling"));
                    JsonObject result = new JsonObject();
                    result.addProperty("id", id);
                    reply.add("result", result);
                }
                case "readDriverProperties" -> {
                    String id = params.get(0).getAsString();
                    connection(id);
                    String url = connectionUrls.get(id);
                    reply.add("result", gson.toJsonTree(DriverManager.getDriver(url).getPropertyInfo(url, new Properties())));
                }
                case "closeConnection" -> {
                    connection(params.get(0).getAsString());
                    closeConnection(params.get(0).getAsString());
                }
                default -> throw new IllegalArgumentException("Unknown method " + call.get("method"));
            }
        } catch (Exception e) {
            reply.addProperty("error", e.getMessage());
        }
        return reply.toString();
    }

    private Connection connection(String id) {
        Connection connection = connections.get(id);
        if (connection == null) {
            throw new IllegalArgumentException("Connection " + id + " is not open");
        }
        return connection;
    }

    private void closeConnection(String id) {
        Connection connection = connections.remove(id);
        connectionUrls.remove(id);
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ignored) {
            // closed anyway
        }
    }

    private class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Ws(InetSocketAddress address) {
            super(address);
            setReuseAddr(true);
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
            if (!request.getResourceDescriptor().equals("/api/ws/upd") || !request.hasFieldValue(VERSION_HEADER)) {
                throw new InvalidDataException(404, "Not a UPD request");
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.setAttachment(ConcurrentHashMap.newKeySet());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Set<String> opened = conn.getAttachment();
            opened.forEach(CloudServer.this::closeConnection);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            conn.send(handle(message, conn.getAttachment()));
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            // the connection closes
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /**
     * CloudServer [PORT] [--no-ws]: serves project "demo", data source "postgres" (the local PostgreSQL)
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 8978;
        boolean webSocketOn = !java.util.List.of(args).contains("--no-ws");
        CloudServer server = new CloudServer(port, webSocketOn);
        server.addDataSource("demo", "postgres", LocalPostgres.url());
        System.out.println("Cloud server on localhost:" + server.getPort() + (webSocketOn ? " (WebSocket and long-polling)" : " (long-polling only)")
            + ": project 'demo', data source 'postgres' -> " + LocalPostgres.url());
    }
}
