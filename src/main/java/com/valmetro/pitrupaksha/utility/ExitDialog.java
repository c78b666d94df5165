/*
 * Wraps one Dialog built from dialog_exit. Callers set listeners on the public buttons, call
 * configure() for texts and button order, then call show() and dismiss().
 */
package com.valmetro.pitrupaksha.utility;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetro.pitrupaksha.R;

/**
 * A confirmation dialog with a title, a message and two buttons whose click listeners the caller
 * sets.
 */
public class ExitDialog {
    private final Dialog dialog;
    public Button positiveButton;
    public Button negativeButton;

    public ExitDialog(Activity activity, Boolean cancelable) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_exit);
        // False keeps the back key and outside taps from closing it.
        dialog.setCancelable(cancelable);
        // Kept as fields because configure() re-adds these same views.
        positiveButton = dialog.findViewById(R.id.exitOk);
        negativeButton = dialog.findViewById(R.id.exitCancel);
    }

    /** The two positions, 1 for left and 2 for right, place the OK and Cancel buttons. */
    public void configure(String title, String message, String ok, String cancel, int okPosition, int cancelPosition) {
        dialog.setTitle(title);
        ((TextView) dialog.findViewById(R.id.exitMessage)).setText(message);
        positiveButton.setText(ok);
        negativeButton.setText(cancel);
        LinearLayout buttons = dialog.findViewById(R.id.exitButtons);
        // Removing and re-adding both buttons reorders them: okPosition 2 and cancelPosition 1 put
        // Cancel first, and equal positions also put Cancel first.
        buttons.removeAllViews();
        buttons.addView(okPosition < cancelPosition ? positiveButton : negativeButton);
        buttons.addView(okPosition < cancelPosition ? negativeButton : positiveButton);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
