/*
 * Shows an image named in the launching intent and prints it on request. The image comes either
 * from a URL, loaded with Glide with a fallback image on error, or from a drawable looked up by
 * name. The print button starts PrintImageTask, which decodes a Bitmap off the main thread and
 * passes it to PrintHelper. The task reads the activity's imageName and imageTitle fields, and the
 * progressDialog field is created in onPreExecute and dismissed in onPostExecute.
 */
package com.valmetro.pitrupaksha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valmetro.pitrupaksha.utility.LicenseManager;

import androidx.print.PrintHelper;

import java.io.InputStream;
import java.net.URL;

public class PrintActivity extends AppCompatActivity {
    ImageView imageView;
    Button printButton;
    String imageName;
    String imageSource;
    String imageTitle;
    ProgressDialog progressDialog;
    /**
     * Built at field initialisation with this activity as context, before onCreate runs.
     */
    LicenseManager licenseManager = new LicenseManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.showActionBar();
        setContentView(R.layout.activity_print);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = (ImageView) findViewById(R.id.imageView);
        printButton = (Button) findViewById(R.id.printButton);

        Intent intent = getIntent();
        // Both IMAGE and IMAGESOURCE must be present; the title is optional and is derived from
        // the name through LicenseManager when it is missing.
        if (intent.hasExtra("IMAGE") && intent.hasExtra("IMAGESOURCE")) {
            imageName = intent.getStringExtra("IMAGE");
            imageSource = intent.getStringExtra("IMAGESOURCE");
            imageTitle = intent.hasExtra("IMAGETITLE") ? intent.getStringExtra("IMAGETITLE") : licenseManager.getTitleFromName(imageName);
            printButton.setVisibility(Button.VISIBLE);
            switch (imageSource) {
                case "external":
                    // imageName will be URL for external.
                    // load as file from internet
                    Glide.with(this)
                            .load(imageName)
                            .error(
                                    Glide.with(this)
                                            .load("https://play-lh.googleusercontent.com/Pygv96fHtcQXZyWQZeLOArisJ1uFUZkkzo3wcz-ZrBEQt5fJumR-C8pF2E5GYrUSnQC_=w240-h480-rw"))
                            .into(imageView);
                    break;
                case "internal":
                    // imageName will be resource name.
                    // load from app resource
                    try {
                        // getIdentifier returns 0 for an unknown name, and getDrawable(0) then
                        // throws, so the catch below hides the print button.
                        int id = getResources().getIdentifier("drawable/" + imageName, null, getPackageName());
                        Drawable drawable = getResources().getDrawable(id);
                        imageView.setImageDrawable(drawable);
                    } catch (Exception e) {
                        printButton.setVisibility(Button.INVISIBLE);
                        String errorMessage = "Error loading image." + e.getMessage();
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    // For any other source nothing is displayed, and the print task produces no
                    // bitmap, so nothing is printed.
                    printButton.setVisibility(Button.VISIBLE);
                    break;
            }
        } else {
            String errorMessage = "Required information missing.";
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

        printButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AsyncTask task = new PrintImageTask();
                        // The name and source are passed as parameters, so the task reads them as
                        // they were when the button was tapped.
                        task.execute(new String[]{imageName, imageSource});
                    }
                });

    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread, where the network read is allowed.
     */
    private class PrintImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created for each run, replacing the field's previous value.
            progressDialog = new ProgressDialog(PrintActivity.this);
            progressDialog.setTitle("Loading Image For Print...");
            progressDialog.setMessage("Downloading...please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is a URL for the "external" source and a drawable name for the "internal"
            // source.
            String path = params[0];
            String source = params[1];
            Bitmap bitmap = null;
            try {
                if (source.equals("external")) {
                    URL url = new URL(path);
                    // try-with-resources closes the network stream even when decoding fails.
                    try (InputStream stream = url.openStream()) {
                        bitmap = BitmapFactory.decodeStream(stream);
                    }
                } else if (source.equals("internal")) {
                    // This lookup uses the imageName field rather than params[0]; both hold the
                    // same value when started from the button.
                    int id = getResources().getIdentifier("drawable/" + imageName, null, getPackageName());
                    bitmap = BitmapFactory.decodeResource(getResources(), id);
                }
            } catch (Exception e) {
                // Failures are logged, and the bitmap stays null.
                e.printStackTrace();
            }
            // The result is null for any other source or when decoding yields no image.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Every path dismisses the dialog, including the failure path.
            if (bitmap == null) {
                Toast.makeText(PrintActivity.this, "Error loading image.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                return;
            }
            PrintHelper printHelper = new PrintHelper(PrintActivity.this);
            // SCALE_MODE_FIT scales the whole image to fit inside the page, so nothing is cropped.
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            // Hands the bitmap to the system print flow, with imageTitle as the job name.
            printHelper.printBitmap(imageTitle, bitmap);
            String message = imageTitle + " Print task created";
            Toast.makeText(PrintActivity.this, message, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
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
