/*
 * Holds one stream's itag number and its URL as an immutable pair, both set once in the
 * constructor.
 */
package app.stream;

/** One stream of a Drive link's fmt_stream_map. */
public class StreamFormat {
    private final int itag;
    private final String url;

    public StreamFormat(int itag, String url) {
        this.itag = itag;
        this.url = url;
    }

    public int getItag() {
        return itag;
    }

    public String getUrl() {
        return url;
    }
}
