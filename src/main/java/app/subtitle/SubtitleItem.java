/*
 * The public field names must match the JSON keys exactly, capitals included.
 */
package app.subtitle;

/** One subtitle of the search's JSON array; the parser fills its fields by their JSON names. */
public class SubtitleItem {
    public String SubFileName;
    public String LanguageName;
    public String SubDownloadLink;
}
