/*
 * Shows a drilldown list of content records fetched from a configurable server, with a navigation
 * drawer, font size controls, ads for unlicensed users and in-app update prompts. onCreate wires
 * every view and listener, seeds the shared navigationHistory with the root listing URL and calls
 * loadRecords. loadRecords queues a Volley GET, and its callback refills the shared records list
 * that the ContentAdapter displays. Going back, through the back key, the getData button or the
 * drawer's main item, drops the last history URL and reloads the one before it. fontSize is
 * persisted in the GeneralSettings preferences and changed only by the floating plus and minus
 * buttons.
 */
package com.valmetro.pitrupaksha;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.valmetro.pitrupaksha.adapter.ContentAdapter;
import com.valmetro.pitrupaksha.model.ContentItem;
import com.valmetro.pitrupaksha.utility.ExitDialog;
import com.valmetro.pitrupaksha.utility.LicenseManager;
import com.valmetro.pitrupaksha.utility.MovableFloatingActionButton;
import com.valmetro.pitrupaksha.utility.PreferencesHolder;
import com.sanojpunchihewa.updatemanager.UpdateManager;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    UpdateManager updateManager;
    Button getDataButton;
    ImageView minusButton;
    ImageView plusButton;
    ImageView settingsButton;
    MovableFloatingActionButton floatingPlusButton;
    MovableFloatingActionButton floatingMinusButton;
    ListView recordsListView;
    TextView responseTextView;
    /**
     * Static, so the value outlives any one instance; onCreate overwrites it with the saved
     * FontSize preference, and the floating buttons keep it within 30 to 100 once it is in that
     * range.
     */
    public static int fontSize = 65;
    private ExitDialog exitDialog;
    ContentAdapter recordsAdapter;
    ArrayList<ContentItem> records = new ArrayList<ContentItem>();
    private AdView adView;


    // Navigation
    public static int pageIndex = 0;
    /**
     * Stack of listing URLs whose last entry is the page on screen; being static, it is shared by
     * every instance in the process rather than rebuilt per activity.
     */
    public static ArrayList<String> navigationHistory = new ArrayList<String>();
    private Button submitButton;

    private ProgressBar progressBar;
    /**
     * Created on the first loadRecords call and reused after that; onDestroy stops it only if it
     * was ever created.
     */
    private RequestQueue requestQueue;

    /**
     * Reveals the main entry through a class-name check and reveals app_info when the license
     * manager's SendToWalkthrough flag is true; nothing is hidden here, so both entries otherwise
     * keep the visibility the menu resource gives them.
     */
    private void updateMenuVisibility() {
        Menu navMenu = navigationView.getMenu();

        if(this.getClass().getName() != MainActivity.class.getName())
            navMenu.findItem(R.id.main).setVisible(true);

        if(BaseApplication.licenseManager.getBoolean("SendToWalkthrough", false)) navMenu.findItem(R.id.app_info).setVisible(true);
    }

    /**
     * A URL not yet in the history is pushed on top. A URL already there is treated as a jump
     * back, so the history is cut to the entries that came before it, which drops that URL and
     * everything after it.
     */
    public void addToHistory(String url) {
        try {
            if (navigationHistory.contains(url)) {
                // Get the list of elements before the found element
                List<String> elementsBeforeFound = new ArrayList<>();

                // loop over the items to find the index of item
                int found = 0;
                for (int i = 0; i < navigationHistory.size(); i++) {
                    if (navigationHistory.get(i) == url) {
                        elementsBeforeFound = new ArrayList<>(navigationHistory.subList(0, i));
                        found = 1;
                        break;
                    }
                }

                // Replacing the contents in place, rather than assigning a new list, keeps the one
                // static list that the back handling reads from.
                if (found == 1) {
                    navigationHistory.clear();
                    navigationHistory.addAll(elementsBeforeFound);
                }
            } else {
                navigationHistory.add(url);
            }
        }
        catch ( ConcurrentModificationException e){
            // A concurrent change to the static list is reported to the user with a toast, and the
            // history is left as the loop left it.
            FancyToast.makeText(this, "We noticed some error, if problem percist, please restart app.", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    /**
     * Returns the records field at once, before the request completes; the list fills later on the
     * main thread when the response arrives. Callers attach an adapter to this same list object,
     * so the callback's notifyDataSetChanged makes the new rows appear.
     */
    public ArrayList<ContentItem> loadRecords(String url){

        // show spinner
        progressBar.setVisibility(View.VISIBLE);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        // The body must be a JSON object with a data array and a message; each
                        // array element becomes one ContentItem.
                        if(!response.isEmpty()) {

                            JSONObject res = null;
                            try {
                                res = new JSONObject(response);
                                JSONArray dataarray = res.getJSONArray("data");

                                // Update the text view
                                responseTextView.setText("Response is: " + res.get("message").toString());

                                // Empty the list
                                records.clear();

                                // The key-value pair should be converted to listview item
                                for (int i = 0; i < dataarray.length(); i++) {
                                     JSONObject jsonRecord = dataarray.getJSONObject(i);
                                     ContentItem record = new ContentItem();
                                     // Numeric fields are read as strings and parsed, so both JSON
                                     // numbers and numeric strings are accepted; a value such as
                                     // "12a" throws NumberFormatException and ends the loop.
                                     record.id          = Integer.parseInt(jsonRecord.get("id").toString());
                                     record.title       = jsonRecord.get("title").toString();
                                     record.content     = jsonRecord.get("content").toString();
                                     record.type        = Integer.parseInt(jsonRecord.get("type").toString());
                                     record.sortOrder   = Integer.parseInt(jsonRecord.get("sortorder").toString());
                                     record.parent      = Integer.parseInt(jsonRecord.get("parent").toString());
                                     record.groupId     = Integer.parseInt(jsonRecord.get("groupid").toString());
                                     record.childCount  = Integer.parseInt(jsonRecord.get("childcount").toString());
                                     record.param1      = jsonRecord.get("param1").toString();
                                     record.param2      = jsonRecord.get("param2").toString();
                                     record.param3      = jsonRecord.get("param3").toString();
                                     record.param4      = jsonRecord.get("param4").toString();

                                    records.add(record);
                                }
                            } catch (JSONException | NumberFormatException e) {
                                    // Parsing stops at the first bad element, but the adapter is
                                    // still notified afterwards, so rows parsed before the failure
                                    // stay on screen. For example, if the third of five elements
                                    // lacks a title, two rows are shown.
                                    e.printStackTrace();
                            }

                            // Update the list
                            recordsAdapter.notifyDataSetChanged();

                        } else {
                            responseTextView.setText("Empty response received.");
                        }

                        // hide spinner
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error the list keeps whatever it showed before; only
                    // the status text and spinner change.
                    responseTextView.setText("That didn't work!");

                    // hide spinner
                    progressBar.setVisibility(View.GONE);
                }
        });

        // Add the request to the RequestQueue.
        if (requestQueue == null) {
            // Reusing one queue across calls keeps the dispatcher threads to a single set.
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);

        // Because records was cleared and refilled in place, returning it gives callers the live
        // list, not a snapshot.
        return records;
    }


    /**
     * Every selection closes the drawer and reports the item as handled, including IDs that match
     * no case.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        Intent intent;
                        switch (menuItem.getItemId()) {
                            case R.id.share_apps:
                                try {
                                    // The shared text is the share message, the app name wrapped
                                    // in asterisks, and a store listing address built from the
                                    // package name; any failure to launch the chooser is
                                    // swallowed.
                                    String message = getString(R.string.shareMessage) + " " + "\n*" + getString(R.string.app_name) + "*" + " " + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                                } catch (Exception e) {
                                }
                                break;

                            case R.id.more_apps:
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(getString(R.string.developerapps)));
                                // Pinning the intent to the Play Store package means nothing opens
                                // when that app is missing, and the resulting
                                // ActivityNotFoundException is ignored.
                                intent.setPackage("com.android.vending");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                }
                                break;

                            case R.id.main:
                                // Delegates to the getData button's handler, so this goes back one
                                // level in the history, not straight to the root.
                                getDataButton.performClick();
                                break;

                            case R.id.app_info:
                                intent = new Intent(MainActivity.this, WalkThrough.class);
                                startActivity(intent);
                                break;

                            case R.id.rate_us:
                                Intent rateUs = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                try {
                                    startActivity(rateUs);
                                } catch (ActivityNotFoundException e) {
                                }
                                break;

                            case R.id.feedback:
                                intent = new Intent(MainActivity.this, webview.class);
                                intent.putExtra("URI", getString(R.string.feedbackForm));
                                startActivity(intent);
                                break;

                            case R.id.whatsnew:
                                intent = new Intent(MainActivity.this, webview.class);
                                intent.putExtra("URI", getString(R.string.whatsNew));
                                startActivity(intent);
                                break;

                            case R.id.privacy_policy:
                                intent = new Intent(MainActivity.this, webview.class);
                                intent.putExtra("URI", getString(R.string.privacyPolicy));
                                startActivity(intent);
                                break;

                            case R.id.app_credits:
                                intent = new Intent(MainActivity.this, ManageCredits.class);
                                startActivity(intent);
                                break;
                        }
                        // Closing here, after the switch, closes the drawer for every item,
                        // including ones that started another activity.
                        drawerLayout.closeDrawers();
                        return true;
                    }
                });
    }


    /**
     * Only request codes 781 and 782 are handled, and each maps the result code to a toast. The
     * two differ on cancellation: 781 only advises updating, while 782 warns and ends the whole
     * task.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Toast toast;

        // Check which request we're responding to
        if (requestCode == 781) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                toast = FancyToast.makeText(this, "Downloading update. You can keep using app.", Toast.LENGTH_SHORT, FancyToast.INFO, false);
                toast.show();
            } else if (resultCode == RESULT_CANCELED) {
                toast = FancyToast.makeText(this, "Keep your app updated to receive new features and fixes.", Toast.LENGTH_SHORT, FancyToast.INFO, false);
                toast.show();
            } else if (resultCode == 1) {
                // update failed
                toast = FancyToast.makeText(this, "Update Failed. Try again later.", Toast.LENGTH_SHORT, FancyToast.ERROR, false);
                toast.show();
            }
        } else if (requestCode == 782){
            if (resultCode == RESULT_OK) {
                toast = FancyToast.makeText(this, "Updating...", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false);
                toast.show();
            } else if (resultCode == RESULT_CANCELED) {
                FancyToast.makeText(this, "You need to update app to continue using it.", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                // finishAffinity closes this activity and the ones below it in the same task, so a
                // cancelled result under 782 exits the app.
                finishAffinity();
            } else if (resultCode == 1) {
                // update failed
                toast = FancyToast.makeText(this, "Update Failed. Try again later.", Toast.LENGTH_SHORT, FancyToast.ERROR, false);
                toast.show();
            }
        }

        // The superclass is called last so it still receives every result, including unhandled
        // request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press. At the root, or with empty history, it asks
        // the user to rate the app or leave it; deeper down, back pops one history level.
        exitDialog = new ExitDialog(this, Boolean.FALSE);

        // With one entry left, the root listing is on screen, so there is no earlier page to
        // return to.
        if(navigationHistory.size()<=1) {
            exitDialog.configure(getString(R.string.title_confirm_homeExit),
                    getString(R.string.homeExit),
                    getString(R.string.dialog_ok_home),
                    getString(R.string.dialog_cancel_home), 2, 1);
                exitDialog.show();

            // ok button click event
            exitDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open the store page, then dismiss dialog
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                    }
                    exitDialog.dismiss();
                }
            });

            // cancel button click event
            exitDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // leave the app
                    MainActivity.super.onBackPressed();
                    // The dialog is dismissed before finishAffinity so it is not left attached to
                    // a finishing window.
                    exitDialog.dismiss();
                    finishAffinity();
                }
            });
        }
        else{
            // With history [root, A, B], this removes B and reloads A.
            getDataButton.performClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be found and progressBar set before loadRecords runs, because the request
        // callback touches progressBar, responseTextView and recordsAdapter.
        super.onCreate(savedInstanceState);
        BaseApplication.showActionBar();

        setContentView(R.layout.activity_main);

        // Set up the drawer toggle
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.nav_open,
                R.string.nav_close
        );

        drawerLayout.addDrawerListener(drawerToggle);

        // Brings the drawer indicator in line with whether the drawer starts open or closed.
        drawerToggle.syncState();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup drawer view
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        setupDrawerContent(navigationView);
        // Runs after the drawer content is set up so that it works on the NavigationView's
        // inflated menu.
        updateMenuVisibility();

        // The startup interstitial is limited to the lite edition, to users who are not ad-free,
        // and to a created ad manager.
        if(LicenseManager.appInfo.edition.equals("lite") && !BaseApplication.licenseManager.isAdFree() && BaseApplication.interstitialAdManager != null) {
            BaseApplication.interstitialAdManager.showAd();
        }

        getDataButton = (Button) findViewById(R.id.getdata);
        minusButton = (ImageView) findViewById(R.id.minus);
        plusButton = (ImageView) findViewById(R.id.plus);
        floatingMinusButton = (MovableFloatingActionButton) findViewById(R.id.floating_minus);
        floatingPlusButton = (MovableFloatingActionButton) findViewById(R.id.floating_plus);
        settingsButton =(ImageView) findViewById(R.id.settings);
        recordsListView = (ListView) findViewById(R.id.lvRecords);
        responseTextView = (TextView) findViewById(R.id.textView);

        // keep copy of access to progress bar
        progressBar = (ProgressBar)findViewById(R.id.progressbar);

        // read the font size from the settings
        PreferencesHolder.sharedPreferences = getSharedPreferences("GeneralSettings", MODE_PRIVATE);
        // The preferences object is stored in PreferencesHolder's static field so other code can
        // share it; if no FontSize was saved, the current static value is kept.
        fontSize = PreferencesHolder.sharedPreferences.getInt("FontSize", fontSize);

        // Show records for 0, 0 parent and group id
        // The "ContentServer" setting can point the scheme and host at another server
        String url = getSharedPreferences("ServerSettings", MODE_PRIVATE).getString("ContentServer", "https://content.example") + "/apps/app/index.php/content/list/" + 0 + "/" + 0;

        // Add item into navigation stak
        addToHistory(url);

        // Page index to track where we are in navigation
        pageIndex = 0;

        // Create the adapter
        records = loadRecords(url);
        // The adapter gets the same list loadRecords returned and will refill, so the rows appear
        // once the response arrives.
        recordsAdapter = new ContentAdapter(this, records);
        recordsListView.setAdapter(recordsAdapter);

        // This back step pops the top URL only when at least two remain, then reloads the new top.
        // With a single entry it reloads the root again. A new adapter is built each time over the
        // same records list.
        getDataButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Keep at least one url in history
                if (navigationHistory.size() >= 2) {

                    // Remove the current url from history
                    navigationHistory.remove(navigationHistory.size()-1);

                }

                // Load the previous url
                String url = navigationHistory.get(navigationHistory.size()-1);

                // Create the adapter
                records = loadRecords(url);
                recordsAdapter = new ContentAdapter(MainActivity.this, records);
                recordsListView.setAdapter(recordsAdapter);
            }
        });

        // Decrease the font size
        floatingMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The minimum is 30: at 31 a press gives 30, and later presses change nothing.
                // Notifying the adapter redraws the rows, which can then use the new static value,
                // and apply saves it in the background.
                if(fontSize > 30) {
                    fontSize--;

                    // Update the text size
                    recordsAdapter.notifyDataSetChanged();

                    // Update the setting file
                    SharedPreferences.Editor editor = PreferencesHolder.sharedPreferences.edit();
                    editor.putInt("FontSize", fontSize);
                    editor.apply();
                }
            }
        });

        // Increase the font size
        floatingPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The maximum is 100, mirroring the minus button: at 99 a press gives 100, and
                // further presses are ignored.
                if(fontSize < 100) {
                    fontSize++;

                    // Update the text size
                    recordsAdapter.notifyDataSetChanged();

                    // Update the setting file
                    SharedPreferences.Editor editor = PreferencesHolder.sharedPreferences.edit();
                    editor.putInt("FontSize", fontSize);
                    editor.apply();
                }
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the settings screen. Server or font changes made there are read again only
                // when onCreate next runs.
                Intent showSettings = new Intent(MainActivity.this, settings.class);
                startActivity(showSettings);
            }
        });

        submitButton = (Button) findViewById(R.id.btnSubmit);
        // Unlike the startup ad, this has no edition check: any user who is not ad-free gets an
        // interstitial on submit, provided the manager exists.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Show an ad to users without a license
                if(!BaseApplication.licenseManager.isAdFree() && BaseApplication.interstitialAdManager != null) {
                    BaseApplication.interstitialAdManager.showAd();
                }
            }
        });

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Link to Ad-view
        adView = findViewById(R.id.adView);
        // Outside the lite edition the banner is neither loaded nor hidden here, so it keeps its
        // layout visibility without content.
        if(LicenseManager.appInfo.edition.equals("lite")) {
            // Do not show Ad to paid users
            if (!BaseApplication.licenseManager.isAdFree()) {
                // Show Ad to lite users only
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else{
                // Hide the ad view to remove space
                adView.setVisibility(View.GONE);
            }
        }

        // Initialize the service with its app id
        e.d.b_2.c(this, "YOUR_APP_ID");

        // Auto update (mode 0: flexible, 1: immediate)
        updateManager = UpdateManager.Builder(MainActivity.this).mode(0);
        // Compares the store's available version code with the installed one. For installed
        // version 10, code 12 or more starts the blocking mode, code 11 starts the background
        // mode, and 10 or below does nothing.
        updateManager.addUpdateInfoListener(new UpdateManager.UpdateInfoListener() {
            @Override
            public void onReceiveVersionCode(int code) {
                // Available version code received

                // Check if immediate update is required (more than one release behind)
                int pendingVersion = code;
                int currentVersion = BaseApplication.licenseManager.getVersionInfo(MainActivity.this).versionCode;
                // The plus one gives a one-release grace: only a gap of two or more releases
                // forces mode 1.
                if(pendingVersion > currentVersion + 1) {
                    // Go for immediate update
                    FancyToast.makeText(MainActivity.this, "Your app version is stale and need to be updated immediately.", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    // A new manager is built in the chosen mode and replaces the field before
                    // start, so later listeners and calls use the replacement, not the one the
                    // listener was added to.
                    updateManager = UpdateManager.Builder(MainActivity.this).mode(1);
                    MainActivity.this.updateManager.start();
                }
                else if(pendingVersion > BaseApplication.licenseManager.getVersionInfo(MainActivity.this).versionCode) {
                    FancyToast.makeText(MainActivity.this, "A new version is available to download.", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
                    updateManager = UpdateManager.Builder(MainActivity.this).mode(0);
                    MainActivity.this.updateManager.start();
                }
            }

            @Override
            public void onReceiveStalenessDays(int days) {

            }
        });
        updateManager.addFlexibleUpdateDownloadListener(new UpdateManager.FlexibleUpdateDownloadListener() {
            @Override
            public void onDownloadProgress(long bytesDownloaded, long totalBytes) {
            }
        });

    }

    /**
     * The drawer toggle handles the home button to open or close the drawer; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // after the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
