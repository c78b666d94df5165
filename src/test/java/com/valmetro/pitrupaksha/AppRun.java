/*
 * Starts the app in tests the way its users do and drives the main looper. launch builds Splash
 * with the given intent, lets its short delay pass and returns whatever screen it started.
 * relaunch launches twice, so first-launch setup is done before a test looks at the second result.
 * useContentServer points the app at a local content server. idleUntil pumps the looper while
 * network answers arrive on other threads.
 */
package com.valmetro.pitrupaksha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app for the tests as its users start it, against the content stand-in. */
final class AppRun {
    private static ContentServer server;

    /** Starts the content stand-in once and points the app's "ContentServer" setting at it. */
    static String useContentServer() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port; the static field keeps one server for
            // every later call.
            server = new ContentServer(Paths.get("stubs/server"), 0);
        }
        app().getSharedPreferences("ServerSettings", Context.MODE_PRIVATE).edit().putString("ContentServer", server.base()).commit();
        // Navigation history is static, so it is cleared here or one test's browsing would leak
        // into the next.
        MainActivity.navigationHistory.clear();
        return server.base();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches Splash with the intent and returns the intent of the screen it opens. */
    static Intent launch(Intent intent) {
        Robolectric.buildActivity(Splash.class, intent.setClass(app(), Splash.class)).setup();
        // Splash starts nothing until its delay passes; 100 ms covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The first launch (which opens WalkThrough) is over: returns what a second launch opens. */
    static Intent relaunch() {
        launch(new Intent(Intent.ACTION_MAIN));
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the main looper until done holds, as network answers arrive. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms sleeps, about five seconds, before the wait fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
