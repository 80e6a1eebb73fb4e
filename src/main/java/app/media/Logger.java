/*
 * Static tag-and-message logging hook called throughout these media classes.
 */
package app.media;

public abstract class Logger {
    public static void log(String tag, String text) {
    }
}
