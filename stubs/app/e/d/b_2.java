// Stand-in for an outside service that MainActivity initialises with its app id (not served by Maven):
// it only logs the call.
package e.d;

import android.content.Context;
import android.util.Log;

public class b_2 {
    public static void c(Context context, String appId) {
        Log.d("b_2", "initialised for " + appId);
    }
}
