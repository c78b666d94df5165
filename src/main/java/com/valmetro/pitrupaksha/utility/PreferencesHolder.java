/*
 * Holds one static SharedPreferences reference, null until some caller assigns it.
 */
package com.valmetro.pitrupaksha.utility;

import android.content.SharedPreferences;

/**
 * The "GeneralSettings" preferences that the screens share.
 */
public class PreferencesHolder {
    public static SharedPreferences sharedPreferences;
}
