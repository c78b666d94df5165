/*
 * Records a UTC day per user agent and packs the stored days into a compressed header string.
 * registerHeartBeat() sends a RegisterHeartBeatTask to the background executor, and that task
 * calls back into registerHeartBeatNow() and storeHeartBeat(). getHeartBeatsHeader() runs
 * buildHeartBeatsHeader() on the same executor, which reads the storage and then clears it.
 * getHeartBeatCode() keeps a separate once-a-day global mark in that storage. Every storage access
 * goes through a synchronized method of this controller.
 */
package com.google.firebase.q;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatResult;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stores and retrieves heartbeats. */
public class DefaultHeartBeatController implements HeartBeatController, HeartBeatInfo {
  private final Context applicationContext;
  private final Executor backgroundExecutor;
  private final Provider<HeartBeatInfoStorage> storageProvider;
  /**
   * Only its size is read: an empty set makes registerHeartBeat() a no-op.
   */
  private final Set<HeartBeatConsumer> consumers;
  /**
   * get() is called at each store, so each heartbeat carries the user agent current at that
   * moment.
   */
  private final Provider<UserAgentPublisher> userAgentProvider;

  /**
   * The storage object is created lazily through the provider, so it is built only on the first
   * get() call.
   */
  private DefaultHeartBeatController(Context context, String persistenceKey, Set<HeartBeatConsumer> heartBeatInfos, Provider<UserAgentPublisher> userAgentProvider, Executor executor) {
    // The argument order differs: this constructor takes the user agent provider before the
    // executor, while the other takes the executor first.
    this(
        () -> new HeartBeatInfoStorage(context, persistenceKey),
        heartBeatInfos,
        executor,
        userAgentProvider,
        context);
  }

  /**
   * Takes the storage provider directly, so code in this package can supply its own storage.
   */
  DefaultHeartBeatController(Provider<HeartBeatInfoStorage> storageProvider, Set<HeartBeatConsumer> heartBeatInfos, Executor executor, Provider<UserAgentPublisher> userAgentProvider, Context context) {
    this.storageProvider = storageProvider;
    this.consumers = heartBeatInfos;
    this.backgroundExecutor = executor;
    this.userAgentProvider = userAgentProvider;
    this.applicationContext = context;
  }

  public static Component<DefaultHeartBeatController> component() {
    // The @Background qualifier makes the runtime supply the executor registered under it, not an
    // unqualified Executor.
    final Qualified<Executor> executor = Qualified.qualified(Background.class, Executor.class);
    // Registered under the class and both interfaces, so a runtime lookup of any of the three
    // gives this component. The factory reads only getPersistenceKey() from FirebaseApp, and that
    // key names the preferences file.
    return Component.builder(DefaultHeartBeatController.class, HeartBeatController.class, HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.required(FirebaseApp.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .add(Dependency.requiredProvider(UserAgentPublisher.class))
        .add(Dependency.required(executor))
        .factory(container ->  new DefaultHeartBeatController(container.get(Context.class),container.get(FirebaseApp.class).getPersistenceKey(),container.setOf(HeartBeatConsumer.class),container.getProvider(UserAgentPublisher.class),container.get(executor))).build();
  }

  /**
   * This is synchronized so that the shouldSendGlobalHeartBeat(now) check and the
   * updateGlobalHeartBeat() call act as one step against other heartbeat calls. It returns GLOBAL
   * only when shouldSendGlobalHeartBeat(now) is true, and NONE otherwise.
   */
  @Override
  public synchronized HeartBeatInfo.HeartBeat getHeartBeatCode(String str) {
    // The argument is not read. Example: the first call on a UTC day returns GLOBAL and marks that
    // day; later calls that day return NONE.
    long currentTimeMillis = System.currentTimeMillis();
    HeartBeatInfoStorage storage = this.storageProvider.get();
   if(storage.shouldSendGlobalHeartBeat(currentTimeMillis)) {
       storage.updateGlobalHeartBeat();
      return HeartBeatInfo.HeartBeat.GLOBAL;
    }
    return HeartBeatInfo.HeartBeat.NONE;
  }

  /**
   * This records the current time together with the string from the user-agent provider.
   */
  private synchronized Void storeHeartBeat() {
    HeartBeatInfoStorage storage = this.storageProvider.get();
    storage.storeHeartBeat(System.currentTimeMillis(), this.userAgentProvider.get().getUserAgent());
    return null;
  }

  /**
   * Runs the store synchronously on the calling thread; RegisterHeartBeatTask calls it from the
   * executor.
   */
  public Void registerHeartBeatNow() {
    storeHeartBeat();
    return null;
  }

  @Override
  public Task<String> getHeartBeatsHeader() {
    // When UserManagerCompat.isUserUnlocked(applicationContext) is false, the task completes at
    // once with an empty string and storage is never read.
    if (UserManagerCompat.isUserUnlocked(applicationContext)) {
      // An IOException or JSONException thrown while building fails the returned task instead of
      // being thrown to this caller.
      return Tasks.call(this.backgroundExecutor,() ->buildHeartBeatsHeader());
    }
    return Tasks.forResult("");
  }

  public Task<Void> registerHeartBeat() {
    // With no registered HeartBeatConsumer, or when
    // UserManagerCompat.isUserUnlocked(applicationContext) is false, the task completes at once
    // with null.
    if (this.consumers.size() <=0){
      return Tasks.forResult(null);
    }
    if (!UserManagerCompat.isUserUnlocked(applicationContext)) {
      return Tasks.forResult(null);
    }
    // Days are kept as a set, so registering several times on one UTC day adds nothing after the
    // first.
    return Tasks.call(this.backgroundExecutor, new RegisterHeartBeatTask(this));
  }
  /**
   * Example content before encoding:
   * {"heartbeats":[{"agent":"fire-example/1.0","dates":[...]}],"version":"2"}. With nothing stored
   * the array is empty, yet the encoded string is still non-empty.
   */
  private synchronized String buildHeartBeatsHeader() throws IOException, JSONException {
    List<HeartBeatResult> heartBeatsToReturn;
    HeartBeatInfoStorage storage = storageProvider.get();
    // deleteAllHeartBeats() runs right after getAllHeartBeats() and before any JSON or stream
    // work, so a later encoding failure still comes after it.
    heartBeatsToReturn = storage.getAllHeartBeats();
    storage.deleteAllHeartBeats();
    JSONArray jsonHeartBeatsArray = new JSONArray();
    for (int index = 0; index < heartBeatsToReturn.size(); index++) {
      HeartBeatResult result = heartBeatsToReturn.get(index);
      JSONObject jsonHeartBeatInfo = new JSONObject();
      jsonHeartBeatInfo.put("agent", result.getUserAgent());
      // The dates arrive already sorted oldest first from getAllHeartBeats().
      jsonHeartBeatInfo.put("dates", new JSONArray(result.getUsedDates()));
      jsonHeartBeatsArray.put(jsonHeartBeatInfo);
    }

    JSONObject jsonHeartBeatObject = new JSONObject();
    jsonHeartBeatObject.put("heartbeats", jsonHeartBeatsArray);
    // The version is stored as the string "2", not as a number.
    jsonHeartBeatObject.put("version", "2");

    ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
    // The gzip stream is nested inside and closes first, so its trailer reaches the Base64 encoder
    // before that encoder flushes its final characters.
    try (Base64OutputStream base64OutputStream = new Base64OutputStream(bytesOutputStream, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)) {
      try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
        gzipOutputStream.write(jsonHeartBeatObject.toString().getBytes("UTF-8"));
      }
    }
    // URL_SAFE uses '-' and '_' in place of '+' and '/', and the NO_WRAP and NO_PADDING flags drop
    // line breaks and '=' padding, so the ASCII output fits a single header value.
    return bytesOutputStream.toString("UTF-8");
  }
}
