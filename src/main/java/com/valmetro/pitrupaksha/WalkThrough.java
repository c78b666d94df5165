package com.valmetro.pitrupaksha;

import android.content.Intent;
import android.os.Bundle;

import e.e.a.b.a;
import e.e.a.b.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Intro slides shown on the first launch. Finishing them opens MainActivity.
 */
public class WalkThrough extends a {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each slide is built from a title string, a body string and a drawable, slide1 to slide5.
        c_2 slide1 = new c_2(getString(R.string.walkthrough_title_slide1), getString(R.string.walkthrough_text_slide1), R.drawable.slide1);
        c_2 slide2 = new c_2(getString(R.string.walkthrough_title_slide2), getString(R.string.walkthrough_text_slide2), R.drawable.slide2);
        c_2 slide3 = new c_2(getString(R.string.walkthrough_title_slide3), getString(R.string.walkthrough_text_slide3), R.drawable.slide3);
        c_2 slide4 = new c_2(getString(R.string.walkthrough_title_slide4), getString(R.string.walkthrough_text_slide4), R.drawable.slide4);
        c_2 slide5 = new c_2(getString(R.string.walkthrough_title_slide5), getString(R.string.walkthrough_text_slide5), R.drawable.slide5);

        slide1.q(R.color.white);
        slide1.s(750, 750, 0,0,0,0);
        slide2.q(R.color.white);
        slide2.s(750, 750, 0,0,0,0);
        slide3.q(R.color.white);
        slide3.s(750, 750, 0,0,0,0);
        slide4.q(R.color.white);
        slide4.s(750, 750, 0,0,0,0);
        slide5.q(R.color.white);
        slide5.s(750, 750, 0,0,0,0);

        List<c_2> mySlides = new ArrayList<>();
        mySlides.add(slide1);
        mySlides.add(slide2);
        mySlides.add(slide3);
        mySlides.add(slide4);
        mySlides.add(slide5);

        for (c_2 item : mySlides) {
            item.t(R.color.black);
            item.r(R.color.black);
        }

        s0("Get Started");
        x0(true);
        r0(R.color.slideBackground);
        t0(R.color.grey_600);
        q0(R.color.slideBackground);
        u0(mySlides);

    }

    @Override
    public void p0() {
        // CLEAR_TOP removes activities above an existing MainActivity. finish then drops the
        // walkthrough, so Back does not return to it.
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

}
