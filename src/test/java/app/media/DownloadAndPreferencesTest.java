/*
 * Checks under Robolectric that DownloadHelper queues a download of a media item's playing link
 * with its headers and refuses a link it can't fetch. It also checks that AppPreferences keeps an
 * int across a fresh instance.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an item with a title, a playing link and both headers that the download must carry.
     */
    private static MediaProcessor.MediaInfo media(String linkPlaying) {
        MediaProcessor.MediaInfo mediaInfo = new MediaProcessor.MediaInfo();
        mediaInfo.setTitle("My: video?");
        mediaInfo.setLinkPlaying(linkPlaying);
        mediaInfo.getHeaders().setUserAgent("PlusPlayer test");
        mediaInfo.getHeaders().setCookie("session=1");
        return mediaInfo;
    }

    @Test
    public void downloadEnqueuesThePlayingLinkWithItsHeaders() {
        // Port 1 is never contacted; the shadow DownloadManager only records the request.
        String path = DownloadHelper.downloadVideo(app, "video", media("http://127.0.0.1:1/movie.mp4"));
        // Pins the returned path: "My: video?" loses ':' and '?' and lands in a PlusPlayer folder
        // under the downloads directory.
        assertEquals(Environment.DIRECTORY_DOWNLOADS + "/PlusPlayer/My video.mp4", path);
        assertEquals("Downloading to: " + path, ShadowToast.getTextOfLatestToast());

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("http://127.0.0.1:1/movie.mp4", request.getUri().toString());
        // The request carries the headers under lowercase names, paired with the values set in
        // media.
        assertTrue(request.getRequestHeaders().contains(Pair.create("cookie", "session=1")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("user-agent", "PlusPlayer test")));
        assertTrue(new File(request.getDestination().getPath()).getPath().endsWith("/Download/PlusPlayer/My video.mp4"));
    }

    @Test
    public void linkThatCannotBeDownloadedIsRefused() {
        // An ftp link makes downloadVideo return null and show the refusal toast.
        assertNull(DownloadHelper.downloadVideo(app, "video", media("ftp://127.0.0.1/movie.mp4")));
        assertEquals("Cannot download this video.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferencesKeepAnIntPerKey() {
        // Clearing the singleton before each getInstance forces a new instance, so the read proves
        // the value was stored, not just kept in the old object.
        AppPreferences.instance = null;
        AppPreferences.getInstance(app).putInt("subtitle_size", 18);
        AppPreferences.instance = null;
        assertEquals(18, AppPreferences.getInstance(app).getInt("subtitle_size", 0));
        // A key never written returns the given default, 7.
        assertEquals(7, AppPreferences.getInstance(app).getInt("never_put", 7));
    }
}
