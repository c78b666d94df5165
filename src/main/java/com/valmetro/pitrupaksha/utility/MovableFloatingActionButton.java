/*
 * Moves a floating action button by dragging while still letting a short tap count as a click. The
 * constructor registers the button as its own touch listener. On down, onTouch records the
 * finger's raw screen position and the offset from it to the view's corner. On move, it places the
 * view at the finger plus that offset, clamped inside the parent. On up, it clicks only if the
 * finger stayed within the tolerance on both axes.
 */
package com.valmetro.pitrupaksha.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button that a drag moves within its parent and a tap clicks.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    /**
     * Pixel distance on each axis below which a press-and-release counts as a tap rather than a
     * drag.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;
    private float downRawX, downRawY, dX, dY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Keeping the offset lets the view follow the finger from where it was grabbed
                // instead of jumping its corner under the finger.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE:
                ViewGroup parent = (ViewGroup) view.getParent();
                // Clamps the left edge between 0 and parent width minus view width; e.g. parent
                // 1000, view 100, raw 980 with dX -20 gives 960, clamped to 900.
                float x = Math.max(0, Math.min(parent.getWidth() - view.getWidth(), event.getRawX() + dX));
                float y = Math.max(0, Math.min(parent.getHeight() - view.getHeight(), event.getRawY() + dY));
                // A zero duration makes the move take effect at once, so the button tracks the
                // finger without lag.
                view.animate().x(x).y(y).setDuration(0).start();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                }
                return true;
            default:
                // Other actions, such as cancel, fall back to the button's normal touch handling.
                return super.onTouchEvent(event);
        }
    }
}
