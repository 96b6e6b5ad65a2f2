package com.renritor.jdbc.upd.driver.rpc;

import java.io.Closeable;
import java.io.IOException;

/**
 * A connected transport carrying one JSON request and its JSON response at a time
 */
public interface RpcTransport extends Closeable {

    String call(String request) throws IOException;

}
