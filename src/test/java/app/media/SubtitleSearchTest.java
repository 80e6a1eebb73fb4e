/*
 * Checks that SubtitleSearch.searchSubtitles sends the given user agent, parses a JSON array into
 * SubtitleItem objects in order, and returns null when the server answers 404. Runs as plain
 * JUnit, without Robolectric.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import app.subtitle.SubtitleItem;

public class SubtitleSearchTest {
    @Test
    public void searchParsesTheJsonArrayAndMissingGivesNull() throws Exception {
        AtomicReference<String> userAgent = new AtomicReference<>();
        HttpServer server = HttpPeer.serve(exchange -> {
            userAgent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] json = ("[{\"SubFileName\":\"movie.en.srt\",\"LanguageName\":\"English\",\"SubDownloadLink\":\"http://127.0.0.1:1/en.gz\"},"
                    + "{\"SubFileName\":\"movie.vi.srt\",\"LanguageName\":\"Vietnamese\",\"SubDownloadLink\":\"http://127.0.0.1:1/vi.gz\"}]").getBytes("UTF-8");
            // Only the exact path /search gets the JSON; every other path gets a 404 with no body.
            boolean found = exchange.getRequestURI().getPath().equals("/search");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? json.length : -1);
            if (found) {
                exchange.getResponseBody().write(json);
            }
            exchange.close();
        });
        try {
            // The first argument is the User-Agent value and the second the full search URL.
            SubtitleItem[] items = SubtitleSearch.searchSubtitles("PlusPlayer test", HttpPeer.url(server, "/search"));
            assertEquals("PlusPlayer test", userAgent.get());
            assertEquals(2, items.length);
            assertEquals("movie.en.srt", items[0].SubFileName);
            assertEquals("English", items[0].LanguageName);
            assertEquals("http://127.0.0.1:1/en.gz", items[0].SubDownloadLink);
            assertEquals("Vietnamese", items[1].LanguageName);

            // /missing gets the 404, for which the search returns null rather than an empty array.
            assertNull(SubtitleSearch.searchSubtitles("PlusPlayer test", HttpPeer.url(server, "/missing")));
        } finally {
            server.stop(0);
        }
    }
}
