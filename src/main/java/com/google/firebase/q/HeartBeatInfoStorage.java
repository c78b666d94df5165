/*
 * Keeps heartbeats in one SharedPreferences file per persistence key. Set values are the days seen
 * for each user agent, and the single string value is the global mark; heartBeats() tells them
 * apart by value type. Writes are read-modify-write under the instance lock and are saved with
 * apply().
 */
package com.google.firebase.q;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.heartbeatinfo.HeartBeatResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Heartbeat storage, in SharedPreferences of its own. Each user agent is a key holding the set of
 * days (yyyy-MM-dd, UTC) it was seen on; the key {@link #GLOBAL} holds the day of the last global
 * heartbeat.
 */
class HeartBeatInfoStorage {
  private static final String GLOBAL = "fire-global";
  private final SharedPreferences prefs;

  HeartBeatInfoStorage(Context context, String persistenceKey) {
    // The persistence key is appended, so each app gets its own file.
    this.prefs = context.getSharedPreferences("FirebaseHeartBeat" + persistenceKey, Context.MODE_PRIVATE);
  }

  /**
   * A new formatter is made per call, so no SimpleDateFormat instance is shared between threads.
   */
  private static String date(long millis) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(millis));
  }

  /** Records the day of millis for userAgent. */
  synchronized void storeHeartBeat(long millis, String userAgent) {
    // The copy is needed because a set returned by getStringSet must not be modified, and a fresh
    // set lets the editor store the change.
    Set<String> dates = new HashSet<>(prefs.getStringSet(userAgent, new HashSet<>()));
    dates.add(date(millis));
    prefs.edit().putStringSet(userAgent, dates).apply();
  }

  /** Every stored user agent with its days; the day of the last global heartbeat is not one. */
  @SuppressWarnings("unchecked")
  private Map<String, Set<String>> heartBeats() {
    Map<String, Set<String>> heartBeats = new HashMap<>();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      if (entry.getValue() instanceof Set) {
        heartBeats.put(entry.getKey(), (Set<String>) entry.getValue());
      }
    }
    return heartBeats;
  }

  /** Every stored user agent with its days, oldest first. */
  synchronized List<HeartBeatResult> getAllHeartBeats() {
    List<HeartBeatResult> results = new ArrayList<>();
    for (Map.Entry<String, Set<String>> entry : heartBeats().entrySet()) {
      // TreeSet sorts the yyyy-MM-dd strings, and their text order is date order; the order of
      // agents follows the HashMap and is unspecified.
      results.add(HeartBeatResult.create(entry.getKey(), new ArrayList<>(new TreeSet<>(entry.getValue()))));
    }
    return results;
  }

  /** Deletes every stored heartbeat; the day of the last global heartbeat stays. */
  synchronized void deleteAllHeartBeats() {
    SharedPreferences.Editor editor = prefs.edit();
    for (String userAgent : heartBeats().keySet()) {
      editor.remove(userAgent);
    }
    editor.apply();
  }

  /** Whether a global heartbeat is due on the day of millis: once a day. */
  synchronized boolean shouldSendGlobalHeartBeat(long millis) {
    // A missing mark reads as null, so the first call ever returns true.
    return !date(millis).equals(prefs.getString(GLOBAL, null));
  }

  /** Records that the global heartbeat was sent today. */
  synchronized void updateGlobalHeartBeat() {
    // The day comes from the clock at this call, not from the millis given to
    // shouldSendGlobalHeartBeat.
    prefs.edit().putString(GLOBAL, date(System.currentTimeMillis())).apply();
  }
}
