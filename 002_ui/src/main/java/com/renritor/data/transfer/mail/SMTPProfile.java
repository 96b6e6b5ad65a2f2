package com.renritor.data.transfer.mail;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;

import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * An SMTP server with the credentials to log in. The password lives in the secure storage and is
 * read into the authentication by resolveSecrets.
 */
public class SMTPProfile {

    private final String id;
    private final String hostname;
    private final int port;
    private SMTPAuthentication authentication;

    public SMTPProfile(String id, String hostname, int port, SMTPAuthentication authentication) {
        this.id = id;
        this.hostname = hostname;
        this.port = port;
        this.authentication = authentication;
    }

    public String getId() {
        return id;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public SMTPAuthentication getAuthentication() {
        return authentication;
    }

    /**
     * Reads the stored password of the profile's user into its authentication.
     */
    public void resolveSecrets() throws DBException {
        if (authentication != null) {
            authentication = new SMTPAuthentication(authentication.getUsername(), SMTPProfileManager.readPassword(id));
        }
    }

    /**
     * Connects to the server, logs in when the profile has a user, and disconnects.
     */
    public void testConnection(DBRProgressMonitor monitor) throws DBException {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", hostname);
        properties.put("mail.smtp.port", Integer.toString(port));
        properties.put("mail.smtp.auth", Boolean.toString(authentication != null));
        properties.put("mail.smtp.starttls.enable", "true");
        try (Transport transport = Session.getInstance(properties).getTransport("smtp")) {
            transport.connect(
                hostname,
                port,
                authentication != null ? authentication.getUsername() : null,
                authentication != null ? authentication.getPassword() : null);
        } catch (MessagingException e) {
            throw new DBException("SMTP connection to " + this + " failed", e);
        }
    }

    /**
     * The text the profile lists and the combo show: user@host:port, or host:port without a user.
     */
    @Override
    public String toString() {
        return (authentication != null ? authentication.getUsername() + "@" : "") + hostname + ":" + port;
    }
}
