/*
 * Opens a WebSocket with the JDK HttpClient and turns it into a blocking RpcTransport. The
 * listener assembles text frames into whole messages and queues them, or queues an IOException
 * when the socket closes or fails. call sends one request and takes the next queued entry as its
 * reply. Replies are matched to requests only by their order, which is why call is synchronized. A
 * daemon thread pings the server at DriverConstants.PING_INTERVAL from connect until close.
 */
package com.renritor.jdbc.upd.driver.ws;

import com.renritor.jdbc.upd.driver.cloud.DriverConstants;
import com.renritor.jdbc.upd.driver.rpc.RpcTransport;
import com.renritor.jdbc.upd.driver.rpc.RpcTransportBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * WebSocket transport: each request is a text message answered by the next text message.
 * A PING keeps the connection alive.
 */
public class WsClientBuilder extends RpcTransportBuilder {

    @Override
    public RpcTransport connect() throws IOException {
        // This queue is the only hand-off between the listener thread, which adds, and the calling
        // thread, which takes. It holds String replies and IOException markers.
        BlockingQueue<Object> messages = new LinkedBlockingQueue<>();
        WebSocket.Builder builder = HttpClient.newHttpClient().newWebSocketBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (timeout != null) {
            builder.connectTimeout(timeout);
        }
        WebSocket webSocket;
        try {
            webSocket = builder.buildAsync(URI.create(url), new WebSocket.Listener() {
                // A message may arrive over several onText calls; fragments collect here until the
                // one flagged last, and then the buffer is reset for the next message.
                private final StringBuilder text = new StringBuilder();

                @Override
                public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                    text.append(data);
                    if (last) {
                        messages.add(text.toString());
                        text.setLength(0);
                    }
                    // Requests the next frame; without this call the WebSocket delivers no further
                    // messages.
                    webSocket.request(1);
                    return null;
                }

                @Override
                public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
                    // Queued like a reply so that a caller blocked in take or poll wakes up with
                    // the failure instead of waiting.
                    messages.add(new IOException("Connection closed: " + statusCode + " " + reason));
                    return null;
                }

                @Override
                public void onError(WebSocket webSocket, Throwable error) {
                    messages.add(new IOException(error));
                }
            }).get();
        } catch (ExecutionException e) {
            // A failed handshake surfaces as an ExecutionException, so its cause is what callers
            // see.
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "UPD ping");
            thread.setDaemon(true);
            return thread;
        });
        long interval = DriverConstants.PING_INTERVAL.toMillis();
        pinger.scheduleAtFixedRate(() -> webSocket.sendPing(ByteBuffer.wrap(DriverConstants.PING_MESSAGE)), interval, interval, TimeUnit.MILLISECONDS);

        return new RpcTransport() {
            @Override
            public synchronized String call(String request) throws IOException {
                try {
                    webSocket.sendText(request, true).get();
                    // poll returns null once the timeout elapses, which becomes the 'No reply'
                    // error below; with no timeout, take waits indefinitely.
                    Object reply = timeout == null ? messages.take() : messages.poll(timeout.toMillis(), TimeUnit.MILLISECONDS);
                    if (reply instanceof IOException e) {
                        throw e;
                    } else if (reply == null) {
                        throw new IOException("No reply in " + timeout);
                    }
                    return (String) reply;
                } catch (ExecutionException e) {
                    throw new IOException(e.getCause());
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }

            @Override
            public void close() {
                // Stops pinging before the close handshake; join waits until the close frame has
                // been sent.
                pinger.shutdownNow();
                webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
            }
        };
    }
}
