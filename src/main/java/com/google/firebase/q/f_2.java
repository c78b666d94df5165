package com.google.firebase.q;

import android.content.Context;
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
public class f_2 implements i, HeartBeatInfo {
  private final Context b;
  private final Executor e_4;
  private final Provider<k> a_4;
  private final Set<HeartBeatConsumer> d_4;
  private final Provider<UserAgentPublisher> c;

  /**
   * The storage object is created lazily through the provider, so `k` is built only on the first
   * get() call.
   */
  private f_2(Context context, String persistenceKey, Set<HeartBeatConsumer> heartBeatInfos, Provider<UserAgentPublisher> userAgentProvider, Executor executor) {
    this(
        () -> new k(context, persistenceKey),
        heartBeatInfos,
        executor,
        userAgentProvider,
        context);
  }

  f_2(Provider<k> storageProvider, Set<HeartBeatConsumer> heartBeatInfos, Executor executor, Provider<UserAgentPublisher> userAgentProvider, Context context) {
    this.a_4 = storageProvider;
    this.d_4 = heartBeatInfos;
    this.e_4 = executor;
    this.c = userAgentProvider;
    this.b = context;
  }

  public static Component<f_2> c() {
    final Qualified<Executor> executor = Qualified.qualified(Background.class, Executor.class);
    return Component.builder(f_2.class, i.class, HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.required(FirebaseApp.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .add(Dependency.requiredProvider(UserAgentPublisher.class))
        .add(Dependency.required(executor))
        .factory(container ->  new f_2(container.get(Context.class),container.get(FirebaseApp.class).getPersistenceKey(),container.setOf(HeartBeatConsumer.class),container.getProvider(UserAgentPublisher.class),(Executor) container.get(executor))).build();
  }

  /**
   * This is synchronized so that the i(now) check and the g() call act as one step against other
   * heartbeat calls. It returns GLOBAL only when i(now) is true, and NONE otherwise.
   */
  @Override
  public synchronized HeartBeatInfo.HeartBeat getHeartBeatCode(String str) {
    long currentTimeMillis = System.currentTimeMillis();
    k storage = this.a_4.get();
   if(storage.i(currentTimeMillis)) {
       storage.g();
      return HeartBeatInfo.HeartBeat.GLOBAL;
    }
    return HeartBeatInfo.HeartBeat.NONE;
  }

  /**
   * This records the current time together with the string from the user-agent provider.
   */
  private synchronized Void h() {
    k storage = this.a_4.get();
    storage.k(System.currentTimeMillis(), this.c.get().getUserAgent());
    return null;
  }

  public Void i() {
    h();
    return null;
  }

  @Override
  public Task<String> a() {
    // When UserManagerCompat.isUserUnlocked(b) is false, the task completes at once with an empty
    // string and storage is never read.
    if (UserManagerCompat.isUserUnlocked(b)) {
      return Tasks.call(this.e_4,() ->e());
    }
    return Tasks.forResult("");
  }

  public Task<Void> j() {
    // With no registered HeartBeatConsumer, or when UserManagerCompat.isUserUnlocked(b) is false,
    // the task completes at once with null.
    if (this.d_4.size() <=0){
      return Tasks.forResult(null);
    }
    if (!UserManagerCompat.isUserUnlocked(b)) {
      return Tasks.forResult(null);
    }
    return Tasks.call(this.e_4, new a(this));
  }
  private synchronized String e() throws IOException, JSONException {
    List<HeartBeatResult> heartBeatsToReturn;
    k storage = a_4.get();
    // b() runs right after c() and before any JSON or stream work, so a later encoding failure
    // still comes after it.
    heartBeatsToReturn = storage.c();
    storage.b();
    JSONArray jsonHeartBeatsArray = new JSONArray();
    for (int index = 0; index < heartBeatsToReturn.size(); index++) {
      HeartBeatResult result = heartBeatsToReturn.get(index);
      JSONObject jsonHeartBeatInfo = new JSONObject();
      jsonHeartBeatInfo.put("agent", result.getUserAgent());
      jsonHeartBeatInfo.put("dates", new JSONArray(result.getUsedDates()));
      jsonHeartBeatsArray.put(jsonHeartBeatInfo);
    }

    JSONObject jsonHeartBeatObject = new JSONObject();
    jsonHeartBeatObject.put("heartbeats", jsonHeartBeatsArray);
    // The version is stored as the string "2", not as a number.
    jsonHeartBeatObject.put("version", "2");

    ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
    // Flag 11 is Base64 URL_SAFE (8) | NO_WRAP (2) | NO_PADDING (1). The gzip stream is nested
    // inside and closes first, so its trailer reaches the Base64 encoder before that encoder
    // flushes its final characters.
    try (Base64OutputStream base64OutputStream = new Base64OutputStream(bytesOutputStream, 11)) {
      try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
        gzipOutputStream.write(jsonHeartBeatObject.toString().getBytes("UTF-8"));
      }
    }
    return bytesOutputStream.toString("UTF-8");
  }
}
