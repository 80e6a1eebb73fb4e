/*
 * Hands the resolved playback link of a MediaInfo to the system DownloadManager, sending along the
 * cookie and user agent the link was resolved with. The file is saved as
 * Downloads/PlusPlayer/<title>.mp4 and a toast reports the result. Also supplies a null-or-empty
 * check and a filter that strips characters unsafe in file names.
 */
package app.media;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

public abstract class DownloadHelper {

    /**
     * Returns a path relative to external storage once the download is queued, or null if any step
     * threw.
     */
    public static String downloadVideo(Context context, String fileName, MediaProcessor.MediaInfo mediaInfo) {
        String downloadPath = null;
        try {
            String title = sanitizeFileName(mediaInfo.getTitle());
            fileName = sanitizeFileName(fileName);
            DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(mediaInfo.getLinkPlaying());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            MediaProcessor.MediaHeaders headers = mediaInfo.getHeaders();
            String cookie = headers.getCookie();
            String userAgent = headers.getUserAgent();
            request.addRequestHeader("cookie", cookie);
            request.addRequestHeader("user-agent", userAgent);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/"+"PlusPlayer"+"/" + title + ".mp4");
            // This mirrors the destination given above so the toast and the caller can show it. It
            // is a relative name, not an absolute file path.
            downloadPath = Environment.DIRECTORY_DOWNLOADS + "/" + "PlusPlayer" + "/" + title + ".mp4";
            downloadmanager.enqueue(request);

            Toast.makeText(context, "Downloading to: " + downloadPath, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any failure ends here: a bad URI, a header the request rejects, or unavailable
            // external storage.
            Toast.makeText(context, "Cannot download this video.", Toast.LENGTH_LONG).show();
        }

        return downloadPath;
    }

    /**
     * Returns true for null or zero length; a string of only spaces counts as not empty.
     */
    public static boolean isEmpty(String str) {
        if ((str == null) || (str.length() == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops every character listed in disallowed and keeps the rest, so "A/B: C?" becomes "AB C".
     * Null input throws NullPointerException.
     */
    public static String sanitizeFileName(String inputName) {
        String disallowed = "|\\?*#<\":>+[]/'";
        StringBuilder sanitizedName = new StringBuilder();
        for (Character c : inputName.toCharArray()) {
            if (disallowed.indexOf(c) == -1) {
                sanitizedName.append(c);
            }
        }
        return sanitizedName.toString();
    }
}
