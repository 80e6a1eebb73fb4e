/*
 * Gives the tests a loopback HTTP server on a free port, URLs built from that port, and helpers
 * that open GET connections and read their bodies, error bodies included.
 */
package app.media;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

/** The tests' HTTP peers on 127.0.0.1: a small server, and a client request. */
public final class HttpPeer {
    public static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system choose a free port; url reads the chosen one back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Opens a GET with the given header names and values, in pairs. */
    public static HttpURLConnection get(String url, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Arguments go in name, value order; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        return connection;
    }

    public static String body(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request. From 400 up the body is in the error stream, which
        // can be null and then gives "".
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
    }
}
