/*
 * Exercises content browsing against the local content server and against failing or empty
 * servers. main relaunches the app and picks the server MainActivity talks to. It then builds the
 * screen, whose list rows are ContentItem objects read back through the adapter. Tests wait on the
 * first row's title or the status text because answers arrive on network threads. Font size is
 * checked through both MainActivity's static field and the saved FontSize setting.
 */
package com.valmetro.pitrupaksha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Menu;
import android.widget.*;

import com.google.android.material.navigation.NavigationView;
import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;
import com.valmetro.pitrupaksha.model.ContentItem;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * ROOT is the first row of the top-level list and CHILD the first row after tapping it.
     */
    static final String ROOT = "About Pitru Paksha", CHILD = "When it falls";

    static SharedPreferences prefs(String name) {
        return AppRun.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends Activity> T build(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(AppRun.app(), c)).setup().get();
    }

    static MainActivity main(String base) throws Exception {
        Intent i = AppRun.relaunch();
        String stand = AppRun.useContentServer();
        // A null base keeps the local server; any other value overrides it, e.g. an unreachable
        // port to force a failure.
        prefs("ServerSettings").edit().putString("ContentServer", base == null ? stand : base).commit();
        return build(MainActivity.class, i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String title(Activity a, int pos) {
        ListAdapter rows = ((ListView) a.findViewById(R.id.lvRecords)).getAdapter();
        // Returns null when the list has no row at pos, so a null title shows the list is shorter
        // than that.
        return rows.getCount() > pos ? ((ContentItem) rows.getItem(pos)).title : null;
    }

    static void await(Activity a, String first) throws Exception {
        AppRun.idleUntil(() -> first.equals(title(a, 0)));
    }

    static void tapFirst(Activity a) throws Exception {
        ListView lv = a.findViewById(R.id.lvRecords);
        lv.getAdapter().getView(0, null, lv).performClick();
        // Tapping the first top-level row loads its children; the wait ends when CHILD heads the
        // list.
        await(a, CHILD);
    }

    static void click(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    static Intent opened(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static long volleyThreads() {
        // Counts Volley dispatcher threads, so a test can see whether navigating started any new
        // request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void browsesChildrenBackAndExitDialog() throws Exception {
        MainActivity a = main(null);
        await(a, ROOT);
        long threads = volleyThreads();
        // The top level has three rows and the status line repeats the server's message.
        assertEquals("Response is: 3 items", text(a, R.id.textView));
        assertEquals("Pind daan", title(a, 2));
        tapFirst(a);
        // The child list has exactly two rows, since there is none at index 2.
        assertEquals("Who performs it", title(a, 1));
        assertNull(title(a, 2));
        // The getdata button reloads the top-level list.
        click(a, R.id.getdata, 1);
        await(a, ROOT);
        tapFirst(a);
        a.addToHistory(MainActivity.navigationHistory.get(1));
        assertEquals(1, MainActivity.navigationHistory.size());
        click(a, R.id.getdata, 1);
        await(a, ROOT);
        tapFirst(a);
        // Back from a child list returns to the top-level list.
        a.onBackPressed();
        await(a, ROOT);
        // An unchanged thread count shows the reloads and back navigation reused the existing
        // request queue.
        assertEquals(threads, volleyThreads());
        // Back on the top level opens the exit dialog rather than leaving.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // exitOk sends the user to a market listing and closes the dialog without finishing the
        // screen.
        d.findViewById(R.id.exitOk).performClick();
        Intent market = next(a);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        assertFalse(d.isShowing() || a.isFinishing());
        a.onBackPressed();
        // exitCancel is the button that finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitCancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedAndEmptyAnswersShowTheirMessages() throws Exception {
        // Nothing listens on port 1, so the request fails and the failure message shows.
        MainActivity a = main("http://localhost:1");
        AppRun.idleUntil(() -> text(a, R.id.textView).equals("That didn't work!"));
        // The body lives in a one-element array so the handler lambda sees later replacements;
        // length -1 tells the server to send no body.
        byte[][] body = {new byte[0]};
        HttpServer empty = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        empty.createContext("/", x -> { x.sendResponseHeaders(200, body[0].length == 0 ? -1 : body[0].length); x.getResponseBody().write(body[0]); x.close(); });
        empty.start();
        MainActivity b = main("http://localhost:" + empty.getAddress().getPort());
        AppRun.idleUntil(() -> text(b, R.id.textView).equals("Empty response received."));
        // One item whose id is null: the message is shown, yet neither MainActivity nor
        // DeeplinkContentActivity lists it as a row.
        body[0] = "{\"message\":\"1 items\",\"data\":[{\"id\":null,\"title\":\"t\",\"content\":\"c\"}]}".getBytes();
        MainActivity c = build(MainActivity.class, new Intent());
        AppRun.idleUntil(() -> text(c, R.id.textView).equals("Response is: 1 items"));
        DeeplinkContentActivity d = build(DeeplinkContentActivity.class, new Intent().putExtra("CONTENT_ID", "7"));
        AppRun.idleUntil(() -> text(d, R.id.textView).equals("Response is: 1 items"));
        assertNull(title(c, 0));
        assertNull(title(d, 0));
        empty.stop(0);
    }

    @Test
    public void fontButtonsStepWithinBoundsAndPersist() throws Exception {
        MainActivity a = main(null);
        SharedPreferences g = prefs("GeneralSettings");
        // The seeded size 65 plus one step is 66, applied and saved.
        click(a, R.id.floating_plus, 1);
        assertEquals(66, MainActivity.fontSize);
        assertEquals(66, g.getInt("FontSize", 0));
        // From 31, two minus clicks stop at 30, the lower bound.
        MainActivity.fontSize = 31;
        click(a, R.id.floating_minus, 2);
        assertEquals(30, MainActivity.fontSize);
        // At 100, plus has no effect, and the saved size stays 30, so a click at a bound saves
        // nothing new.
        MainActivity.fontSize = 100;
        click(a, R.id.floating_plus, 1);
        assertEquals(100, MainActivity.fontSize);
        assertEquals(30, g.getInt("FontSize", 0));
        // A new screen reads the saved 30 back into the static field.
        build(MainActivity.class, new Intent());
        assertEquals(30, MainActivity.fontSize);
    }

    @Test
    public void drawerMenuOpensScreensAndGoesHome() throws Exception {
        MainActivity a = main(null);
        Menu m = ((NavigationView) a.findViewById(R.id.navigationView)).getMenu();
        // On the home screen the menu hides its own entry and shows the app info entry.
        assertFalse(m.findItem(R.id.main).isVisible());
        assertTrue(m.findItem(R.id.app_info).isVisible());
        m.performIdentifierAction(R.id.privacy_policy, 0);
        assertEquals(a.getString(R.string.privacyPolicy), opened(webview.class, next(a)).getStringExtra("URI"));
        m.performIdentifierAction(R.id.app_credits, 0);
        opened(ManageCredits.class, next(a));
        m.performIdentifierAction(R.id.app_info, 0);
        opened(WalkThrough.class, next(a));
        await(a, ROOT);
        tapFirst(a);
        // After moving into a child list, the main entry reloads the top level.
        m.performIdentifierAction(R.id.main, 0);
        await(a, ROOT);
    }

    @Test
    public void deepLinkShowsItsRowsAndBackOpensMain() throws Exception {
        AppRun.useContentServer();
        AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // The last segment of the link's path, 7, becomes CONTENT_ID.
        Intent i = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example/content/7")));
        assertEquals("7", opened(DeeplinkContentActivity.class, i).getStringExtra("CONTENT_ID"));
        DeeplinkContentActivity d = build(DeeplinkContentActivity.class, i);
        await(d, "Sarvapitri Amavasya");
        // One plus and two minus clicks take the seeded 65 to 64, saved as well.
        click(d, R.id.plus, 1);
        click(d, R.id.minus, 2);
        assertEquals(64, DeeplinkContentActivity.fontSize);
        assertEquals(64, prefs("GeneralSettings").getInt("FontSize", 0));
        d.onBackPressed();
        opened(MainActivity.class, next(d));
    }

    @Test
    public void settingsBarSetsSavedFontSize() throws Exception {
        MainActivity a = main(null);
        click(a, R.id.settings, 1);
        settings s = build(settings.class, opened(settings.class, next(a)));
        SeekBar bar = s.findViewById(R.id.fontSizeBar);
        // The bar spans 70 steps and its progress is offset by 30, so progress 10 saves and shows
        // size 40.
        assertEquals(70, bar.getMax());
        bar.setProgress(10);
        assertEquals(40, prefs("GeneralSettings").getInt("FontSize", 0));
        assertEquals("Font size: 40", text(s, R.id.fontSizeText));
    }
}
