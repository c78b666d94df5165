/*
 * Drives the app through Robolectric from outside, with its server address stored first in the
 * app's "ServerSettings" preferences. Each launch then follows the chain of started activities. At
 * each step it builds the activity for the current intent and advances the main looper until the
 * app queues another start or the wait runs out. It then captures the screen through show() and
 * takes the queued intent as the next step. The screen counter is the only state shared across
 * steps and launches.
 */
package com.valmetro.pitrupaksha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host: the content stand-in from stubs/server, then Splash
 * as the launcher starts it (or with the deep link given as -Duri=...), each activity the app asks
 * for in turn, and the same again as a user reopening the app. Each screen goes to target/screens/
 * as a PNG, and its name and visible texts are printed. Not a test: `main` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Running count across both launches, so file names sort in visiting order, such as
     * 1-Splash.png then 2-MainActivity.png.
     */
    private int screen;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(Paths.get("stubs/server"), 0);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the address is stored before Splash is built.
        app.getSharedPreferences("ServerSettings", Context.MODE_PRIVATE).edit().putString("ContentServer", server.base()).commit();
        String uri = System.getProperty("uri", "");
        // Launch 2 keeps the application and the preferences that launch 1 left behind.
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("== launch " + launch);
            Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setClass(app, Splash.class);
            while (intent != null) {
                // The class comes from the intent's component; asSubclass throws
                // ClassCastException if it is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // Let delayed starts and network answers arrive.
                for (int i = 0; i < 150 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                    // Each pass moves the looper clock 10 ms and also sleeps 10 ms of real time;
                    // after at most 150 passes, about 1.5 s of each, the wait ends, and it ends
                    // early once a start is queued.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                    Thread.sleep(10);
                }
                show(activity);
                // Unlike the peek above, this removes the intent from the queue; null ends the
                // launch.
                intent = shadowOf(app).getNextStartedActivity();
                // An intent with no component, such as an implicit one, names no class to build
                // here, so the chain stops.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("(the app asked for " + intent + ", outside the app)");
                    intent = null;
                }
            }
        }
        server.stop();
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The size comes from the layout pass in setup(); a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++screen) + "-" + activity.getLocalClassName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- " + activity.getLocalClassName() + " (" + file + ")");
        printTexts(decor);
    }

    private void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so none of its texts print; otherwise
        // the walk is depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
