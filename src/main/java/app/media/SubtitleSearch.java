/*
 * Fetches a JSON array of subtitle entries from a URL chosen by the caller, sending the caller's
 * user agent, and maps the array onto SubtitleItem objects with Gson. All of the work blocks, so
 * it has to run off the main thread.
 */
package app.media;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.subtitle.SubtitleItem;

import com.google.gson.Gson;

public abstract class SubtitleSearch {
    private static final String TAG = "MySubtitleSearch";

    /**
     * Returns null on a non-200 status or on any exception, including JSON that Gson cannot map. A
     * 200 response with an empty body or the literal null also gives null.
     */
    public static SubtitleItem[] searchSubtitles(String USER_AGENT, String url) {
        Logger.log(TAG, TAG + " userAgent=" + USER_AGENT);
        Logger.log(TAG, TAG + " url=" + url);
        URLConnection conn;
        try {
            URL updateURL = new URL(url);
            conn = updateURL.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5500);
            httpConn.setRequestProperty("User-Agent", USER_AGENT);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Connection", "keep-alive");
            httpConn.setInstanceFollowRedirects(true);
            // The first getResponseCode call sends the request; later calls reuse the status
            // already received.
            Logger.log(TAG, TAG + " connection.getResponseCode()=" + httpConn.getResponseCode());
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder content = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Lines are joined without separators. JSON strings cannot contain raw line
                    // breaks, so the parsed result is unchanged.
                    content.append(inputLine);
                }
                in.close();
                Logger.log(TAG, TAG + " content.toString() vUrl=" + content.toString());
                SubtitleItem[] subtitles=parseSubtitles(content.toString());

                return subtitles;
            } else {
				Logger.log(TAG, TAG + " err=" + httpConn.getResponseCode());
            }

        } catch (Exception e) {
            Logger.log(TAG, TAG + " Network error in Exception " + e.getMessage());
        }

        return null;
    }

	public static SubtitleItem[] parseSubtitles(String json) {
		Gson parser = new Gson();
		return parser.fromJson(json, SubtitleItem[].class);
	}
}
