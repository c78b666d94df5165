/*
 * Tracks the app's activities through lifecycle callbacks registered in onCreate. For each created
 * activity it builds a new LicenseManager, makes the window full screen with no title bar and, if
 * the activity's class name contains the package name, hides its action bar. On each start in the
 * lite edition it makes a new InterstitialAdManager for that activity. The static helpers act on
 * whichever activity the callbacks stored last, so they depend on at least one activity having
 * been created first.
 */
package com.valmetro.pitrupaksha;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.valmetro.pitrupaksha.utility.InterstitialAdManager;
import com.valmetro.pitrupaksha.utility.LicenseManager;

/**
 * Static fields track the most recently created, started or resumed activity, and the action
 * bar and ad helpers act on that activity.
 */
public class BaseApplication extends Application {
    public static LicenseManager licenseManager;
    public static InterstitialAdManager interstitialAdManager;
    static Activity currentActivity;
    static String currentActivityName = "ClassName";
    static String currentPackageName = "";

    /**
     * The name check limits the change to the app's own activities. The cast requires any such
     * activity to extend AppCompatActivity. An activity without a support action bar is left
     * unchanged.
     */
    public static void hideActionBar() {
        Log.d(BaseApplication.currentActivityName, "ClassName: " + currentActivity.getClass().getName() + ", PackageName: " + BaseApplication.currentPackageName);
        if (currentActivity.getClass().getName().contains(BaseApplication.currentPackageName)) {
            if (((AppCompatActivity) currentActivity).getSupportActionBar() != null) {
                ((AppCompatActivity) currentActivity).getSupportActionBar().hide();
            }
        }
    }

    /**
     * requestFeature works only before the activity sets its content view. It does here because
     * onActivityCreated is dispatched from the activity's super.onCreate, which
     * DeeplinkContentActivity calls before setContentView.
     */
    private void setFullScreen() {
        currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentActivity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Mirrors hideActionBar with the same checks. DeeplinkContentActivity calls it to undo the
     * hide made during its creation.
     */
    public static void showActionBar() {
        Log.d(BaseApplication.currentActivityName, "ClassName: " + currentActivity.getClass().getName() + ", PackageName: " + BaseApplication.currentPackageName);
        if (currentActivity.getClass().getName().contains(BaseApplication.currentPackageName)) {
            if (((AppCompatActivity) currentActivity).getSupportActionBar() != null) {
                ((AppCompatActivity) currentActivity).getSupportActionBar().show();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
                currentActivityName = activity.getLocalClassName();
                currentPackageName = getApplicationContext().getPackageName();
                // Each created activity replaces the shared LicenseManager. onActivityStarted
                // always follows a create, so licenseManager is set by the time it is read there.
                licenseManager = new LicenseManager(getApplicationContext());
                setFullScreen();
                BaseApplication.hideActionBar();
                Log.d(BaseApplication.currentActivityName, "onActivityCreated:" + activity.getLocalClassName());

            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;

                // The null check on edition comes before the comparison. A manager is made only in
                // the lite edition and only for the app's own activities, and each start replaces
                // the previous one.
                if (licenseManager.getAppInfo().edition != null && licenseManager.getAppInfo().edition.equals("lite")) {
                    if (currentActivity.getClass().getName().contains(BaseApplication.currentPackageName)) {
                        interstitialAdManager = new InterstitialAdManager(getApplicationContext(), (AppCompatActivity) currentActivity, "T", true, true);
                    }
                }
                Log.d(BaseApplication.currentActivityName, "onActivityStarted:" + activity.getLocalClassName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming an activity from the back stack makes it current again for the static
                // helpers.
                currentActivity = activity;
                Log.d(BaseApplication.currentActivityName, "onActivityResumed:" + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

        });
    }

}
