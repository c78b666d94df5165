/*
 * Wraps the "GeneralSettings" preferences behind settings(), which opens them on first use through
 * initialize(). Every reader goes through settings(), so no method needs initialize() called
 * first. getAppInfo() copies the stored edition into one static AppInfo.
 */
package com.valmetro.pitrupaksha.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the "GeneralSettings" preferences: the edition, the ad-free end and the stored version.
 * The constructor only keeps the context, since Splash builds this before it has one; the
 * preferences are opened on first use.
 */
public class LicenseManager {
    public static class AppInfo {
        public String edition;
    }

    /**
     * One instance for the whole process; every LicenseManager writes its edition into it.
     */
    public static AppInfo appInfo = new AppInfo();
    /** The settings file that updateVersion writes the installed version to. */
    public static String versionSettings = "GeneralSettings";
    private final Context context;
    /**
     * Null until initialize() runs.
     */
    private SharedPreferences settings;

    public LicenseManager(Context context) {
        this.context = context;
    }

    public void initialize() {
        settings = context.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
        // settings is set just above, so this settings() call returns it without calling back into
        // initialize().
        getAppInfo();
    }

    private SharedPreferences settings() {
        if (settings == null) {
            initialize();
        }
        return settings;
    }

    /** Refreshes the edition from the "VersionType" setting and returns the shared appInfo. */
    public AppInfo getAppInfo() {
        // The current edition is the default, so a missing "VersionType" leaves it unchanged,
        // which is null at first.
        appInfo.edition = settings().getString("VersionType", appInfo.edition);
        return appInfo;
    }

    public int getPreferenceCount() {
        return settings().getAll().size();
    }

    public SharedPreferences.Editor getEditor() {
        return settings().edit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settings().getBoolean(key, defaultValue);
    }

    public PackageInfo getVersionInfo() {
        return getVersionInfo(context);
    }

    public PackageInfo getVersionInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isVersionChanged() {
        // -1 when no code is stored, so a first run counts as a change.
        return settings().getInt("VersionCode", -1) != getVersionInfo().versionCode;
    }

    /**
     * Writes to the named file, while isVersionChanged() reads "GeneralSettings"; passing
     * versionSettings makes them the same. commit() writes synchronously.
     */
    public void updateVersion(String settingsName) {
        PackageInfo version = getVersionInfo();
        context.getSharedPreferences(settingsName, Context.MODE_PRIVATE).edit()
                .putString("VersionName", version.versionName)
                .putInt("VersionCode", version.versionCode)
                .commit();
    }

    /** Ad-free while the "unlock_upto" time lies ahead of now. */
    public boolean isAdFree() {
        // With no "unlock_upto" the default 0 is never ahead of now, so the result is false.
        return settings().getLong("unlock_upto", 0) > System.currentTimeMillis();
    }

    /** A readable title from a drawable name or a URL: "pind_daan.png" gives "Pind Daan". */
    public String getTitleFromName(String name) {
        // Trace: "img/pind_daan.png" loses its path to give "pind_daan.png" and its extension to
        // give "pind_daan". It is then split on '_', '-' or whitespace into pind and daan, and
        // each word gets a capital first letter, giving "Pind Daan". A dot at index 0 is not
        // treated as an extension.
        String title = name.substring(name.lastIndexOf('/') + 1);
        if (title.lastIndexOf('.') > 0) {
            title = title.substring(0, title.lastIndexOf('.'));
        }
        StringBuilder readable = new StringBuilder();
        for (String word : title.split("[_\\-\\s]+")) {
            if (!word.isEmpty()) {
                readable.append(readable.length() > 0 ? " " : "")
                        .append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return readable.toString();
    }
}
