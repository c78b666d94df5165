/*
 * Shows the content items for the CONTENT_ID passed in the launching intent, loaded by a Volley
 * GET from the content server saved in preferences. fetchContents returns the shared contents list
 * at once and fills it later when the JSON reply arrives, then notifies the ContentAdapter that
 * wraps that same list. The plus and minus buttons move the static fontSize, saved in the
 * GeneralSettings preferences, and refresh the list. In the lite edition it loads a banner ad
 * unless the license is ad-free, and it may show BaseApplication's interstitial on create and on
 * submit.
 */
package com.valmetro.pitrupaksha;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.valmetro.pitrupaksha.adapter.ContentAdapter;
import com.valmetro.pitrupaksha.model.ContentItem;
import com.valmetro.pitrupaksha.utility.LicenseManager;
import com.valmetro.pitrupaksha.utility.PreferencesHolder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkContentActivity extends AppCompatActivity {

    /**
     * Public and static, so its value outlives this activity. 65 is only the fallback when no
     * "FontSize" is saved, and changeFontSize keeps it between 30 and 100.
     */
    public static int fontSize = 65;
    ListView recordsView;
    TextView responseText;
    Button getDataButton;
    ImageView settingsButton;
    ImageView decreaseFontButton;
    ImageView increaseFontButton;
    ContentAdapter adapter;
    /**
     * fetchContents, the adapter and the response callback all use this one list object. Items
     * added on a response therefore appear in whichever adapter wraps it.
     */
    ArrayList<ContentItem> contents = new ArrayList<ContentItem>();
    private Button submitButton;
    String contentId = "";
    private ProgressBar progressBar;
    private AdView adView;
    private RequestQueue requestQueue;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished. MainActivity is
        // started on top of it instead.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    public ArrayList<ContentItem> fetchContents(String url) {

        // Shown before the request is queued. The success and error listeners both hide it again.
        progressBar.setVisibility(View.VISIBLE);

        // Queue a GET request for a string response from the provided URL.
        if (requestQueue == null) {
            // Created on the first fetch and reused for each refresh.
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // An empty body leaves both the list and the adapter untouched.
                        if (!response.isEmpty()) {
                            try {
                                JSONObject serializedResponse = new JSONObject(response);
                                // If "data" or "message" is missing, the exception is thrown
                                // before clear runs, so the items from the previous load stay on
                                // screen.
                                JSONArray contentArr = serializedResponse.getJSONArray("data");
                                responseText.setText("Response is: " + serializedResponse.get("message").toString());
                                contents.clear();
                                for (int index = 0; index < contentArr.length(); index += 1) {
                                    JSONObject contentJson = contentArr.getJSONObject(index);
                                    ContentItem item = new ContentItem();
                                    // Each value goes through toString, so numbers sent as JSON
                                    // numbers or as strings both parse. A missing key or a
                                    // non-number stops the loop, keeping the items added so far.
                                    item.id = Integer.parseInt(contentJson.get("id").toString());
                                    item.title = contentJson.get("title").toString();
                                    item.content = contentJson.get("content").toString();
                                    item.type = Integer.parseInt(contentJson.get("type").toString());
                                    item.sortOrder = Integer.parseInt(contentJson.get("sortorder").toString());
                                    item.parent = Integer.parseInt(contentJson.get("parent").toString());
                                    item.groupId = Integer.parseInt(contentJson.get("groupid").toString());
                                    item.childCount = Integer.parseInt(contentJson.get("childcount").toString());
                                    item.param1 = contentJson.get("param1").toString();
                                    item.param2 = contentJson.get("param2").toString();
                                    item.param3 = contentJson.get("param3").toString();
                                    item.param4 = contentJson.get("param4").toString();
                                    contents.add(item);
                                }

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // This runs even after a parse error, so partial results are still
                            // shown.
                            adapter.notifyDataSetChanged();
                        } else {
                            responseText.setText("Empty response received.");
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseText.setText("That didn't work!");
                progressBar.setVisibility(View.GONE);
            }
        }));


        // Returned before the request completes, so the caller gets this same list. On the first
        // load it is still empty, and it is filled only when the callback runs and notifies the
        // adapter.
        return contents;
    }

    // The font size stays within 30 to 100, and each change is saved to "FontSize".
    private void changeFontSize(int step) {
        // For example, at 100 a step of 1 gives 101, which is over the limit, so nothing changes
        // or is saved. At 65 a step of -1 gives 64, which is stored and saved.
        if (fontSize + step < 30 || fontSize + step > 100) {
            return;
        }
        fontSize += step;
        adapter.notifyDataSetChanged();
        // Relies on PreferencesHolder.sharedPreferences having been assigned in onCreate, which
        // happens before any button can be pressed.
        PreferencesHolder.sharedPreferences.edit().putInt("FontSize", fontSize).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Undoes the hide made by BaseApplication's onActivityCreated during super.onCreate, so
        // this screen keeps its action bar.
        BaseApplication.showActionBar();
        setContentView(R.layout.activity_deeplink_content);

        // interstitialAdManager is assigned in BaseApplication's onActivityStarted, which for this
        // activity runs after onCreate. Here it holds an instance made for an earlier activity, or
        // null when this is the first activity started.
        if (LicenseManager.appInfo.edition.equals("lite") && !BaseApplication.licenseManager.isAdFree() && BaseApplication.interstitialAdManager != null) {
            BaseApplication.interstitialAdManager.showAd();
        }


        getDataButton = (Button) findViewById(R.id.getdata);
        decreaseFontButton = (ImageView) findViewById(R.id.minus);
        increaseFontButton = (ImageView) findViewById(R.id.plus);
        settingsButton = (ImageView) findViewById(R.id.settings);
        recordsView = (ListView) findViewById(R.id.lvRecords);
        responseText = (TextView) findViewById(R.id.textView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Must be assigned before changeFontSize can run, since that method saves through this
        // shared field.
        PreferencesHolder.sharedPreferences = getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
        fontSize = PreferencesHolder.sharedPreferences.getInt("FontSize", fontSize);

        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENT_ID");
        // The server falls back to the given default when no "ContentServer" is saved. For
        // example, a CONTENT_ID of "12" ends the URL with "/content/list/0/12".
        String url = getSharedPreferences("ServerSettings", MODE_PRIVATE).getString("ContentServer", "https://api.example") + "/apps/content/index.php/content/list/0/" + contentId;
        contents = fetchContents(url);
        // Volley posts responses to the main thread, so the callback cannot run before onCreate
        // returns. By then adapter is set for its notifyDataSetChanged call.
        adapter = new ContentAdapter(this, contents);
        recordsView.setAdapter(adapter);
        getDataButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A refresh reuses the same URL and list. The old items stay visible until the new
                // response clears them.
                contents = fetchContents(url);
                adapter = new ContentAdapter(DeeplinkContentActivity.this, contents);
                recordsView.setAdapter(adapter);
            }
        });

        decreaseFontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap moves the size by one point, within the limits checked in
                // changeFontSize.
                changeFontSize(-1);
            }
        });

        increaseFontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeFontSize(1);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the settings screen on top of this one.
                Intent i = new Intent(DeeplinkContentActivity.this, settings.class);
                startActivity(i);
            }
        });
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike onCreate, there is no edition check here. Outside the lite edition no
                // manager is made.
                if (!BaseApplication.licenseManager.isAdFree() && BaseApplication.interstitialAdManager != null) {
                    BaseApplication.interstitialAdManager.showAd();
                }
            }
        });

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad.
        if (LicenseManager.appInfo.edition.equals("lite")) {
            if (!BaseApplication.licenseManager.isAdFree()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if fetchContents has run. Stopping it halts its dispatchers once
        // the activity is being destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


}
