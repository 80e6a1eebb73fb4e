/*
 * Starts WifiSharingServer on a free loopback port and checks it over real HTTP. A local file is
 * served whole and by byte range, with a 416 past its end and a 304 on a matching ETag, and a
 * missing file gets a text error. A remote link is proxied with the media's headers, and its
 * status, body and response headers are passed through.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiSharingServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String address;

    @After
    public void stopSharing() {
        if (WifiSharingServer.instance != null) {
            WifiSharingServer.instance.stopSharing();
        }
    }

    private WifiSharingServer share(String media, Map headers) throws Exception {
        int port;
        // A throwaway socket finds a free port and is closed before the server binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        address = "http://127.0.0.1:" + port + "/";
        WifiSharingServer server = WifiSharingServer.start(port);
        server.setMediaUrl(Uri.parse(media), headers);
        return server;
    }

    @Test
    public void localFileIsServedWithRangesAndETag() throws Exception {
        File file = folder.newFile("movie.mp4");
        // Ten bytes "0123456789", so each byte offset equals its digit.
        Files.write(file.toPath(), "0123456789".getBytes("UTF-8"));
        share(file.getPath(), null);

        HttpURLConnection whole = HttpPeer.get(address);
        assertEquals(200, whole.getResponseCode());
        assertEquals("0123456789", HttpPeer.body(whole));
        assertEquals("10", whole.getHeaderField("Content-Length"));
        String etag = whole.getHeaderField("ETag");
        assertNotNull(etag);

        // bytes=2-5 is inclusive: offsets 2 to 5 give four bytes, "2345", and Content-Range states
        // the total length, 10.
        HttpURLConnection part = HttpPeer.get(address, "Range", "bytes=2-5");
        assertEquals(206, part.getResponseCode());
        assertEquals("2345", HttpPeer.body(part));
        assertEquals("bytes 2-5/10", part.getHeaderField("Content-Range"));

        // The range starts at offset 10, one past the last byte of a 10-byte file, so it cannot be
        // satisfied.
        assertEquals(416, HttpPeer.get(address, "Range", "bytes=10-").getResponseCode());
        // The ETag from the full response, sent back as If-None-Match, makes the server answer
        // 304.
        assertEquals(304, HttpPeer.get(address, "If-None-Match", etag).getResponseCode());
    }

    @Test
    public void unreadableFileGetsForbiddenText() throws Exception {
        share(new File(folder.getRoot(), "missing.mp4").getPath(), null);
        // Only the body is checked; the status is not asserted.
        assertEquals("Forbidden: Reading file failed", HttpPeer.body(HttpPeer.get(address)));
    }

    @Test
    public void linkIsProxiedWithMediaHeaders() throws Exception {
        Map<String, String> sent = new HashMap<>();
        HttpServer upstream = HttpPeer.serve(exchange -> {
            sent.put("user-agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            sent.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = "remote video".getBytes("UTF-8");
            exchange.getResponseHeaders().add("X-Upstream", "yes");
            // Status 201 and the X-Upstream header can only reach the client if the proxy passes
            // the upstream status and headers through.
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            MediaProcessor.MediaHeaders headers = new MediaProcessor.MediaHeaders();
            headers.setUserAgent("PlusPlayer test");
            headers.setCookie("session=1");
            // getValues turns the MediaHeaders into the map that setMediaUrl takes.
            share(HttpPeer.url(upstream, "/remote.mp4"), headers.getValues());

            HttpURLConnection proxied = HttpPeer.get(address);
            assertEquals(201, proxied.getResponseCode());
            assertEquals("remote video", HttpPeer.body(proxied));
            assertEquals("yes", proxied.getHeaderField("X-Upstream"));
            assertEquals("PlusPlayer test", sent.get("user-agent"));
            assertEquals("session=1", sent.get("cookie"));
        } finally {
            upstream.stop(0);
        }
    }
}
