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

import q6.a_2;

public class WifiSharingServer extends a_2 {
    private static final String TAG = "WifiSharingAI";
    public static WifiSharingServer instance;
    public Uri mediaUri;
    public Map mediaHeaders;

    public static WifiSharingServer start(int port) throws IOException {
        if (instance == null) {
            instance=new WifiSharingServer(port);
        }
        return instance;
    }
    public WifiSharingServer(int port) throws IOException {
        super(port);
        q(5000, false);
        System.out.println("\nRunning! Point your browsers to http://localhost:" + port + "/");
    }

    public void setMediaUrl(Uri uri, Map headers) {
        Log.d(TAG, "setMediaUrl: " + uri);
        this.mediaUri=uri;
        this.mediaHeaders=headers;
    }

    public void stopSharing() {
        Log.d(TAG, "stopSharing");
        if (instance != null) {
            instance.r();
            instance = null;
        }
    }

    @Override
    public m_2 n(k_2 session) {
        Map<String, String> header = session.a();
        String uri = session.c();
        Log.d(TAG, "mediaURL: " + mediaUri.toString());
        if(mediaUri.toString().contains("http")){
            Log.d(TAG, "contains http ");
            return serveUrl(uri, header, mediaUri, mediaHeaders);
        } else{
            return serveFile(uri, header, new File(mediaUri.toString()));
        }
    }

    public final m_2 textResponse(String text) {
        return l(m_2.d_2.OK, "text/plain", text);
    }

    public final m_2 streamResponse(m_2.d_2 status, String mimeType, InputStream message, long totalBytes) {
        m_2 response;
        response = k(status, mimeType, message, totalBytes);
        response.b("Accept-Ranges", "bytes");
        return response;
    }

    public final m_2 fixedResponse(m_2.d_2 status, String mimeType, String text) {
        m_2 response;
        response = l(status, mimeType, text);
        response.b("Accept-Ranges", "bytes");
        return response;
    }

    public final m_2 proxyResponse(int responseCode, String mimeType, HttpURLConnection conn) throws IOException {
        m_2.d_2 status;
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                status = m_2.d_2.OK;
                break;
            case HttpURLConnection.HTTP_CREATED:
                status = m_2.d_2.CREATED;
                break;
            case HttpURLConnection.HTTP_ACCEPTED:
                status = m_2.d_2.ACCEPTED;
                break;
            case HttpURLConnection.HTTP_PARTIAL:
                status = m_2.d_2.PARTIAL_CONTENT;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                status = m_2.d_2.FORBIDDEN;
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                status = m_2.d_2.NOT_FOUND;
                break;
            default:
                status = m_2.d_2.OK;
                break;
        }
        m_2 response = streamResponse(status, mimeType, conn.getInputStream(),
                conn.getContentLength());

        Iterator headers = conn.getHeaderFields().entrySet().iterator();
        while(headers.hasNext()) {
            Map.Entry<String, List<String>> headerField = (Map.Entry<String, List<String>>)headers.next();
            if((headerField.getKey() != null) && !"content-length".equalsIgnoreCase( headerField.getKey())) {
                for(Iterator valueIterator = headerField.getValue().iterator(); valueIterator.hasNext();) {
                    String value = (String)valueIterator.next();
                    response.b(headerField.getKey(), value);
                }
            }
        }
        return response;
    }
    public final m_2 serveFile(String uri, Map<String, String> header, File file) {
        m_2 res;
        Log.d(TAG, "serveFile: " + mediaUri.toString());
        try {
            String mime = "video/mp4";

            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());

            // Support (simple) skipping:
            long startFrom = 0;
            long endAt = -1;
            String range = header.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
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
                if (startFrom >= fileLen) {
                    res = fixedResponse(m_2.d_2.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.b("Content-Range", "bytes 0-0/" + fileLen);
                } else {
                    if (endAt < 0 || endAt >= fileLen)
                        endAt = fileLen - 1;
                    long newLen = endAt - startFrom + 1;
                    if (newLen < 0)
                        newLen = 0;

                    final long dataLen = newLen;
                    FileInputStream fis = new FileInputStream(file) {
                        @Override
                        public int available() {
                            return (int) dataLen;
                        }
                    };
                    fis.skip(startFrom);
                    res = streamResponse(m_2.d_2.PARTIAL_CONTENT, mime, fis, dataLen);
                    res.b("Content-Length", "" + dataLen);
                    res.b("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    res.b("ETag", etag);
                }
            } else {
                if (etag.equals(header.get("if-none-match")))
                    res = fixedResponse(m_2.d_2.NOT_MODIFIED, "video/mp4", "");
                else {
                    res = streamResponse(m_2.d_2.OK, "video/mp4", new FileInputStream(file), fileLen);
                    res.b("Content-Length", "" + fileLen);
                    res.b("ETag", etag);
                }
            }
        } catch (IOException exception) {
            Log.e(TAG, "Forbidden: Reading file failed", exception);
            res = textResponse("Forbidden: Reading file failed");
        }

        return (res == null)?textResponse("Error 404: File not found"):res;
    }

    public final m_2 serveUrl(String uri, Map<String, String> header, Uri uri2, Map mediaHeaders) {
        Log.d(TAG, "serveURL: " + uri2.toString());
        m_2 response;
        String url = uri2.toString();
        String range = header.get("range");
        try {
            URLConnection conn = new URL(url).openConnection();
            if(conn instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection)conn;
                httpConn.setRequestMethod("GET");
                if(range != null) {
                    httpConn.setRequestProperty("Range", range);
                }
                if(mediaHeaders != null) {
                    Iterator iterator = mediaHeaders.entrySet().iterator();
                    while(iterator.hasNext()) {
                        Map.Entry<String, String> kv = (Map.Entry<String, String>)iterator.next();
                        httpConn.setRequestProperty(kv.getKey(), kv.getValue());
                    }
                }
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
