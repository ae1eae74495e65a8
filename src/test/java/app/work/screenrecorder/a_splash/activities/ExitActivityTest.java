/*
 * Drives ExitActivity under Robolectric against a local HTTP feed server. The tests check which
 * sections show, how the grid fills from the live and the saved feed, what taps on apps and
 * buttons start, the thanks dialog, and the connectivity receiver. setUp resets the static Globals
 * fields before each test, since they outlive a single test, and points the feed at the server's
 * exit.json. Going offline is simulated by removing the shadowed active network, which makes
 * Globals.CheckNet report false; awaitFeed then lets the download's main-thread callback run.
 */
package app.work.screenrecorder.a_splash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.work.screenrecorder.R;
import app.work.screenrecorder.a_splash.model.AppList;
import app.work.screenrecorder.a_splash.parser.Globals;
import app.work.screenrecorder.a_splash.parser.NetworkChangeReceiver;
import app.work.screenrecorder.a_splash.parser.PreferencesUtils;

import feed.FeedServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the exit screen under Robolectric against the stub feed in stubs/feed. */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    /**
     * Static so the server starts once per run; port 0 lets it take any free port, read back from
     * its bound address.
     */
    private static String base;
    /**
     * The list object Globals.exitAppLists pointed at before a download; awaitFeed stops once the
     * field refers to another object.
     */
    private ArrayList<AppList> initialList;
    private ConnectivityManager connectivity;
    /**
     * The default active network captured in setUp, put back by setOnline(true).
     */
    private NetworkInfo mobile;

    @Before
    public void setUp() throws Exception {
        if (base == null) {
            base = "http://127.0.0.1:" + FeedServer.start(0).getAddress().getPort();
        }
        Globals.strURLExitHalf = base + "/exit.json";
        Globals.privacyPolicy = null;
        Globals.exitAppLists = initialList = new ArrayList<>();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        mobile = connectivity.getActiveNetworkInfo();
    }

    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? mobile : null);
    }

    private static ExitActivity launch() {
        return Robolectric.buildActivity(ExitActivity.class).setup().get();
    }

    private void awaitFeed() throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s in all; idling the main looper runs
        // the callback the download thread posted. On timeout it returns quietly, and the test's
        // next assertion fails instead.
        for (int i = 0; i < 250 && Globals.exitAppLists == initialList; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int gridCount(Activity activity) {
        android.widget.ListAdapter adapter = ((ExpandableGridView) activity.findViewById(R.id.gvAppList)).getAdapter();
        // A grid with no adapter yet counts as empty.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static void saveFeed(String json) {
        // Same key the download writes, so this seeds what an offline launch reads.
        PreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).setPrefString("exit_json", json);
    }

    private static String twoApps() {
        // Two identical entries whose icon is served by the local server.
        String app = "{\"app_name\":\"A\",\"app_icon\":\"" + base + "/icon.png\",\"app_link\":\"market://details?id=a\"}";
        return "{\"data\":[" + app + "," + app + "]}";
    }

    @Test
    public void opensWithButtonsAndHidesAppsUntilAListArrives() {
        setOnline(false);
        ExitActivity activity = launch();
        for (int id : new int[] {R.id.btnYes, R.id.btnNo, R.id.btnRate}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.loutApps).getVisibility());
    }

    @Test
    public void onlineFillsTheGridFromTheFeedAfterShowingTheCachedList() throws Exception {
        ExitActivity activity = launch();
        awaitFeed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loutApps).getVisibility());
        // The served exit.json holds four apps, one of them "Video Editor", and is saved verbatim
        // as the new feed.
        assertEquals(4, gridCount(activity));
        assertTrue(PreferencesUtils.getInstance(activity).getPrefString("exit_json").contains("Video Editor"));

        // Point initialList at the current list so the next awaitFeed waits for the second
        // download.
        initialList = Globals.exitAppLists;
        // A bare socket that is not answered until after launch keeps the download pending, so the
        // four entries shown at launch come from what the first download left behind.
        try (ServerSocket slowFeed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Globals.strURLExitHalf = "http://127.0.0.1:" + slowFeed.getLocalPort() + "/exit.json";
            activity = launch();
            assertEquals(4, gridCount(activity));
            try (Socket answer = slowFeed.accept()) {
                // A raw HTTP/1.0 reply; closing the socket ends the body, letting the reader take
                // the whole two-app feed.
                answer.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + twoApps()).getBytes("UTF-8"));
            }
        }
        awaitFeed();
        assertEquals(2, gridCount(activity));
    }

    @Test
    public void aFeedThatIsNoJsonGivesAnEmptyGridAndKeepsTheSavedFeed() throws Exception {
        // The privacy page is not JSON, so parsing throws before the save, leaving the seeded feed
        // in place.
        Globals.strURLExitHalf = base + "/privacy.html";
        saveFeed(twoApps());
        ExitActivity activity = launch();
        awaitFeed();
        assertEquals(0, gridCount(activity));
        assertEquals(twoApps(), PreferencesUtils.getInstance(activity).getPrefString("exit_json"));
    }

    @Test
    public void offlineFillsTheGridFromTheSavedFeedOnlyWhenItHasApps() {
        setOnline(false);
        saveFeed(twoApps());
        assertEquals(2, gridCount(launch()));
        // An empty "data" array and truncated JSON both leave the apps section hidden.
        for (String saved : new String[] {"{\"data\":[]}", "{\"data\":"}) {
            saveFeed(saved);
            assertEquals(saved, View.GONE, launch().findViewById(R.id.loutApps).getVisibility());
        }
    }

    @Test
    public void tappingAnAppOpensItsStorePageOnlyOnline() throws Exception {
        ExitActivity activity = launch();
        awaitFeed();
        ExpandableGridView grid = activity.findViewById(R.id.gvAppList);
        // Position 2 is the third app of exit.json, whose link is the voice recorder store page.
        grid.performItemClick(null, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=app.work.voicerecorder", intent.getDataString());

        setOnline(false);
        // Offline, a tap only shows a toast.
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyButtonOpensThePolicyOnlyOnlineAndOnceTheFeedGaveIt() throws Exception {
        // With no feed address, and privacyPolicy cleared in setUp, the button has no page to
        // open.
        Globals.strURLExitHalf = null;
        ExitActivity activity = launch();
        awaitFeed();
        activity.findViewById(R.id.btnRate).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());

        Globals.strURLExitHalf = base + "/exit.json";
        initialList = Globals.exitAppLists;
        // Calls the same refresh the connectivity receiver calls, now with a feed address, so the
        // download sets the privacy address.
        activity.setNetworkdetail();
        awaitFeed();
        activity.findViewById(R.id.btnRate).performClick();
        // Starts WebActivity from the intent the button sent; its WebView is the content view's
        // only child.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(base + "/privacy.html", shadowOf(webView).getLastLoadedUrl());

        // Offline, even a known address is not opened.
        setOnline(false);
        activity.findViewById(R.id.btnRate).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void yesShowsTheAdThenTheThanksDialogWhoseExitFinishesWithOk() {
        Globals.strURLExitHalf = null;
        ExitActivity activity = launch();
        activity.findViewById(R.id.btnYes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("For using Screen Recorder", ((TextView) dialog.findViewById(R.id.exit_msg)).getText().toString());
        assertEquals("Sample ad", ((TextView) dialog.findViewById(R.id.native_ad_title)).getText().toString());
        // a_shape_exit2 is the online background; the offline test expects a_shape_exit3.
        assertEquals(R.drawable.a_shape_exit2, shadowOf(dialog.findViewById(R.id.ll_bg).getBackground()).getCreatedFromResId());
        // onKeyDown returning true means the dialog consumes Back.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        dialog.findViewById(R.id.send_feedback).performClick();
        assertEquals("market://details?id=app.work.screenrecorder", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here, starting an activity that no installed app resolves throws, so the second tap
        // takes the toast path.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.send_feedback).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.exit_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void offlineThanksDialogHasTheOfflineBackground() {
        setOnline(false);
        launch().findViewById(R.id.btnYes).performClick();
        View background = ShadowDialog.getLatestDialog().findViewById(R.id.ll_bg);
        assertEquals(R.drawable.a_shape_exit3, shadowOf(background.getBackground()).getCreatedFromResId());
    }

    @Test
    public void noFinishesWithoutResultAndBackDoesNothing() {
        setOnline(false);
        ExitActivity activity = launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnNo).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void connectivityChangeRefreshesTheGridWhileResumed() throws Exception {
        setOnline(false);
        ActivityController<ExitActivity> controller = Robolectric.buildActivity(ExitActivity.class).setup();
        assertEquals(0, gridCount(controller.get()));
        setOnline(true);
        // The broadcast reaches the receiver registered while resumed, which calls
        // setNetworkdetail and so starts a download.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitFeed();
        assertEquals(4, gridCount(controller.get()));

        controller.pause();
        // After pause no NetworkChangeReceiver may remain registered, so connectivity changes no
        // longer reach a paused screen.
        for (ShadowApplication.Wrapper wrapper : shadowOf(controller.get().getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof NetworkChangeReceiver);
        }
    }
}
