/*
 * Fetches the "more apps" feed on a fresh thread and parses its "data" array into AppList entries.
 * It then delivers them through the exit callback posted to the main looper, so the listener may
 * touch views. The listener must also be a Context, which opens the preferences where the raw feed
 * is saved.
 */
package app.work.screenrecorder.a_splash.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.work.screenrecorder.a_splash.model.AppList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListJSONParser {

    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appLists);

        void OnAppListReceivedExit(ArrayList<AppList> exitAppLists);
    }

    /**
     * Downloads the feed off the main thread. On success the raw feed is saved under "exit_json"
     * and its privacy address in Globals; the listener gets the apps, or null on any failure, on
     * the main thread.
     */
    public <T extends Context & AppListListener> void SelectAllAppsExit(final T listener, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppList> appLists = null;
                try (InputStream in = new URL(url).openStream()) {
                    // The "\\A" delimiter matches only at the start of input, so next() returns
                    // the whole body; an empty body makes it throw, which also ends in a null
                    // list.
                    String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    JSONObject jsonObject = new JSONObject(json);
                    // Parsing runs before both saves, so a body that is not JSON or lacks a valid
                    // "data" array changes neither the saved feed nor the privacy address.
                    appLists = SetAppListPropertiesFromJSONArray(jsonObject.getJSONArray("data"));
                    // A feed without "privacy_policy" sets null here, clearing an address an
                    // earlier feed gave.
                    Globals.privacyPolicy = jsonObject.optString("privacy_policy", null);
                    PreferencesUtils.getInstance(listener).setPrefString("exit_json", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<AppList> result = appLists;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnAppListReceivedExit(result);
                    }
                });
            }
        }).start();
    }

    /**
     * One entry missing "app_name", "app_icon" or "app_link" throws and fails the whole list; an
     * empty array gives an empty list.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) throws JSONException {
        ArrayList<AppList> appLists = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject app = jsonArray.getJSONObject(i);
            appLists.add(new AppList(app.getString("app_name"), app.getString("app_icon"), app.getString("app_link")));
        }
        return appLists;
    }
}
