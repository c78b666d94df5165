// Stand-in for the onboarding library's activity that WalkThrough extends (not served by Maven): it
// shows the slides one at a time, with a position indicator and a button to the next slide; on the
// last slide that button carries the finish text and calls p0().
package e.e.a.b;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.List;

public class a extends AppCompatActivity {
    private List<c_2> slides;
    private String finishText = "Done";
    private boolean showNavigation = true;
    private int backgroundColor;
    private int indicatorColor;
    private int navigationColor;
    private LinearLayout slideView;
    private ImageView imageView;
    private TextView titleView;
    private TextView textView;
    private TextView indicatorView;
    private Button nextButton;

    /** The text of the button on the last slide. */
    public void s0(String text) {
        finishText = text;
    }

    /** Whether the navigation bar (indicator and next button) shows. */
    public void x0(boolean show) {
        showNavigation = show;
    }

    /** The screen's background colour resource. */
    public void r0(int color) {
        backgroundColor = color;
    }

    /** The position indicator's colour resource. */
    public void t0(int color) {
        indicatorColor = color;
    }

    /** The navigation bar's background colour resource. */
    public void q0(int color) {
        navigationColor = color;
    }

    /** Sets the slides and shows the first. */
    public void u0(List<c_2> slides) {
        this.slides = slides;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (backgroundColor != 0) root.setBackgroundColor(ContextCompat.getColor(this, backgroundColor));
        slideView = new LinearLayout(this);
        slideView.setOrientation(LinearLayout.VERTICAL);
        slideView.setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(this);
        titleView = new TextView(this);
        titleView.setTextSize(24);
        textView = new TextView(this);
        textView.setTextSize(16);
        slideView.addView(imageView);
        slideView.addView(titleView);
        slideView.addView(textView);
        root.addView(slideView, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout navigation = new LinearLayout(this);
        navigation.setGravity(Gravity.CENTER_VERTICAL);
        if (navigationColor != 0) navigation.setBackgroundColor(ContextCompat.getColor(this, navigationColor));
        navigation.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        indicatorView = new TextView(this);
        if (indicatorColor != 0) indicatorView.setTextColor(ContextCompat.getColor(this, indicatorColor));
        nextButton = new Button(this);
        navigation.addView(indicatorView, new LinearLayout.LayoutParams(0, -2, 1));
        navigation.addView(nextButton);
        root.addView(navigation);
        setContentView(root);
        show(0);
    }

    private void show(final int position) {
        c_2 slide = slides.get(position);
        if (slide.backgroundColor != 0) slideView.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor));
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(slide.imageLayout[0], slide.imageLayout[1]);
        imageParams.setMargins(slide.imageLayout[2], slide.imageLayout[3], slide.imageLayout[4], slide.imageLayout[5]);
        imageView.setLayoutParams(imageParams);
        imageView.setImageResource(slide.image);
        titleView.setText(slide.title);
        textView.setText(slide.text);
        if (slide.titleColor != 0) titleView.setTextColor(ContextCompat.getColor(this, slide.titleColor));
        if (slide.textColor != 0) textView.setTextColor(ContextCompat.getColor(this, slide.textColor));
        indicatorView.setText((position + 1) + " / " + slides.size());
        final boolean last = position == slides.size() - 1;
        nextButton.setText(last ? finishText : "Next");
        nextButton.setOnClickListener(v -> {
            if (last) {
                p0();
            } else {
                show(position + 1);
            }
        });
    }

    /** Called when the finish button on the last slide is tapped. */
    public void p0() {
        finish();
    }
}
