/*
 * Wraps an embedded NanoHTTPD server and routes every request to the abstract serve method, so a
 * subclass only answers requests; start and stop pass straight through to the held server.
 */
package app.media;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * The HTTP server that WifiSharingServer extends: NanoHTTPD, held rather than extended, as
 * WifiSharingServer's static start(int) can't hide NanoHTTPD's start(int).
 */
public abstract class HttpServer {
    private final NanoHTTPD server;

    public HttpServer(int port) {
        // The anonymous subclass keeps no state of its own; HttpServer.this.serve reaches the
        // outer object's override.
        server = new NanoHTTPD(port) {
            @Override
            public Response serve(IHTTPSession session) {
                return HttpServer.this.serve(session);
            }
        };
    }

    /** Starts listening, with the socket read timeout in milliseconds. */
    public void start(int timeout, boolean daemon) throws IOException {
        server.start(timeout, daemon);
    }

    public void stop() {
        server.stop();
    }

    /** Answers one request. */
    public abstract NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session);
}
