/*
 * Shows the activity_billing layout and attaches no behaviour to its views.
 */
package com.valmetro.pitrupaksha;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class billing extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
    }
}
