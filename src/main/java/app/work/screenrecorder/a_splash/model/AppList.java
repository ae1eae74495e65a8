/*
 * Immutable record of one promoted app as read from the feed: its display name, the address of its
 * icon, and the store link that a tap on it opens.
 */
package app.work.screenrecorder.a_splash.model;

/**
 * One app of the "more apps" feed.
 */
public class AppList {
    private final String appName;
    private final String appIcon;
    private final String appUrl;

    public AppList(String appName, String appIcon, String appUrl) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.appUrl = appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
