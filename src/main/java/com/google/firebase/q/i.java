package com.google.firebase.q;

/** Util api for heartbeat related information. */
public interface i {

   /**
    * The result arrives through the returned task and may be an empty string.
    */
   e.c.a.b.h.j<String> a();
}
