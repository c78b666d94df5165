/*
 * Maps a seek bar onto the saved font size, stores every change at once and keeps the label in
 * step.
 */
package com.valmetro.pitrupaksha;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmetro.pitrupaksha.utility.PreferencesHolder;

/**
 * Shows and changes the saved font size ("FontSize", 30 to 100) that the content screens read when
 * they open.
 */
public class settings extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Sets the shared static holder, so code that reads PreferencesHolder afterwards uses this
        // file.
        PreferencesHolder.sharedPreferences = getSharedPreferences("GeneralSettings", MODE_PRIVATE);
        final TextView fontSizeText = findViewById(R.id.fontSizeText);
        SeekBar fontSizeBar = findViewById(R.id.fontSizeBar);
        // 65 when nothing is saved yet.
        int fontSize = PreferencesHolder.sharedPreferences.getInt("FontSize", 65);
        fontSizeText.setText("Font size: " + fontSize);
        // A range of 0 to 70 shifted by 30 gives 30 to 100: progress 35 is size 65, the default.
        fontSizeBar.setMax(70);
        fontSizeBar.setProgress(fontSize - 30);
        // The listener is attached after setProgress, so opening the screen writes nothing.
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                SharedPreferences.Editor editor = PreferencesHolder.sharedPreferences.edit();
                editor.putInt("FontSize", progress + 30);
                editor.apply();
                fontSizeText.setText("Font size: " + (progress + 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }
}
