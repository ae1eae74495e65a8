/*
 * Thin wrapper over the private "app_prefs" SharedPreferences; each getInstance call builds a new
 * wrapper, but all of them read and write that one store.
 */
package app.work.screenrecorder.a_splash.parser;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    public String getPrefString(String key) {
        // A missing key reads as an empty string, never null.
        return preferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
