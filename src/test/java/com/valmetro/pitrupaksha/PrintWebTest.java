/*
 * Checks the print screen and the web screen against the local content server. Before each test
 * the server is set and the app relaunched. Print screens are built from IMAGE, IMAGESOURCE and
 * IMAGETITLE extras, either from a content row or directly. Each print is judged by its toast and
 * by how many print jobs PrintManager logged. The web screen is checked for the URL it loads and
 * its title, online and offline.
 */
package com.valmetro.pitrupaksha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.valmetro.pitrupaksha.model.ContentItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrintWebTest {
    private String base;

    @Before
    public void launch() throws Exception {
        base = AppRun.useContentServer();
        AppRun.relaunch();
    }

    private static <T extends Activity> T build(Class<T> c, String... extras) {
        Intent i = new Intent(AppRun.app(), c);
        // Extras come as key, value pairs, so the count must be even or the loop reads past the
        // end.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void toasted(String text) throws Exception {
        AppRun.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** PrintManager, having no print service here, logs once per print() PrintHelper makes. */
    private static int jobs() {
        return ShadowLog.getLogsForTag("PrintManager").size();
    }

    /**
     * Records the job count and clears toasts so a stale toast cannot end the wait, then expects
     * exactly handed new jobs.
     */
    private static void print(PrintActivity a, String toast, int handed) throws Exception {
        int n = jobs();
        ShadowToast.reset();
        a.findViewById(R.id.printButton).performClick();
        toasted(toast);
        assertEquals(n + handed, jobs());
    }

    @Test
    public void contentRowOpensInternalImageAndPrints() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.relaunch()).setup().get();
        ListView lv = main.findViewById(R.id.lvRecords);
        // Waits until the three top-level rows have arrived from the server.
        AppRun.idleUntil(() -> lv.getAdapter().getCount() == 3);
        ListAdapter ad = lv.getAdapter();
        int i = 0;
        while (!"Tarpan chart".equals(((ContentItem) ad.getItem(i)).title)) i++;
        ad.getView(i, null, lv).performClick();
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), in.getComponent().getClassName());
        // The row opens PrintActivity with a bundled image name, source "internal" and the row
        // title.
        assertEquals("tarpan_chart", in.getStringExtra("IMAGE"));
        assertEquals("internal", in.getStringExtra("IMAGESOURCE"));
        assertEquals("Tarpan chart", in.getStringExtra("IMAGETITLE"));
        PrintActivity p = Robolectric.buildActivity(PrintActivity.class, in).setup().get();
        assertNotNull(((ImageView) p.findViewById(R.id.imageView)).getDrawable());
        print(p, "Tarpan chart Print task created", 1);
        build(billing.class);
    }

    @Test
    public void externalImageDerivesTitle() throws Exception {
        // An external image is fetched from the server; its title, "Pind Daan", comes from the
        // file name, as the print toast shows.
        PrintActivity p = build(PrintActivity.class, "IMAGE", base + "/files/pind_daan.png", "IMAGESOURCE", "external");
        ImageView iv = p.findViewById(R.id.imageView);
        AppRun.idleUntil(() -> iv.getDrawable() != null);
        print(p, "Pind Daan Print task created", 1);
    }

    @Test
    public void printErrors() throws Exception {
        // Without IMAGESOURCE the screen reports missing information.
        build(PrintActivity.class, "IMAGE", "x");
        toasted("Required information missing.");
        // An unknown bundled image shows no picture and hides the print button.
        PrintActivity p = build(PrintActivity.class, "IMAGE", "no_such", "IMAGESOURCE", "internal");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading image."));
        assertNull(((ImageView) p.findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.printButton).getVisibility());
        // An unrecognised source loads nothing, and pressing print reports the error without
        // handing any job on.
        p = build(PrintActivity.class, "IMAGE", "tarpan_chart", "IMAGESOURCE", "other");
        assertNull(((ImageView) p.findViewById(R.id.imageView)).getDrawable());
        print(p, "Error loading image.", 0);
    }

    @Test
    public void webviewLoadsUriAndUpFinishes() {
        // The screen loads the URI extra into its WebView and takes TITLE as its title; the home
        // item finishes it.
        webview w = build(webview.class, "URI", base + "/files/page.html", "TITLE", "Page");
        assertEquals(base + "/files/page.html", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Page", w.getTitle().toString());
        assertTrue(shadowOf(w).clickMenuItem(android.R.id.home));
        assertTrue(w.isFinishing());
    }

    @Test
    public void webviewOfflineLoadsNothing() throws Exception {
        // With no active network a "No Internet Connectivity" snackbar appears, nothing is loaded
        // and the title is not applied.
        shadowOf((ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        webview w = build(webview.class, "URI", base + "/files/page.html", "TITLE", "Page");
        AppRun.idleUntil(() -> w.findViewById(R.id.snackbar_text) != null);
        assertTrue(((TextView) w.findViewById(R.id.snackbar_text)).getText().toString().startsWith("No Internet Connectivity"));
        assertNull(shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNotEquals("Page", w.getTitle().toString());
    }
}
