/*
 * Drives MediaProcessor against loopback servers. A videoplayback link resolves to its redirect
 * target, a Drive link resolves to its preferred stream plus the cookies its info request set, and
 * processAsync hands its result to the main looper.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaProcessorTest {
    private static MediaProcessor.MediaInfo media(String link) {
        MediaProcessor.MediaInfo mediaInfo = new MediaProcessor.MediaInfo();
        mediaInfo.setLinkUrl(link);
        mediaInfo.getHeaders().setUserAgent("PlusPlayer test");
        mediaInfo.getHeaders().setCookie("session=1");
        return mediaInfo;
    }

    @Test
    public void videoplaybackRedirectGivesItsLocation() throws Exception {
        Map<String, String> sent = new HashMap<>();
        HttpServer server = HttpPeer.serve(exchange -> {
            sent.put("user-agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            sent.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            // One handler serves both cases: a path under /gone answers 404 but still sends a
            // Location. The Location is therefore used for the 302 and ignored for the 404, where
            // the playing link stays the requested one.
            boolean gone = exchange.getRequestURI().getPath().startsWith("/gone");
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1:1/real.mp4");
            exchange.sendResponseHeaders(gone ? 404 : 302, -1);
            exchange.close();
        });
        try {
            String link = HttpPeer.url(server, "/videoplayback?id=1");
            assertEquals("http://127.0.0.1:1/real.mp4", MediaProcessor.processMedia(media(link)).getLinkPlaying());
            // The server's record shows that processMedia sends the item's user agent and cookie.
            assertEquals("PlusPlayer test", sent.get("user-agent"));
            assertEquals("session=1", sent.get("cookie"));

            String gone = HttpPeer.url(server, "/gone/videoplayback");
            assertEquals(gone, MediaProcessor.processMedia(media(gone)).getLinkPlaying());
        } finally {
            server.stop(0);
        }
        // Checked after the server stops: a link without videoplayback in it comes back unchanged.
        String plain = "http://127.0.0.1:1/movie.mp4";
        assertEquals(plain, MediaProcessor.processMedia(media(plain)).getLinkPlaying());
    }

    @Test
    public void driveLinkPlaysThePreferredStreamWithItsCookies() throws Exception {
        Map<String, String> sent = new HashMap<>();
        HttpServer server = HttpPeer.serve(exchange -> {
            sent.put("query", exchange.getRequestURI().toString());
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
            // The info body is form-encoded. fmt_stream_map is itself URL-encoded and lists
            // itag|url pairs split by commas, here itag 18 and itag 22.
            byte[] body = ("status=ok&fmt_stream_map=" + URLEncoder.encode("18|http://low.mp4,22|http://hd.mp4", "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The Drive address is fixed in the code: its https requests go to the local server.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // getFile keeps the path and query, so only the scheme and host change.
                return new URL(HttpPeer.url(server, url.getFile())).openConnection();
            }
        });
        try {
            MediaProcessor.MediaInfo mediaInfo = MediaProcessor.processMedia(media("https://drive.google.com/file/d/abc123/view"));
            // The docid is the segment after /file/d/ in the link, abc123, and of itags 18 and 22
            // the link for 22 is chosen.
            assertEquals("/u/0/get_video_info?docid=abc123", sent.get("query"));
            assertEquals("http://hd.mp4", mediaInfo.getLinkPlaying());
            // Both Set-Cookie values are joined with "; ", in the order b=2 then a=1.
            assertEquals("b=2; a=1", mediaInfo.getHeaders().getCookie());
        } finally {
            server.stop(0);
            // Clears any JVM-wide cookie handler so cookies stored here cannot reach later tests.
            CookieHandler.setDefault(null);
        }
    }

    @Test
    public void processAsyncAnswersOnTheMainLooper() throws Exception {
        AtomicReference<MediaProcessor.MediaInfo> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        MediaProcessor.MediaInfo mediaInfo = media("/sdcard/movie.mp4");
        MediaProcessor.processAsync(mediaInfo, info -> {
            result.set(info);
            thread.set(Thread.currentThread());
        });
        // Waiting on a no-op task submitted after processAsync's work relies on EXECUTOR running
        // its tasks in order, so the work has finished here.
        MediaProcessor.EXECUTOR.submit(() -> { }).get();
        // The callback has not run yet: it is posted to the main looper, which Robolectric leaves
        // paused until idle.
        assertNull(result.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(mediaInfo, result.get());
        assertEquals("/sdcard/movie.mp4", result.get().getLinkPlaying());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }
}
