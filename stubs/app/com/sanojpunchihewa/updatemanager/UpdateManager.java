// Stand-in for the store's in-app update check (not served by Maven). The store's answer is a setting:
// the int "versionCode" in the SharedPreferences file "store", by default the installed versionCode
// (no newer version). z() starts the store's update flow for a result, with request code 781 in
// mode 0 (flexible) and 782 in mode 1 (immediate).
package com.sanojpunchihewa.updatemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UpdateManager {
    private final Activity activity;
    private int mode;

    public interface h_2 {
        void a(int versionCode);

        void b(int stalenessDays);
    }

    public interface g_2 {
        void a(long bytesDownloaded, long totalBytes);
    }

    private UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public static UpdateManager h(Activity activity) {
        return new UpdateManager(activity);
    }

    public UpdateManager w(int mode) {
        this.mode = mode;
        return this;
    }

    public void q(h_2 listener) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        listener.a(activity.getSharedPreferences("store", Activity.MODE_PRIVATE).getInt("versionCode", installed));
    }

    public void p(g_2 listener) {
    }

    public void z() {
        Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivityForResult(update, mode == 1 ? 782 : 781);
    }
}
