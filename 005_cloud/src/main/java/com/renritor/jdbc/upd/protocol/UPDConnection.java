package com.renritor.jdbc.upd.protocol;

/**
 * A connection opened on the server
 */
public class UPDConnection {

    private String id;

    public String getId() {
        return id;
    }
}
