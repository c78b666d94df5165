/*
 * Checks the heartbeat controller under Robolectric: registering a beat, building the header and
 * picking a beat code. Each test instance gets its own storage named "test" and a controller built
 * over it. The controller gets one consumer, a direct executor and an agent supplier, so its tasks
 * finish on the calling thread. Headers are decoded back to JSON to check version, agent and UTC
 * dates. Reading a header consumes what was stored, except while the user is locked.
 */
package com.google.firebase.q;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.HeartBeatInfo.HeartBeat;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {
  private static final String AGENT = "fire-test/1.0";
  private final Context context = RuntimeEnvironment.getApplication();
  private final HeartBeatInfoStorage storage = new HeartBeatInfoStorage(context, "test");
  /**
   * Runnable::run runs work inline, so getResult can be called right after each call; the nested
   * supplier yields AGENT as the agent string every beat is filed under.
   */
  private final DefaultHeartBeatController controller = new DefaultHeartBeatController(() -> storage,
      Collections.singleton(new HeartBeatConsumer() {}), Runnable::run, () -> () -> AGENT, context);

  /** Decodes a header: Base64 (URL-safe, no padding) of gzipped JSON. */
  static JSONObject decode(String header) throws Exception {
    byte[] gzipped = Base64.getUrlDecoder().decode(header);
    try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  /**
   * Formats today's date in UTC, the form the header's dates list uses, so the test matches
   * regardless of the machine's time zone.
   */
  static String today() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }

  @Test
  public void headerHoldsTodayUnderTheAgentOnce() throws Exception {
    controller.registerHeartBeat();
    JSONObject json = decode(controller.getHeartBeatsHeader().getResult());
    assertEquals("2", json.get("version"));
    JSONArray heartBeats = json.getJSONArray("heartbeats");
    assertEquals(1, heartBeats.length());
    assertEquals(AGENT, heartBeats.getJSONObject(0).getString("agent"));
    assertEquals("[\"" + today() + "\"]", heartBeats.getJSONObject(0).getJSONArray("dates").toString());

    // The first header read took the stored beat, so a second read right after carries no
    // heartbeats.
    assertEquals(0, decode(controller.getHeartBeatsHeader().getResult()).getJSONArray("heartbeats").length());
  }

  @Test
  public void lockedUserGetsEmptyHeaderAndStorageIsKept() throws Exception {
    controller.registerHeartBeat();
    // With the user locked, the header task is already complete with an empty string and the
    // stored beat stays untouched.
    shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(false);
    Task<String> header = controller.getHeartBeatsHeader();
    assertTrue(header.isComplete());
    assertEquals("", header.getResult());

    shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(true);
    // Once the user is unlocked again, the beat registered before the lock is still there.
    assertEquals(1, decode(controller.getHeartBeatsHeader().getResult()).getJSONArray("heartbeats").length());
  }

  @Test
  public void globalHeartBeatOnceADay() {
    // The first request of the day yields GLOBAL and a second one the same day yields NONE.
    assertEquals(HeartBeat.GLOBAL, controller.getHeartBeatCode("fire-test"));
    assertEquals(HeartBeat.NONE, controller.getHeartBeatCode("fire-test"));
  }
}
