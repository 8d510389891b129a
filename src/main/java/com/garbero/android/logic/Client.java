package com.garbero.android.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.garbero.android.common.Version;
import com.garbero.android.ui.util.Notifier;

/**
 * The SDK's client inside the app: what it knows of the app, its status bar notification and the
 * values it caches between starts (such as "email" and "password").
 */
public class Client {

    private final Context context;
    private final AppInfo appInfo;
    private final Notifier notifier;
    private final SharedPreferences cache;

    public Client(Context context) {
        this.context = context;
        this.notifier = new Notifier(context);
        this.cache = context.getSharedPreferences("garbero", Context.MODE_PRIVATE);
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            this.appInfo = new AppInfo(new Version(versionName));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("The app's own package is not installed", e);
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /** Identifies this device to the service. */
    public String getDeviceId() {
        return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public void cacheValue(String key, String value) {
        cache.edit().putString(key, value).commit();
    }

    public void deleteCachedValue(String key) {
        cache.edit().remove(key).commit();
    }

    /** Ends the client's work in the app: its status bar notification goes. */
    public void finish() {
        notifier.removeStatusBarNotification();
    }

    public static class AppInfo {
        private final Version version;

        AppInfo(Version version) {
            this.version = version;
        }

        public Version getVersion() {
            return version;
        }
    }
}
