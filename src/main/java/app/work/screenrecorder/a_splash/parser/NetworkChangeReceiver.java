/*
 * Broadcast receiver bound to one ExitActivity; for every broadcast delivered to it, it asks that
 * activity to refresh its network-dependent state, ignoring the intent's action and extras.
 */
package app.work.screenrecorder.a_splash.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.work.screenrecorder.a_splash.activities.ExitActivity;

/**
 * Refreshes the exit screen's "more apps" grid when the connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final ExitActivity activity;

    public NetworkChangeReceiver(ExitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.setNetworkdetail();
    }
}
