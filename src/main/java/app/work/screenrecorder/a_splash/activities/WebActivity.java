/*
 * Shows the privacy page in a full-screen WebView built in code, loading whatever address a
 * successful feed download last left in Globals.privacyPolicy.
 */
package app.work.screenrecorder.a_splash.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.work.screenrecorder.a_splash.parser.Globals;

/**
 * Shows the privacy policy whose address the feed gave.
 */
public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Globals.privacyPolicy);
    }
}
