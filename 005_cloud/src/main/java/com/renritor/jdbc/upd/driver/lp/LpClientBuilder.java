/*
 * Long-polling transport builder: connect() builds an HttpClient using the inherited timeout,
 * probes the inherited url with a GET and returns a transport that sends each request as a POST
 * body. The reply is the response body. Both requests pass through send(), which applies the url,
 * timeout and headers and accepts only status 200.
 */
package com.renritor.jdbc.upd.driver.lp;

import com.renritor.jdbc.upd.driver.rpc.RpcTransport;
import com.renritor.jdbc.upd.driver.rpc.RpcTransportBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * Long-polling transport: each request is an HTTP POST whose response, held by the server
 * until the call is done, carries the reply.
 */
public class LpClientBuilder extends RpcTransportBuilder {

    @Override
    public RpcTransport connect() throws IOException {
        // The same client is reused by every call of the returned transport until its close()
        // shuts the client down.
        HttpClient client = HttpClient.newBuilder().connectTimeout(timeout).build();
        // The server answers a GET when it serves this protocol
        send(client, HttpRequest.newBuilder().GET());

        return new RpcTransport() {
            @Override
            public String call(String request) throws IOException {
                return send(client, HttpRequest.newBuilder().POST(HttpRequest.BodyPublishers.ofString(request)));
            }

            @Override
            public void close() {
                client.close();
            }
        };
    }

    /**
     * Every request gets the inherited url, the per-request timeout and each header anew. Any
     * status other than 200 becomes an IOException; a 404, for example, yields "HTTP 404 from "
     * followed by the url and the response body. An interrupted wait is also rethrown wrapped in
     * an IOException.
     */
    private String send(HttpClient client, HttpRequest.Builder request) throws IOException {
        request.uri(URI.create(url)).timeout(timeout);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        try {
            HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IOException("HTTP " + response.statusCode() + " from " + url + ": " + response.body());
            }
            return response.body();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
