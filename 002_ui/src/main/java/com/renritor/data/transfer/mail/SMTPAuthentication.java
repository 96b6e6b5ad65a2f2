package com.renritor.data.transfer.mail;

/**
 * User name and password an SMTP profile logs in with.
 */
public class SMTPAuthentication {

    private final String username;
    private final String password;

    public SMTPAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
