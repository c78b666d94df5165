package com.google.firebase.q;

import android.content.Context;
import android.util.Base64OutputStream;

import com.google.firebase.components.f0;
import com.google.firebase.components.n;
import com.google.firebase.components.v;
import com.google.firebase.r.b_2;

import d.i.j.o;

import e.c.a.b.h.m;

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
public class f_2 implements i, j {
  private final Context b;
  private final Executor e_4;
  private final b_2<k> a_4;
  private final Set<g_2> d_4;
  private final b_2<com.google.firebase.t.i> c;

  /**
   * The storage object is created lazily through the provider, so `k` is built only on the first
   * get() call.
   */
  private f_2(Context context, String persistenceKey, Set<g_2> heartBeatInfos, b_2<com.google.firebase.t.i> userAgentProvider, Executor executor) {
    this(
        () -> new k(context, persistenceKey),
        heartBeatInfos,
        executor,
        userAgentProvider,
        context);
  }

  f_2(b_2<k> storageProvider, Set<g_2> heartBeatInfos, Executor executor, b_2<com.google.firebase.t.i> userAgentProvider, Context context) {
    this.a_4 = storageProvider;
    this.d_4 = heartBeatInfos;
    this.e_4 = executor;
    this.c = userAgentProvider;
    this.b = context;
  }

  public static n<f_2> c() {
    final f0 executor = f0.a(com.google.firebase.m.a.a.class, Executor.class);
    return n.d(f_2.class, i.class, j.class)
        .b(v.k(Context.class))
        .b(v.k(com.google.firebase.i.class))
        .b(v.m(g_2.class))
        .b(v.l(com.google.firebase.t.i.class))
        .b(v.j(executor))
        .f(container ->  new f_2(container.a(Context.class),container.a(com.google.firebase.i.class).l(),container.g(g_2.class),container.c(com.google.firebase.t.i.class),(Executor) container.f(executor))).d();
  }

  /**
   * This is synchronized so that the i(now) check and the g() call act as one step against other
   * heartbeat calls. It returns GLOBAL only when i(now) is true, and NONE otherwise.
   */
  @Override
  public synchronized j.a b(String str) {
    long currentTimeMillis = System.currentTimeMillis();
    k storage = this.a_4.get();
   if(storage.i(currentTimeMillis)) {
       storage.g();
      return j.a.GLOBAL;
    }
    return j.a.NONE;
  }

  /**
   * This records the current time together with the string from the user-agent provider.
   */
  private synchronized Void h() {
    k storage = this.a_4.get();
    storage.k(System.currentTimeMillis(), this.c.get().a());
    return null;
  }

  public Void i() {
    h();
    return null;
  }

  @Override
  public e.c.a.b.h.j<String> a() {
    // When o.a(b) is false, the task completes at once with an empty string and storage is never
    // read.
    if (o.a(b)) {
      return m.c(this.e_4,() ->e());
    }
    return m.e("");
  }

  public e.c.a.b.h.j<Void> j() {
    // With no registered g_2, or when o.a(b) is false, the task completes at once with null.
    if (this.d_4.size() <=0){
      return m.e(null);
    }
    if (!o.a(b)) {
      return m.e(null);
    }
    return m.c(this.e_4, new a(this));
  }
  private synchronized String e() throws IOException, JSONException {
    List<l> heartBeatsToReturn;
    k storage = a_4.get();
    // b() runs right after c() and before any JSON or stream work, so a later encoding failure
    // still comes after it.
    heartBeatsToReturn = storage.c();
    storage.b();
    JSONArray jsonHeartBeatsArray = new JSONArray();
    for (int index = 0; index < heartBeatsToReturn.size(); index++) {
      l result = heartBeatsToReturn.get(index);
      JSONObject jsonHeartBeatInfo = new JSONObject();
      jsonHeartBeatInfo.put("agent", result.c());
      jsonHeartBeatInfo.put("dates", new JSONArray(result.b()));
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
