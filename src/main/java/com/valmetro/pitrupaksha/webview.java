/*
 * Opens the address given in the URI extra in an in-app WebView with JavaScript enabled, using
 * TITLE as the screen title when that extra is present. It loads only when isNetworkAvailable
 * reports an active connection; otherwise it shows a Snackbar and leaves the page empty. The up
 * arrow closes the screen.
 */
package com.valmetro.pitrupaksha;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;

public class webview extends AppCompatActivity {
    private ConstraintLayout parentLayout;
    private WebView webView;
    String uri = "";


    /**
     * Returns true only when an active network exists and is both available and connected; a
     * missing network gives false, and so does any exception.
     */
    public boolean isNetworkAvailable() {
        boolean activeNetworkConnected = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            activeNetworkConnected = (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected());
        } catch(Exception e) {
            activeNetworkConnected=false;
            Log.e("Connectivity Exception", e.getMessage());
        }
        return activeNetworkConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.showActionBar();
        setContentView(R.layout.activity_webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parentLayout = (ConstraintLayout) findViewById(R.id.parentLayout);
        boolean connectivityStatus = isNetworkAvailable();

        if(connectivityStatus) {
            Intent intent = getIntent();
            // This is null when the extra is absent, and that value is passed to loadUrl as it is.
            this.uri=intent.getStringExtra("URI");
            if (intent.hasExtra("TITLE")) {
                setTitle(intent.getStringExtra("TITLE"));
            }
            webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(this.uri);
        }
        else {
            Snackbar.make(parentLayout, "No Internet Connectivity. Please check whether your device have an active connection.", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
