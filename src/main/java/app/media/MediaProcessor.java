/*
 * Turns the source link of a MediaInfo into a link that can be played directly. processMedia
 * copies linkUrl into linkPlaying first. It then rewrites linkPlaying for Google Drive file pages,
 * by reading get_video_info and choosing a stream by itag preference, and for videoplayback links,
 * by reading a redirect's Location header. Every step changes and returns the same MediaInfo
 * object, and a failing step leaves linkPlaying as it was. processAsync runs this on one worker
 * thread and delivers the result on the main thread.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.stream.StreamFormat;

public abstract class MediaProcessor {
    /**
     * Only one worker thread exists, so queued processAsync jobs run one at a time in the order
     * they were submitted.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final String TAG = "AMMediaProcess";

    public static MediaInfo processMedia(MediaInfo mediaInfo) {
        Logger.log(TAG, "AMMediaProcess init=" + mediaInfo.toString());
        // Without this default, a link that neither step recognizes would play nothing, because
        // linkPlaying starts empty.
        mediaInfo.setLinkPlaying(mediaInfo.getLinkUrl());
        if(mediaInfo.getLinkUrl().contains("drive.google.com/file")) {
            Logger.log(TAG, "AMMediaProcess drive.google.com/file");
            mediaInfo = resolveDriveLink(mediaInfo);
        }

        // This tests the original linkUrl, not the Drive result, so a Drive page reaches
        // resolveRedirect only if its own URL contains videoplayback.
        if(mediaInfo.getLinkUrl().contains("videoplayback")) {
            Logger.log(TAG, "AMMediaProcess videoplayback");
            mediaInfo = resolveRedirect(mediaInfo);
        }

        Logger.log(TAG, "AMMediaProcess result= " + mediaInfo);
        return mediaInfo;
    }

    /**
     * Sends one request and, if the response carries a non-empty Location header, plays that
     * target instead. A 403 or 404, a missing header or an IOException all return the MediaInfo
     * unchanged.
     */
    public static MediaInfo resolveRedirect(MediaInfo mediaInfo) {
        try {
            Logger.log(TAG, "getLocationLinkAMMedia");
            URL url = new URL(mediaInfo.getLinkUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so the first response and its Location header stay
            // readable.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("user-agent", mediaInfo.getHeaders().getUserAgent());
             connection.setRequestProperty("cookie", mediaInfo.getHeaders().getCookie());

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_FORBIDDEN || status == HttpURLConnection.HTTP_NOT_FOUND) {
                connection.disconnect();
                return mediaInfo;
            }

            String newUrl = connection.getHeaderField("Location");
            connection.disconnect();


            if (newUrl != null && !newUrl.isEmpty()) {
                mediaInfo.setLinkPlaying(newUrl);
                return mediaInfo;
            } else {
                Logger.log(TAG, "getLocationLinkAMMedia No redirect Location header found.");
                return mediaInfo;
            }
        } catch (IOException e) {
            Logger.log(TAG, "getLocationLinkAMMedia IOException=" + e.toString());
            e.printStackTrace();
            return mediaInfo;
        }
    }

    /**
     * Reads the url-encoded body from fetchLinkData, finds fmt_stream_map, URL-decodes it and
     * splits it into comma-separated "itag|url" entries. It then plays the URL of the first itag
     * found in the order listed in preferredItags.
     */
    public static MediaInfo resolveDriveLink(MediaInfo mediaInfo) {
        try {
            String linkDrive = fetchLinkData(mediaInfo);

            String[] params = linkDrive.split("&");
            String fmtStreamMapValue = "";
            for (String param : params) {
                if (param.startsWith("fmt_stream_map=")) {
                    // Only the first fmt_stream_map parameter counts. If there is none, the value
                    // stays "", parseInt("") then throws, and the catch leaves linkPlaying at
                    // linkUrl.
                    fmtStreamMapValue = param.substring("fmt_stream_map=".length());
                    break;
                }
            }

            String decodedFmtStreamMap = URLDecoder.decode(fmtStreamMapValue, "UTF-8");
            String[] streamMaps = decodedFmtStreamMap.split(",");
            int[] preferredItags = {37, 22, 59, 18};

            ArrayList<StreamFormat> itagArrayList = new ArrayList<>();

            // Entries are added in reverse, so if one itag appears twice, the last one listed in
            // the map is the one matched.
            for (int i = streamMaps.length - 1; i >= 0; i--) {
                String[] parts = streamMaps[i].split("\\|");
                StreamFormat stream = new StreamFormat(Integer.parseInt(parts[0]), parts[1]);
                itagArrayList.add(stream);
            }

            // Preference order decides, not map order: with both 18 and 22 present, 22 is chosen
            // even if 18 comes first in the response.
            for (int itag : preferredItags) {
                for (StreamFormat stream : itagArrayList) {
                    if (stream.getItag() == itag) {
                        mediaInfo.setLinkPlaying(stream.getUrl());
                        return mediaInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaInfo;
    }

    /**
     * Requests get_video_info for the Drive document id and returns the whole body with its lines
     * joined, or "" on a non-200 status or any error. On success it also replaces the MediaInfo
     * cookie with the cookies set by the response.
     */
    public static String fetchLinkData(MediaInfo mediaInfo) {
        Logger.log(TAG, "getLinkData");
        CookieManager cookieManager = new CookieManager();
        // A fresh CookieManager becomes the process-wide default handler, so HttpURLConnection
        // records this response's Set-Cookie headers. It replaces any handler installed earlier in
        // the process.
        CookieHandler.setDefault(cookieManager);
        int responseCode;
        StringBuilder response = new StringBuilder();
        String link = mediaInfo.getLinkUrl();
        String prefixIdDrive = "https://drive.google.com/u/0/get_video_info?docid=";
        // The id is the text between the first "d/" and the last '/', so .../file/d/ABC/view gives
        // ABC. This line sits outside the try, so a substring error propagates to
        // resolveDriveLink's catch.
        String idDrive = link.substring(link.indexOf("d/") + 2, link.lastIndexOf("/"));
        prefixIdDrive = prefixIdDrive + idDrive;
        Logger.log(TAG, "getLinkData add idDrive =  " + prefixIdDrive);
        try {
            URL obj = new URL(prefixIdDrive);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestProperty("User-Agent", mediaInfo.getHeaders().getUserAgent());
            con.setRequestProperty("Cookie", mediaInfo.getHeaders().getCookie());
            responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                // The cookie list prints as "[a=1, b=2]"; removing the brackets and turning ", "
                // into "; " gives "a=1; b=2", the form a Cookie header expects.
                String cookie = cookieManager.getCookieStore().getCookies().toString();
                cookie = cookie.replace("[","");
                cookie = cookie.replace("]","");
                cookie = cookie.replace(", ", "; ");

                Logger.log(TAG, "getLinkData cookies==" + cookie);
                mediaInfo.getHeaders().setCookie(cookie);
                Logger.log(TAG, "getLinkData esponse.toString()==" + response.toString());
            } else {
                Logger.log(TAG, "Error: Response Code " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "Error: " + e.getMessage());
        }
        return response.toString();
    }

    /**
     * Returns at once; the callback later gets the same MediaInfo object, already updated, on the
     * main thread.
     */
    public static void processAsync(MediaInfo mediaInfo, MediaCallback callback) {
        Logger.log(TAG, "AMMediaProcess processing=");
        EXECUTOR.execute(() -> processOnMain(mediaInfo, callback));
    }

    /**
     * This runs on the executor thread and blocks on network I/O; only the callback call is posted
     * to the main looper.
     */
    public static void processOnMain(MediaInfo mediaInfo, MediaCallback callback) {
        MediaInfo result = processMedia(mediaInfo);
        MAIN_HANDLER.post(() -> notifyCallback(callback, result));
    }

    public static void notifyCallback(MediaCallback callback, MediaInfo result) {
        // With a null callback, the processed result is simply dropped.
        if (callback != null) callback.onMediaReady(result);
    }

    /**
     * Mutable carrier passed through every step. linkUrl is the input, linkPlaying is the resolved
     * output, and headers are reused for each connection and for the download.
     */
    public static class MediaInfo {
        public String title = "";
        public String linkUrl = "";
        public String linkPlaying = "";
        public MediaHeaders headers = new MediaHeaders();

        public String getTitle() {
            return title;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getLinkPlaying() {
            return linkPlaying;
        }

        public MediaHeaders getHeaders() {
            return headers;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public void setLinkPlaying(String linkPlaying) {
            this.linkPlaying = linkPlaying;
        }

        public void setHeaders(MediaHeaders headers) {
            this.headers = headers;
        }

        @Override
        public String toString() {
            String text = "\ntitle: " + this.title;
            text = text + "\nlinkUrl: " + this.linkUrl;
            text = text + "\nlinkPlaying: " + this.linkPlaying;
            text = text + "\nheader: " + this.headers.toString();
            return text;
        }
    }

    public static class MediaHeaders {
        public String TAG = "AMHeaders";
        public String USER_AGENT_KEY = "user-agent";
        public String COOKIE_KEY = "cookie";
        /**
         * getValues exposes this live map, so changes made through it show up in getUserAgent and
         * getCookie. Both getters return null until the matching setter has been called.
         */
        public Map values = new HashMap<String, String>();

        public Map getValues() {
            return values;
        }

        public String getUserAgent() {
            return (String) values.get(USER_AGENT_KEY);
        }

        public String getCookie() {
            return (String) values.get(COOKIE_KEY);
        }

        public void setUserAgent(String value) {
            values.put(USER_AGENT_KEY, value);
        }

        public void setCookie(String value) {
            values.put(COOKIE_KEY, value);
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }

    public interface MediaCallback {
        void onMediaReady(MediaInfo result);
    }
}
