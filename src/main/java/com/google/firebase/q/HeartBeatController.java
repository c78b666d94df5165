package com.google.firebase.q;

import com.google.android.gms.tasks.Task;

/** Util api for heartbeat related information. */
public interface HeartBeatController {

   /**
    * The result arrives through the returned task and may be an empty string.
    */
   Task<String> getHeartBeatsHeader();
}
