/*
 * Wires a ComponentRuntime by hand with every dependency that
 * DefaultHeartBeatController.component() declares, with all work on the calling thread. It then
 * registers a heartbeat, asks for the heartbeat code and reads the header back. Finally it undoes
 * the header's encoding and checks the stored day. Because the steps run in this order, the header
 * holds what the register step wrote.
 */
package com.google.firebase.q;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Qualified;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds DefaultHeartBeatController from its component registration component() in a
 * firebase-common ComponentRuntime, stores today's heartbeat and prints the header
 * getHeartBeatsHeader() makes. Runs under Robolectric for a Context: start main(), not `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatExample {
  @Test
  public void run() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
        .setApplicationId("1:0:android:0").setApiKey("example").setProjectId("example").build());
    // Running each task on the calling thread means the tasks from registerHeartBeat() and
    // getHeartBeatsHeader() are complete when those calls return, so getResult() below has a value
    // to return.
    Executor direct = Runnable::run;
    UserAgentPublisher userAgent = () -> "fire-example/1.0";
    // The HeartBeatConsumer set must not be empty: with no consumer registerHeartBeat() stores
    // nothing, the header's heartbeats array is empty, and the lookup of index 0 at the end
    // throws.
    ComponentRuntime runtime = ComponentRuntime.builder(direct)
        .addComponent(Component.of(context, Context.class))
        .addComponent(Component.of(app, FirebaseApp.class))
        .addComponent(Component.of(userAgent, UserAgentPublisher.class))
        .addComponent(Component.of(direct, Qualified.qualified(Background.class, Executor.class)))
        .addComponent(Component.intoSet(new HeartBeatConsumer() {}, HeartBeatConsumer.class))
        .addComponent(DefaultHeartBeatController.component())
        .build();
    DefaultHeartBeatController controller = runtime.get(DefaultHeartBeatController.class);

    controller.registerHeartBeat();
    // On a day with no recorded global heartbeat this prints GLOBAL and records the day; a second
    // call on the same UTC day would print NONE.
    System.out.println("heartbeat code: " + controller.getHeartBeatCode("fire-example"));
    String header = controller.getHeartBeatsHeader().getResult();
    System.out.println("header: " + header);
    JSONObject json;
    // Reverses the controller's encoding in order: URL-safe Base64 without padding, which this
    // decoder accepts, then gzip, then UTF-8 JSON.
    try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(header)))) {
      json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    System.out.println("decoded: " + json);
    JSONArray heartBeats = json.getJSONArray("heartbeats");
    for (int index = 0; index < heartBeats.length(); index++) {
      JSONObject heartBeat = heartBeats.getJSONObject(index);
      System.out.println(heartBeat.getString("agent") + " -> " + heartBeat.getJSONArray("dates"));
    }

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Passes only if registration and this check fall on the same UTC day, since both sides format
    // the time as yyyy-MM-dd in UTC.
    assertEquals(format.format(new Date()), heartBeats.getJSONObject(0).getJSONArray("dates").getString(0));
  }

  /**
   * JUnitCore runs the test so Robolectric supplies the Android environment; the exit status is 0
   * only when the test passed.
   */
  public static void main(String[] a) {
    Result result = JUnitCore.runClasses(HeartBeatExample.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
