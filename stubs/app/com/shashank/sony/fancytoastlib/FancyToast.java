// Stand-in for the FancyToast library (not served by Maven): a plain Toast with the text; the type
// and icon choose no styling.
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

public class FancyToast {
    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;

    public static Toast makeText(Context context, CharSequence text, int duration, int type, boolean icon) {
        return Toast.makeText(context, text, duration);
    }
}
