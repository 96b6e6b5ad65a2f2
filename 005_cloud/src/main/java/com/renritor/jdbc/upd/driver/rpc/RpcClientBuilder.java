/*
 * Builds dynamic proxies of a remote interface whose calls travel as JSON. Each proxy's handler
 * lazily connects a transport from the supplied builder, then serializes the method name and
 * arguments and deserializes the reply into the method's declared return type. An "error" member
 * in the reply is turned into a UPDException. The handler keeps one transport per proxy, which a
 * no-argument close() drops so that a later call reconnects.
 */
package com.renritor.jdbc.upd.driver.rpc;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renritor.jdbc.upd.protocol.UPDException;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

/**
 * Builds clients of a remote interface whose calls travel as JSON over a transport:
 * {"method": name, "params": [...]} answered by {"result": value} or {"error": message}.
 * The interface's {@code close()} closes the transport.
 */
public class RpcClientBuilder {

    /**
     * Shared across all proxies; it serializes arguments and parses replies.
     */
    private static final Gson gson = new Gson();

    public static <T> T createClient(
        Class<T> type,
        Supplier<? extends RpcTransportBuilder> clientSupplier,
        String url,
        boolean connectNow) throws UPDException
    {
        Client client = new Client(clientSupplier, url);
        // With connectNow, a connection failure is thrown here as a UPDException; otherwise the
        // first remote call connects.
        if (connectNow) {
            client.getTransport();
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, client));
    }

    private static class Client implements InvocationHandler {
        private final Supplier<? extends RpcTransportBuilder> clientSupplier;
        private final String url;
        private RpcTransport transport;

        Client(Supplier<? extends RpcTransportBuilder> clientSupplier, String url) {
            this.clientSupplier = clientSupplier;
            this.url = url;
        }

        /**
         * Synchronized so concurrent first calls create only one transport. A failed connect
         * leaves the field null, so the next call tries again through a new builder from the
         * supplier.
         */
        synchronized RpcTransport getTransport() throws UPDException {
            if (transport == null) {
                try {
                    transport = clientSupplier.get().connect();
                } catch (IOException e) {
                    throw new UPDException("Cannot connect to " + url + ": " + e.getMessage(), e);
                }
            }
            return transport;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals, hashCode and toString on the proxy run against this handler and never reach
            // the transport.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // Closing nulls the transport, so a later remote call on the same proxy reconnects
            // through getTransport.
            if (method.getName().equals("close") && method.getParameterCount() == 0) {
                synchronized (this) {
                    if (transport != null) {
                        transport.close();
                        transport = null;
                    }
                }
                return null;
            }
            JsonObject request = new JsonObject();
            request.addProperty("method", method.getName());
            // A method without arguments arrives with null args and is sent as an empty array; a
            // call foo("a", 2) becomes {"method":"foo","params":["a",2]}.
            request.add("params", gson.toJsonTree(args == null ? new Object[0] : args));
            JsonObject response;
            try {
                response = gson.fromJson(getTransport().call(request.toString()), JsonObject.class);
            } catch (IOException e) {
                throw new UPDException("Call " + method.getName() + " to " + url + " failed: " + e.getMessage(), e);
            }
            // An error member is checked before any result is read, so a reply carrying both is
            // treated as a failure.
            if (response.has("error")) {
                throw new UPDException(response.get("error").getAsString());
            }
            // The generic return type is used, so a declared List of String is parsed with its
            // element type; void methods return null without reading the result.
            return method.getReturnType() == void.class ? null : gson.fromJson(response.get("result"), method.getGenericReturnType());
        }
    }
}
