/*
 * Keeps one shared wrapper around a private SharedPreferences file, created on first use, for
 * reading int values with a fallback default and saving int values.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String PREFS_NAME = "PlusPlayerPreferences";
    public SharedPreferences preferences;
    public static AppPreferences instance;
    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's context means the shared
            // instance never holds on to an Activity.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getInt straight after this sees the new value.
        editor.apply();
    }

}
