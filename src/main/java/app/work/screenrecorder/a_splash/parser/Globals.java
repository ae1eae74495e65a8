/*
 * Static state shared by the splash and exit code: the feed address, the privacy address, the
 * current app list, and a connectivity check.
 */
package app.work.screenrecorder.a_splash.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.work.screenrecorder.a_splash.model.AppList;

import java.util.ArrayList;

public class Globals {
    /**
     * The address of the "more apps" feed, taken from the "exit.feed.url" setting.
     */
    public static String strURLExitHalf = System.getProperty("exit.feed.url");
    public static String privacyPolicy;
    public static ArrayList<AppList> exitAppLists = new ArrayList<>();

    public static boolean CheckNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False both when no network is active and when the active one is not yet connected.
        return netInfo != null && netInfo.isConnected();
    }
}
