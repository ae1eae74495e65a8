/*
 * Runs an exit confirmation screen that also lists other apps and shows ads. onCreate starts
 * loading an AdMob interstitial and a Facebook native ad, then fills the app grid: online, it
 * shows any list already held in Globals and requests a fresh one, which arrives in
 * OnAppListReceivedExit; offline, it parses JSON stored in preferences. Yes shows the interstitial
 * if it is loaded, and closing it, or its absence, opens the thank-you dialog that hosts the
 * native ad. The dialog's exit text finishes with RESULT_OK, while No finishes without setting a
 * result. A connectivity receiver is registered in onResume and unregistered in onPause.
 */
package app.work.screenrecorder.a_splash.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.work.screenrecorder.R;
import app.work.screenrecorder.a_splash.adapter.AppList_AdapterExit;
import app.work.screenrecorder.a_splash.model.AppList;
import app.work.screenrecorder.a_splash.parser.AppListJSONParser;
import app.work.screenrecorder.a_splash.parser.Globals;
import app.work.screenrecorder.a_splash.parser.NetworkChangeReceiver;
import app.work.screenrecorder.a_splash.parser.PreferencesUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the parser's listener, but only the exit-list callback does any work; OnAppListReceived
 * is left empty.
 */
public class ExitActivity extends Activity implements AppListJSONParser.AppListListener {
    BroadcastReceiver networkReceiver;
    /**
     * Number of entries displayList copies from the list it is given; fillAppGrid sets it to that
     * list's full size.
     */
    int displayCount;
    ExpandableGridView appGrid;
    /**
     * Backs the grid adapter, and item clicks index into it by position, so it must hold exactly
     * what the adapter shows.
     */
    ArrayList<AppList> displayedApps;
    AppListJSONParser appListParser;
    int displayIndex = 0;
    private TextView yes;
    private TextView no, btnRate;
    private LinearLayout loutApps;
    private InterstitialAd mInterstitialAdMob;
    private Dialog dialog;
    private PreferencesUtils pref;
    /**
     * Stays null until the Facebook native ad reports a successful load.
     */
    private NativeAd loadedNativeAd;



    /**
     * Looks up the views and creates displayedApps, keeping the apps section hidden until a list
     * is shown. It must run before setNetworkdetail, because fillAppGrid clears displayedApps and
     * displayList uses loutApps and appGrid.
     */
    private void bindConfirmExit() {
        no = findViewById(R.id.btnNo);
        yes = findViewById(R.id.btnYes);
        btnRate = findViewById(R.id.btnRate);
        appGrid = findViewById(R.id.gvAppList);
        appGrid.setExpanded(true);
        loutApps = findViewById(R.id.loutApps);
        loutApps.setVisibility(View.GONE);

        displayedApps = new ArrayList<>();


        btnRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both a network and a non-null privacy policy value are required; if either is
                // missing, the same no-connection toast is shown.
                if (Globals.CheckNet(ExitActivity.this) && Globals.privacyPolicy != null) {

                    startActivity(new Intent(ExitActivity.this, WebActivity.class));

                } else {
                    Toast.makeText(ExitActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

            }
        });

        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not finish the activity; leaving happens only from the thank-you dialog
                // that follows.
                showAdmobInterstitial();
            }
        });

        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives Android's default cancelled
                // result.
                finish();
            }
        });
    }

    /**
     * Only isVisible is read; the other two flags have no effect. Items are appended, so the
     * caller must clear displayedApps first, and displayCount must not exceed appLists.size(). For
     * example, a list of 5 with displayCount 5 copies indexes 0 to 4.
     */
    private void displayList(boolean isVisible, boolean isMorePageAvailable, boolean isLoadingMore, ArrayList<AppList> appLists) {

        if (isVisible) {
            loutApps.setVisibility(View.VISIBLE);

            for (int i = 0; i < displayCount; i++) {
                displayedApps.add(appLists.get(i));
                Log.d("size", "fillAppGrid: " + displayedApps.size());
            }


            // A new adapter is built over the shared list on each call, which replaces whatever
            // the grid showed before.
            final AppList_AdapterExit adapter = new AppList_AdapterExit(this, displayedApps, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appGrid.setAdapter(adapter);
                }
            });

            appGrid.setVisibility(View.VISIBLE);
        } else {
            appGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Requires an active network that is connected or connecting, and then additionally a mobile
     * or Wi-Fi network in that state. An active network of any other type, with neither mobile nor
     * Wi-Fi up, yields false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvail = false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if ((netInfo != null) && netInfo.isConnectedOrConnecting()) {

            NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mobileNet != null && mobileNet.isConnectedOrConnecting()) {
                isAvail = true;
            } else if (wifiNet != null && wifiNet.isConnectedOrConnecting()) {
                isAvail = true;
            }
        }

        return isAvail;
    }

    /**
     * Depends on mInterstitialAdMob having been created first, which onCreate ensures.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Left empty, so the Back key does nothing here; the user must leave through the buttons or
     * the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Passes this activity as the listener, so the response is delivered to OnAppListReceivedExit.
     */
    private void requestAppList() {
        appListParser.SelectAllAppsExit(this, Globals.strURLExitHalf);
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists) {
    }

    /**
     * Clearing first and using the full size means repeated calls replace the grid rather than
     * append. For example, a cached list of 4 followed by a fresh list of 6 leaves 6 entries, not
     * 10.
     */
    private void fillAppGrid(ArrayList<AppList> appLists) {
        displayedApps.clear();
        displayCount = appLists.size();
        displayList(true, false, false, appLists);
    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppList> exitAppLists) {
        // A null or empty response stores an empty list instead of null, so later size() checks on
        // Globals.exitAppLists stay valid. The grid is then rebuilt empty with the section
        // visible.
        if (exitAppLists != null && exitAppLists.size() > 0) {
            Globals.exitAppLists = exitAppLists;
        } else {
            Globals.exitAppLists = new ArrayList<>();
        }
        fillAppGrid(Globals.exitAppLists);
    }

    /**
     * The listener ties the interstitial into the exit flow. A load failure is only logged, and
     * isLoaded then stays false, so showAdmobInterstitial goes straight to the dialog.
     */
    private InterstitialAd createAdmobInterstitial() {

        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                // Uses whatever native ad has loaded by the time the interstitial closes, or null
                // if none has.
                thanksDialog(loadedNativeAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("error", " " + errorCode);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    /**
     * The null check covers a call made before onCreate has created the ad.
     */
    private void showAdmobInterstitial() {

        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();

        } else {
            thanksDialog(loadedNativeAd);
        }
    }

    /**
     * The native ad is fetched once per screen; onError leaves loadedNativeAd null, and the dialog
     * then hides the ad area.
     */
    private void loadNativeAd() {

        final NativeAd nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // loadedNativeAd is assigned only after a successful load, so it stays null on error
                // or while loading, and thanksDialog then hides the native ad area.
                loadedNativeAd = nativeAd;
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Offline path: the stored value must be a JSON object with a "data" array. An empty string or
     * an empty array leaves the grid hidden, and malformed JSON is caught and printed without
     * changing the screen.
     */
    private void showMoreApps() {
        String exit_json = pref.getPrefString("exit_json");
        JSONArray jsonArray;
        if (!TextUtils.isEmpty(exit_json)) {
            try {
                JSONObject jsonObject = new JSONObject(exit_json);
                jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<AppList> appLists = appListParser.SetAppListPropertiesFromJSONArray(jsonArray);
                    fillAppGrid(appLists);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new full-screen translucent dialog each time it is called and keeps it in the
     * dialog field, so the exit click dismisses the latest one.
     */
    private void thanksDialog(NativeAd nativeAd) {

        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dailog_thank_you);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Consume every key event except the release of the Back key
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }
                }
                return true;
            }
        });

        LinearLayout ll_bg = dialog.findViewById(R.id.ll_bg);
        // The background first follows connectivity, but the no-ad branch below overrides it with
        // the offline shape.
        if (Globals.CheckNet(this)) {
            ll_bg.setBackgroundResource(R.drawable.a_shape_exit2);
        } else
            ll_bg.setBackgroundResource(R.drawable.a_shape_exit3);
        LinearLayout adView = dialog.findViewById(R.id.native_ad_unit);
        if (nativeAd != null) {

            // The ad layout is inflated against the container for its layout parameters, but it is
            // attached only by addView.
            LinearLayout adUnit = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ad_unit, adView, false);
            if (adView != null) {
                adView.removeAllViews();
            }
            adView.addView(adUnit);
            ImageView nativeAdIcon = adUnit.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adUnit.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adUnit.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adUnit.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adUnit.findViewById(R.id.native_ad_body);
            Button nativeAdCallToAction = adUnit.findViewById(R.id.native_ad_call_to_action);
            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdBody.setText(nativeAd.getAdBody());
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
            nativeAdMedia.setNativeAd(nativeAd);

            LinearLayout adChoicesContainer = adUnit.findViewById(R.id.ad_choices_container);
            // The AdChoices view is added next to the ad content, inside the inflated unit.
            AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
            adChoicesContainer.addView(adChoicesView);
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Registers the whole container for impressions, with only the title and
            // call-to-action as click targets.
            nativeAd.registerViewForInteraction(adView, clickableViews);
        } else {
            adView.setVisibility(View.GONE);
            ll_bg.setBackgroundResource(R.drawable.a_shape_exit3);
        }

        TextView exit_msg = dialog.findViewById(R.id.exit_msg);
        // The text joins the app's name resource onto a fixed prefix.
        exit_msg.setText("For using " + getString(R.string.app_name));

        TextView tv_exit = dialog.findViewById(R.id.exit_dialog);
        // This is the only path that sets RESULT_OK before finishing.
        tv_exit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView tv_msg = dialog.findViewById(R.id.send_feedback);
        tv_msg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoStoreRate();
            }
        });

        dialog.show();
    }

    /**
     * Builds a Play Store URI from this app's package name. If no app can handle the market
     * scheme, the resulting exception is caught and a toast is shown instead of crashing.
     */
    public void gotoStoreRate() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these two calls
        // precede it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        // Loading starts as early as possible so the interstitial has time to be ready before the
        // user taps Yes.
        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();

        appListParser = new AppListJSONParser();
        pref = PreferencesUtils.getInstance(this);
        // Views are bound before setNetworkdetail, which may fill the grid immediately.
        bindConfirmExit();

        setNetworkdetail();

        loadNativeAd();

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Each click rechecks connectivity before opening the app's URL with ACTION_VIEW;
                // with no handler, a toast is shown.
                if (isOnline()) {

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(displayedApps.get(position).getAppUrl()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(
                                ExitActivity.this,
                                "You don't have Google Play installed",
                                Toast.LENGTH_LONG).show();
                    }

                } else {

                    Toast.makeText(ExitActivity.this,
                            "No internet connection", Toast.LENGTH_SHORT).show();

                }

            }

        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, since each resume creates and registers a
        // new receiver.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Online, any non-empty cached list is shown at once, then a fresh request follows and
     * replaces it when it arrives. Offline, the grid comes from the JSON saved in preferences.
     */
    public void setNetworkdetail() {
        if (isOnline()) {
            if (Globals.exitAppLists.size() > 0) {
                fillAppGrid(Globals.exitAppLists);
            }
            requestAppList();
        } else {
            showMoreApps();
        }
    }
}
