/*
 * Stand-in for the host platform's launcher of URLs in the system browser. There is no browser
 * here: a client follows the URL and its redirects in the background, as a user who consents to
 * every page would.
 */
package org.jkiss.dbeaver.ui;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public final class ShellUtils {

    private ShellUtils() {
    }

    public static void launchProgram(String url) {
        System.out.println("Opening " + url);
        HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
            .sendAsync(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
    }
}
