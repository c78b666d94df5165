/*
 * First screen at launch: it reads an optional deep link, prepares settings, and then picks the
 * next screen. onCreate takes a content id from a VIEW intent, initialises LicenseManager, seeds
 * defaults into an empty store, updates stored version data when the version changes, and then
 * calls routeToNextScreen. Routing opens WalkThrough or MainActivity on first run,
 * DeeplinkContentActivity when a content id was found, and MainActivity otherwise, each after 100
 * ms.
 */
package com.valmetro.pitrupaksha;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.SpinKitView;
import com.valmetro.pitrupaksha.utility.LicenseManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Splash extends AppCompatActivity {
    /**
     * Built with this activity as context at field initialisation; initialize is called in
     * onCreate before any read.
     */
    private LicenseManager preferences = new LicenseManager(this);
    private boolean setupOk = true;
    private TextView errorText;
    private TextView footerText;
    private SpinKitView progressBar;
    List<String> pathSegments;
    String contentId = "";
    boolean hasDeeplink=false;

    /**
     * The Handler is created on the calling thread, the main thread here, so the Runnable runs
     * there after the delay.
     */
    private void navigateAfterDelay(final Class target, final int delayMillis, final HashMap<String, String> extras) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(Splash.this, target);
                    if (extras != null) {
                        // Each entry becomes a string extra on the intent.
                        for (Map.Entry<String, String> entry : extras.entrySet()) {
                            mainIntent.putExtra(entry.getKey(), entry.getValue());
                        }
                    }
                    startActivity(mainIntent);
                    // Finishing the splash keeps Back from returning to it.
                    Splash.this.finish();
                }
            }, delayMillis);
        } catch (Exception e) {
            Log.v("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    private void seedDefaultSettings() {
        // Seeds values only when the store is empty, so an existing install keeps its values.
        if (this.preferences.getPreferenceCount() < 1) {
            // Initialize with default values
            SharedPreferences.Editor editor = this.preferences.getEditor();
            editor.putBoolean("FirstTimeRun", true);
            editor.putBoolean("FirstTimeRunWalkthrough", true);
            editor.putBoolean("SendToWalkthrough", true);
            editor.putString("AppLanguage", "en_IN");
            editor.putString("VersionType", "lite");
            editor.putString("VersionName", this.preferences.getVersionInfo().versionName);
            editor.putInt("VersionCode", this.preferences.getVersionInfo().versionCode);
            editor.putBoolean("PurchaseVerified", false);
            editor.putString("PurchaseInfo", "");
            editor.putString("PurchaseInfoSignature", "");
            editor.putString("PurchaseInfoResponseData", "");
            editor.putLong("PurchaseTime", 0);
            editor.putBoolean("NoADVT", false);
            editor.putBoolean("PaymentLockScreen", false);
            editor.putBoolean("SettingsLockScreen", false);
            editor.putInt("FontSize", 65);
            // These keys are the same names that ManageCredits reads for credits and the ad-free
            // end time.
            editor.putInt("credits", 0);
            Calendar calendar = Calendar.getInstance();
            // A fresh install starts with two ad-free days.
            calendar.setTimeInMillis( calendar.getTimeInMillis() + (DateUtils.DAY_IN_MILLIS*2));
            editor.putLong("unlock_upto", calendar.getTimeInMillis());
            editor.putString("PanchangInfo", "");
            editor.putLong("PanchangInfoValidUpto", 0);
            editor.commit();
        }
    }

    private void routeToNextScreen(){
        if (setupOk) {
            Class target=MainActivity.class;
            // A first run takes priority over a deep link; the flag is cleared here, so the next
            // launch can follow links.
            if (this.preferences.getBoolean("FirstTimeRun", false)) {
                SharedPreferences.Editor editor = this.preferences.getEditor();
                editor.putBoolean("FirstTimeRun", false);
                editor.commit();
                // Select target - "WalkThrough"
                if (this.preferences.getBoolean("SendToWalkthrough", true)) {
                    target = WalkThrough.class;
                }
            }
            else if (hasDeeplink){
                // The content id reaches DeeplinkContentActivity as the CONTENT_ID extra.
                HashMap<String, String> extras = new HashMap<>();
                extras.put("CONTENT_ID", contentId);
                navigateAfterDelay(DeeplinkContentActivity.class, 100, extras);
                return;
            }
            navigateAfterDelay(target, 100, null);
        } else {
            errorText.setText("Something is wrong.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(getLocalClassName(),"onCreateStart");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent deepLinkIntent = getIntent();
        String deepLinkIntentAction=deepLinkIntent.getAction();
        Uri deepLink = deepLinkIntent.getData();
        // The link is used only when the intent carries data and its action is ACTION_VIEW.
        if (deepLink != null && deepLinkIntentAction.equals(Intent.ACTION_VIEW)) {
            this.pathSegments = deepLink.getPathSegments();
            // The last path segment is taken as the content id, so a path ending in /abc gives
            // "abc". A link without a path has none.
            this.contentId = this.pathSegments.isEmpty() ? "" : this.pathSegments.get(this.pathSegments.size() - 1);
            if (!this.contentId.isEmpty()) {
                this.hasDeeplink = true;
            }
        }
        // The order matters: initialize comes before seeding, and seeding comes before routing
        // reads FirstTimeRun.
        this.preferences.initialize();
        this.seedDefaultSettings();
        this.errorText = (TextView) findViewById(R.id.splashError);
        this.footerText = (TextView) findViewById(R.id.splashFooter);
        this.progressBar = (SpinKitView) findViewById(R.id.progressbar);

        if (this.preferences.isVersionChanged()) {
            Log.d(BaseApplication.currentActivityName, "Version Changed.");
            this.preferences.updateVersion(LicenseManager.versionSettings);
        }
        // Appends the version name to the footer's existing layout text.
        footerText.setText(footerText.getText() + " ver: " + this.preferences.getVersionInfo().versionName);
        this.routeToNextScreen();
        Log.d(getLocalClassName(),"onCreateEnd");
    }
}
