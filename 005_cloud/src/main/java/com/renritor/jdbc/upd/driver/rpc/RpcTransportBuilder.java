package com.renritor.jdbc.upd.driver.rpc;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

/**
 * Settings of a transport: server URL, request headers and timeout
 */
public abstract class RpcTransportBuilder {

    protected String url;
    protected Map<String, String> headers = Map.of();
    protected Duration timeout;

    public RpcTransportBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RpcTransportBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public RpcTransportBuilder timeout(Duration timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Connects to the server; fails when it can't be reached
     */
    public abstract RpcTransport connect() throws IOException;
}
