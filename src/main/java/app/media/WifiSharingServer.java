/*
 * Embedded HTTP server, built on NanoHTTPD types, that answers every request path with the one
 * media source last set by setMediaUrl. A source whose text contains "http" is proxied to its URL,
 * along with the stored request headers and the client's Range header. Anything else is read as a
 * local file path and served with byte ranges and an ETag. One instance is kept in a static field
 * from start until stopSharing.
 */
package app.media;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class WifiSharingServer extends HttpServer {
    private static final String TAG = "WifiSharingAI";
    public static WifiSharingServer instance;
    public Uri mediaUri;
    public Map mediaHeaders;

    /**
     * If an instance already exists it is returned and port is ignored; a new server is made only
     * after stopSharing has cleared the field.
     */
    public static WifiSharingServer start(int port) throws IOException {
        if (instance == null) {
            instance=new WifiSharingServer(port);
        }
        return instance;
    }
    public WifiSharingServer(int port) throws IOException {
        super(port);
        // The constructor calls start(5000, false), so a constructed instance is already listening
        // on port.
        start(5000, false);
        System.out.println("\nRunning! Point your browsers to http://localhost:" + port + "/");
    }

    /**
     * Must be called before the first client request, because serve dereferences mediaUri straight
     * away.
     */
    public void setMediaUrl(Uri uri, Map headers) {
        Log.d(TAG, "setMediaUrl: " + uri);
        this.mediaUri=uri;
        this.mediaHeaders=headers;
    }

    /**
     * Stops whatever server sits in the static field, which need not be this object, and clears
     * the field so that the next start builds a new one.
     */
    public void stopSharing() {
        Log.d(TAG, "stopSharing");
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> header = session.getHeaders();
        String uri = session.getUri();
        Log.d(TAG, "mediaURL: " + mediaUri.toString());
        if(mediaUri.toString().contains("http")){
            Log.d(TAG, "contains http ");
            return serveUrl(uri, header, mediaUri, mediaHeaders);
        } else{
            return serveFile(uri, header, new File(mediaUri.toString()));
        }
    }

    public final Response textResponse(String text) {
        return newFixedLengthResponse(Status.OK, "text/plain", text);
    }

    /**
     * Advertising Accept-Ranges tells players they may send Range requests to seek.
     */
    public final Response streamResponse(Status status, String mimeType, InputStream message, long totalBytes) {
        Response response;
        response = newFixedLengthResponse(status, mimeType, message, totalBytes);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    public final Response fixedResponse(Status status, String mimeType, String text) {
        Response response;
        response = newFixedLengthResponse(status, mimeType, text);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    /**
     * Maps the upstream status onto a NanoHTTPD Status, with unlisted codes becoming OK. It
     * streams the upstream body with its reported length, which is -1 when unknown, and copies
     * every upstream header except Content-Length.
     */
    public final Response proxyResponse(int responseCode, String mimeType, HttpURLConnection conn) throws IOException {
        Status status;
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                status = Status.OK;
                break;
            case HttpURLConnection.HTTP_CREATED:
                status = Status.CREATED;
                break;
            case HttpURLConnection.HTTP_ACCEPTED:
                status = Status.ACCEPTED;
                break;
            case HttpURLConnection.HTTP_PARTIAL:
                status = Status.PARTIAL_CONTENT;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                status = Status.FORBIDDEN;
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                status = Status.NOT_FOUND;
                break;
            default:
                status = Status.OK;
                break;
        }
        Response response = streamResponse(status, mimeType, conn.getInputStream(),
                conn.getContentLength());

        // The null key holds the upstream status line, and Content-Length is left to the length
        // given to streamResponse, so neither is copied.
        Iterator headers = conn.getHeaderFields().entrySet().iterator();
        while(headers.hasNext()) {
            Map.Entry<String, List<String>> headerField = (Map.Entry<String, List<String>>)headers.next();
            if((headerField.getKey() != null) && !"content-length".equalsIgnoreCase( headerField.getKey())) {
                for(Iterator valueIterator = headerField.getValue().iterator(); valueIterator.hasNext();) {
                    String value = (String)valueIterator.next();
                    response.addHeader(headerField.getKey(), value);
                }
            }
        }
        return response;
    }
    /**
     * Serves a local file as video/mp4. With a Range header it returns 206 for the requested
     * slice, or 416 when the slice starts past the end. Without one it returns 304 for a matching
     * If-None-Match, or 200 with the whole file. Read errors become a plain-text reply.
     */
    public final Response serveFile(String uri, Map<String, String> header, File file) {
        Response res;
        Log.d(TAG, "serveFile: " + mediaUri.toString());
        try {
            String mime = "video/mp4";

            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());

            // Support (simple) skipping:
            long startFrom = 0;
            long endAt = -1;
            // NanoHTTPD stores request header names in lower case, hence "range".
            String range = header.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
                        // "bytes=100-199" sets 100 and 199. "bytes=100-" sets 100, then fails on
                        // the empty end and keeps endAt -1. "bytes=-500" has its dash at index 0,
                        // so the range is 0 to the end.
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            // Change return code and add Content-Range header when skipping is requested
            long fileLen = file.length();
            if (range != null && startFrom >= 0) {
                // For a 1000-byte file, "bytes=1000-" lands here and gets 416 with Content-Range
                // bytes 0-0/1000.
                if (startFrom >= fileLen) {
                    res = fixedResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                } else {
                    // For a 1000-byte file, "bytes=900-2000" is clamped to endAt 999, so newLen is
                    // 100 and Content-Range is bytes 900-999/1000.
                    if (endAt < 0 || endAt >= fileLen)
                        endAt = fileLen - 1;
                    long newLen = endAt - startFrom + 1;
                    // An end before the start, such as "bytes=500-100", gives a 206 with zero
                    // length instead of a negative one.
                    if (newLen < 0)
                        newLen = 0;

                    final long dataLen = newLen;
                    // available() always reports the slice length instead of the bytes left in the
                    // file.
                    FileInputStream fis = new FileInputStream(file) {
                        @Override
                        public int available() {
                            return (int) dataLen;
                        }
                    };
                    // Skipping puts the stream at the start of the range, and the response then
                    // sends dataLen bytes from there.
                    fis.skip(startFrom);
                    res = streamResponse(Status.PARTIAL_CONTENT, mime, fis, dataLen);
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {
                // A conditional request whose ETag matches gets 304 with an empty body, so the
                // client reuses its cached copy.
                if (etag.equals(header.get("if-none-match")))
                    res = fixedResponse(Status.NOT_MODIFIED, "video/mp4", "");
                else {
                    res = streamResponse(Status.OK, "video/mp4", new FileInputStream(file), fileLen);
                    res.addHeader("Content-Length", "" + fileLen);
                    res.addHeader("ETag", etag);
                }
            }
        } catch (IOException exception) {
            // A file that cannot be opened or read gets a 200 reply whose plain-text body is the
            // error message.
            Log.e(TAG, "Forbidden: Reading file failed", exception);
            res = textResponse("Forbidden: Reading file failed");
        }

        return (res == null)?textResponse("Error 404: File not found"):res;
    }

    /**
     * Forwards the client's Range header and every stored media header to the upstream URL, then
     * streams the answer back through proxyResponse. A non-HTTP URL or any IOException gives a
     * plain-text error reply.
     */
    public final Response serveUrl(String uri, Map<String, String> header, Uri mediaUri, Map mediaHeaders) {
        Log.d(TAG, "serveURL: " + mediaUri.toString());
        Response response;
        String url = mediaUri.toString();
        String range = header.get("range");
        try {
            URLConnection conn = new URL(url).openConnection();
            if(conn instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection)conn;
                httpConn.setRequestMethod("GET");
                if(range != null) {
                    httpConn.setRequestProperty("Range", range);
                }
                // Stored headers are set after Range, so a stored "Range" entry would replace the
                // client's value.
                if(mediaHeaders != null) {
                    Iterator iterator = mediaHeaders.entrySet().iterator();
                    while(iterator.hasNext()) {
                        Map.Entry<String, String> kv = (Map.Entry<String, String>)iterator.next();
                        httpConn.setRequestProperty(kv.getKey(), kv.getValue());
                    }
                }
                // connect() sends the request using the headers set above; headers can no longer
                // be changed after this point.
                httpConn.connect();
                response = proxyResponse(httpConn.getResponseCode(), "video/mp4", httpConn);
            } else {
                throw new IOException("Stream URL is not an HTTP URL");
            }
        } catch (IOException ioe) {
            Log.e(TAG, "Stream Forbidden: Reading file failed", ioe);
            response = textResponse("Stream Forbidden: Reading file failed");
        }
        if(response == null) {
            Log.e(TAG, "Stream Error 404: File not found");
            response = textResponse("Stream Error 404: File not found");
        }
        return response;
    }
}
