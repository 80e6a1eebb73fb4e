package q6;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/** The HTTP server that WifiSharingServer extends: a thin adapter over NanoHTTPD. */
public abstract class a_2 {
    private final NanoHTTPD server;

    public a_2(int port) {
        server = new NanoHTTPD(port) {
            @Override
            public Response serve(IHTTPSession session) {
                return n(new k_2(session)).response;
            }
        };
    }

    /** Starts listening, with the socket read timeout in milliseconds. */
    public void q(int timeout, boolean daemon) throws IOException {
        server.start(timeout, daemon);
    }

    /** Stops listening. */
    public void r() {
        server.stop();
    }

    /** Answers one request. */
    public abstract m_2 n(k_2 session);

    public static m_2 l(m_2.d_2 status, String mimeType, String text) {
        return new m_2(NanoHTTPD.newFixedLengthResponse(status.status, mimeType, text));
    }

    public static m_2 k(m_2.d_2 status, String mimeType, InputStream data, long totalBytes) {
        return new m_2(NanoHTTPD.newFixedLengthResponse(status.status, mimeType, data, totalBytes));
    }

    /** The request. */
    public static class k_2 {
        private final NanoHTTPD.IHTTPSession session;

        k_2(NanoHTTPD.IHTTPSession session) {
            this.session = session;
        }

        /** The headers, with lower-case names. */
        public Map<String, String> a() {
            return session.getHeaders();
        }

        public String c() {
            return session.getUri();
        }
    }

    /** The response. */
    public static class m_2 {
        final NanoHTTPD.Response response;

        m_2(NanoHTTPD.Response response) {
            this.response = response;
        }

        public void b(String name, String value) {
            response.addHeader(name, value);
        }

        public enum d_2 {
            OK(NanoHTTPD.Response.Status.OK),
            CREATED(NanoHTTPD.Response.Status.CREATED),
            ACCEPTED(NanoHTTPD.Response.Status.ACCEPTED),
            PARTIAL_CONTENT(NanoHTTPD.Response.Status.PARTIAL_CONTENT),
            FORBIDDEN(NanoHTTPD.Response.Status.FORBIDDEN),
            NOT_FOUND(NanoHTTPD.Response.Status.NOT_FOUND),
            NOT_MODIFIED(NanoHTTPD.Response.Status.NOT_MODIFIED),
            RANGE_NOT_SATISFIABLE(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE);

            final NanoHTTPD.Response.Status status;

            d_2(NanoHTTPD.Response.Status status) {
                this.status = status;
            }
        }
    }
}
