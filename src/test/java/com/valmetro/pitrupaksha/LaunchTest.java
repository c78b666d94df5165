/*
 * Checks what starting the app does: Splash seeds settings and picks the next screen, the
 * walkthrough pages through its slides, deep links route to their content, the version record
 * updates and the application reacts to screens. Splash starts nothing until its delay passes, so
 * tests idle the looper before reading the started intent. A screen that starts before the first
 * launch has finished always sees WalkThrough, whatever the intent asked for.
 */
package com.valmetro.pitrupaksha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.valmetro.pitrupaksha.utility.LicenseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private SharedPreferences settings() {
        return AppRun.app().getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchSeedsSettingsAndOpensWalkThroughThenMain() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // The footer shows the installed version name, 1.0 here.
        assertEquals("Pitru Paksha ver: 1.0", ((TextView) splash.get().findViewById(R.id.splashFooter)).getText());
        // The first launch seeds the lite edition and font size 65, and leaves a fresh install
        // ad-free.
        assertEquals("lite", settings().getString("VersionType", null));
        assertEquals(65, settings().getInt("FontSize", 0));
        assertTrue(new LicenseManager(AppRun.app()).isAdFree());
        // Nothing is started before the delay; after 100 ms Splash opens WalkThrough and finishes
        // itself.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(WalkThrough.class.getName(), shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Any later launch goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), AppRun.launch(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());
    }

    @Test
    public void walkThroughShowsFiveSlidesAndGetStartedOpensMain() {
        WalkThrough walkThrough = Robolectric.buildActivity(WalkThrough.class).setup().get();
        ViewPager slides = walkThrough.findViewById(R.id.vp_pager);
        // For slides 1 to 4 the pager sits on index slide-1 and shows that slide's title before
        // Next advances it.
        for (int slide = 1; slide < 5; slide++) {
            assertEquals(slide - 1, slides.getCurrentItem());
            assertNotNull(textShown(walkThrough, walkThrough.getString(getId("walkthrough_title_slide" + slide))));
            walkThrough.findViewById(R.id.ivNext).performClick();
        }
        assertEquals(4, slides.getCurrentItem());
        assertNotNull(textShown(walkThrough, walkThrough.getString(getId("walkthrough_title_slide5"))));
        // The last slide's Get Started button opens MainActivity and finishes the walkthrough.
        textShown(walkThrough, "Get Started").performClick();
        Intent main = shadowOf(walkThrough).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(walkThrough.isFinishing());
    }

    @Test
    public void deepLinkOpensItsContentAfterTheFirstLaunch() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example/content/42"));
        // Even with a link, the first launch shows WalkThrough. Later, a content path opens
        // DeeplinkContentActivity with the last segment as CONTENT_ID, and a bare host opens
        // MainActivity.
        assertEquals(WalkThrough.class.getName(), AppRun.launch(link).getComponent().getClassName());
        Intent opened = AppRun.launch(link);
        assertEquals(DeeplinkContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("CONTENT_ID"));
        Intent hostOnly = new Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example"));
        assertEquals(MainActivity.class.getName(), AppRun.launch(hostOnly).getComponent().getClassName());
    }

    @Test
    public void versionChangeIsRecorded() {
        AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // Storing an older code and name marks the version as changed until the next launch
        // records 1 and "1.0".
        settings().edit().putInt("VersionCode", 0).putString("VersionName", "0.9").commit();
        assertTrue(new LicenseManager(AppRun.app()).isVersionChanged());
        AppRun.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, settings().getInt("VersionCode", 0));
        assertEquals("1.0", settings().getString("VersionName", null));
        assertFalse(new LicenseManager(AppRun.app()).isVersionChanged());
    }

    @Test
    public void applicationHidesTheBarOnCreateAndMakesAdsInTheLiteEdition() throws Exception {
        AppRun.useContentServer();
        // Clearing the manager first shows that the relaunch itself created it in the lite
        // edition.
        BaseApplication.interstitialAdManager = null;
        Intent main = AppRun.relaunch();
        assertNotNull(BaseApplication.interstitialAdManager);
        AppCompatActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity keeps its action bar and becomes the current activity, while billing hides
        // its bar on create.
        assertTrue(screen.getSupportActionBar().isShowing());
        assertEquals(screen, BaseApplication.currentActivity);
        AppCompatActivity billingScreen = Robolectric.buildActivity(billing.class).setup().get();
        assertFalse(billingScreen.getSupportActionBar().isShowing());
    }

    private int getId(String name) {
        // Looks up a string resource id by name; getIdentifier returns 0 when no such resource
        // exists.
        return AppRun.app().getResources().getIdentifier(name, "string", AppRun.app().getPackageName());
    }

    private TextView textShown(AppCompatActivity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // Collects every view under the window whose text matches and returns the first as a
        // TextView, or null when none matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }
}
