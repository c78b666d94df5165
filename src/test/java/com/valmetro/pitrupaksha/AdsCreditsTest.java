/*
 * Checks how the stored ad-free end and credit count drive ads, store updates and credit
 * redemption on the app's screens. Each test relaunches the app and writes "credits" and
 * "unlock_upto" into GeneralSettings before it builds the screen. It then drives clicks with the
 * main looper idled after each one. Ads show as an alert dialog whose message is "Ad", and
 * outcomes are read from toasts and from the stored values.
 */
package com.valmetro.pitrupaksha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsCreditsTest {
    /**
     * Milliseconds in one day, the same unit UnlockResult adds per day.
     */
    private static final long DAY = 86400000L;

    private static SharedPreferences prefs(String name) {
        return AppRun.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences general() {
        return prefs("GeneralSettings");
    }

    /** Launches the app twice, then sets the ad-free end (null keeps the fresh install's) and credits. */
    private static <T extends Activity> T open(Class<T> screen, Long unlockUpto, int credits) {
        // Relaunching first lets the first-launch seeding run before these values are written, so
        // the seeding cannot overwrite them.
        Intent intent = AppRun.relaunch();
        SharedPreferences.Editor e = general().edit().putInt("credits", credits);
        if (unlockUpto != null) e.putLong("unlock_upto", unlockUpto);
        e.commit();
        return Robolectric.buildActivity(screen, intent.setClass(AppRun.app(), screen)).setup().get();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs work the click posted, such as dialogs and toasts, before the test asserts
        // on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog adShowing() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals("Ad", shadowOf(d).getMessage().toString());
        return d;
    }

    private static void toast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsShowOnceAdFreeTimeHasPassed() {
        // An end one day in the past means ad-free time is over, so the banner shows and an
        // interstitial appears at once.
        MainActivity a = open(MainActivity.class, now() - DAY, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        assertEquals("Ad", text(a, R.id.adView));
        AlertDialog first = adShowing();
        first.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.btnSubmit);
        // Submitting shows a fresh ad dialog, not the dismissed first one.
        assertNotSame(first, adShowing());
    }

    @Test
    public void screensOpenedBeforeAnyAdManagerRun() {
        Intent intent = AppRun.relaunch().putExtra("CONTENT_ID", "7");
        general().edit().putLong("unlock_upto", now() - DAY).commit();
        // Clearing the manager makes the screen open as if no ad manager existed yet; the submit
        // click must still produce an ad.
        BaseApplication.interstitialAdManager = null;
        DeeplinkContentActivity d = Robolectric.buildActivity(DeeplinkContentActivity.class, intent.setClass(AppRun.app(), DeeplinkContentActivity.class)).setup().get();
        click(d, R.id.btnSubmit);
        AlertDialog shown = adShowing();
        // After switching to the full edition and clearing the manager again, no new dialog
        // appears, so the latest is still the earlier ad.
        general().edit().putString("VersionType", "full").commit();
        BaseApplication.interstitialAdManager = null;
        click(Robolectric.buildActivity(MainActivity.class, intent).setup().get(), R.id.btnSubmit);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void freshInstallIsAdFree() {
        // A fresh install's own end keeps the app ad-free: the banner is gone and submitting shows
        // no dialog.
        MainActivity a = open(MainActivity.class, null, 0);
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        click(a, R.id.btnSubmit);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static MainActivity storeAhead(int storeVersion, int requestCode, String message, int result) {
        // A store version above the installed one makes MainActivity announce an update and start
        // the update flow with a request code.
        prefs("store").edit().putInt("versionCode", storeVersion).commit();
        MainActivity a = open(MainActivity.class, null, 0);
        toast(message);
        IntentForResult update = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, update.requestCode);
        shadowOf(a).receiveResult(update.intent, result, null);
        return a;
    }

    @Test
    public void newerStoreVersionStartsFlexibleOrImmediateUpdate() {
        // Request code 781 is the flexible update; accepting it keeps the screen running.
        MainActivity a = storeAhead(2, 781, "A new version is available to download.", Activity.RESULT_OK);
        toast("Downloading update. You can keep using app.");
        assertFalse(a.isFinishing());
        // Request code 782 is the immediate update; cancelling it finishes the screen.
        a = storeAhead(3, 782, "Your app version is stale and need to be updated immediately.", Activity.RESULT_CANCELED);
        toast("You need to update app to continue using it.");
        assertTrue(a.isFinishing());
    }

    @Test
    public void rewardedAdEarnsACreditButRedeemNeedsFive() {
        ManageCredits m = open(ManageCredits.class, now() - DAY, 0);
        assertEquals("0", text(m, R.id.credits));
        // Watching one rewarded ad adds one credit, shown and saved, and one credit is short of
        // the five redeeming needs.
        click(m, R.id.btnShowRewarded);
        adShowing();
        assertEquals("1", text(m, R.id.credits));
        assertEquals(1, general().getInt("credits", 0));
        click(m, R.id.btnRedeem);
        toast("You need atleast 5 credits to redeem.");
    }

    @Test
    public void redeemAllTurnsEveryFiveCreditsIntoADay() {
        // Thirteen credits with redeem-all checked give 13 / 5 = 2 days and leave 3. The expired
        // end means the two days count from now, checked within a minute.
        ManageCredits m = open(ManageCredits.class, now() - DAY, 13);
        assertTrue(text(m, R.id.unlockInfo).startsWith("Your adfree version expired on: "));
        ((Switch) m.findViewById(R.id.redeemAll)).setChecked(true);
        click(m, R.id.btnRedeem);
        toast("2 day credited.");
        assertEquals("3", text(m, R.id.credits));
        assertEquals(3, general().getInt("credits", 0));
        assertEquals(now() + 2 * DAY, general().getLong("unlock_upto", 0), 60000);
        assertTrue(text(m, R.id.unlockInfo).startsWith("You can enjoy adfree version till: "));
    }

    @Test
    public void refusedRedemptionKeepsCreditsAndEnd() {
        // The end is six and a half days ahead, so even one redeemed day lands past now+7 days,
        // the case UnlockResult reports as code 3.
        long end = now() + 6 * DAY + DAY / 2;
        ManageCredits m = open(ManageCredits.class, end, 13);
        click(m, R.id.btnRedeem);
        toast("You can not unlock adfree in free version beyond 7 days at a time");
        // An end already beyond now+7 days is refused outright, the UnlockResult code 4 case. Both
        // refusals leave credits and end unchanged.
        end = now() + 7 * DAY + 60000;
        general().edit().putLong("unlock_upto", end).commit();
        ((Switch) m.findViewById(R.id.redeemAll)).setChecked(true);
        click(m, R.id.btnRedeem);
        toast("Your app already adfree beyond/upto requested period.");
        assertEquals("13", text(m, R.id.credits));
        assertEquals(13, general().getInt("credits", 0));
        assertEquals(end, general().getLong("unlock_upto", 0));
    }
}
