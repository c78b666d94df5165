// Stand-in for the store's in-app update check (not served by Maven). The store's answer is a setting:
// the int "versionCode" in the SharedPreferences file "store", by default the installed versionCode
// (no newer version). start() starts the store's update flow for a result, with request code 781 in
// mode 0 (flexible) and 782 in mode 1 (immediate).
package com.sanojpunchihewa.updatemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UpdateManager {
    private final Activity activity;
    private int mode;

    public interface UpdateInfoListener {
        void onReceiveVersionCode(int versionCode);

        void onReceiveStalenessDays(int stalenessDays);
    }

    public interface FlexibleUpdateDownloadListener {
        void onDownloadProgress(long bytesDownloaded, long totalBytes);
    }

    private UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public static UpdateManager Builder(Activity activity) {
        return new UpdateManager(activity);
    }

    public UpdateManager mode(int mode) {
        this.mode = mode;
        return this;
    }

    public void addUpdateInfoListener(UpdateInfoListener listener) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        // Only the version code is reported; the library also reports staleness days.
        listener.onReceiveVersionCode(activity.getSharedPreferences("store", Activity.MODE_PRIVATE).getInt("versionCode", installed));
    }

    /**
     * Never called here; the library reports download progress during a flexible update.
     */
    public void addFlexibleUpdateDownloadListener(FlexibleUpdateDownloadListener listener) {
    }

    public void start() {
        Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivityForResult(update, mode == 1 ? 782 : 781);
    }
}
