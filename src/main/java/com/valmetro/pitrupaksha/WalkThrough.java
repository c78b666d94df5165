/*
 * Shows five onboarding cards, each with its own title, text and drawable from resources. Every
 * card uses a white background, black title and description, and a 750 × 750 icon with zero
 * margins. The pages get navigation controls, indicator colours and a "Get Started" finish button.
 * Pressing that button opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and closes the walkthrough.
 */
package com.valmetro.pitrupaksha;

import android.content.Intent;
import android.os.Bundle;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;

import java.util.ArrayList;
import java.util.List;

public class WalkThrough extends AhoyOnboarderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AhoyOnboarderCard slide1 = new AhoyOnboarderCard(getString(R.string.walkthrough_title_slide1), getString(R.string.walkthrough_text_slide1), R.drawable.slide1);
        AhoyOnboarderCard slide2 = new AhoyOnboarderCard(getString(R.string.walkthrough_title_slide2), getString(R.string.walkthrough_text_slide2), R.drawable.slide2);
        AhoyOnboarderCard slide3 = new AhoyOnboarderCard(getString(R.string.walkthrough_title_slide3), getString(R.string.walkthrough_text_slide3), R.drawable.slide3);
        AhoyOnboarderCard slide4 = new AhoyOnboarderCard(getString(R.string.walkthrough_title_slide4), getString(R.string.walkthrough_text_slide4), R.drawable.slide4);
        AhoyOnboarderCard slide5 = new AhoyOnboarderCard(getString(R.string.walkthrough_title_slide5), getString(R.string.walkthrough_text_slide5), R.drawable.slide5);

        // These calls take colour resource ids, not resolved colour values.
        slide1.setBackgroundColor(R.color.white);
        slide1.setIconLayoutParams(750, 750, 0,0,0,0);
        slide2.setBackgroundColor(R.color.white);
        slide2.setIconLayoutParams(750, 750, 0,0,0,0);
        slide3.setBackgroundColor(R.color.white);
        slide3.setIconLayoutParams(750, 750, 0,0,0,0);
        slide4.setBackgroundColor(R.color.white);
        slide4.setIconLayoutParams(750, 750, 0,0,0,0);
        slide5.setBackgroundColor(R.color.white);
        slide5.setIconLayoutParams(750, 750, 0,0,0,0);

        List<AhoyOnboarderCard> mySlides = new ArrayList<>();
        mySlides.add(slide1);
        mySlides.add(slide2);
        mySlides.add(slide3);
        mySlides.add(slide4);
        mySlides.add(slide5);

        // The text colours are applied in one loop after all five cards are built.
        for (AhoyOnboarderCard item : mySlides) {
            item.setTitleColor(R.color.black);
            item.setDescriptionColor(R.color.black);
        }

        setFinishButtonTitle("Get Started");
        showNavigationControls(true);
        setColorBackground(R.color.slideBackground);
        setInactiveIndicatorColor(R.color.grey_600);
        setActiveIndicatorColor(R.color.slideBackground);
        // The cards are shown in list order, slide1 first.
        setOnboardPages(mySlides);

    }

    @Override
    public void onFinishButtonPressed() {
        // CLEAR_TOP removes activities above an existing MainActivity instead of stacking another
        // one on top.
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        // Finishing keeps Back from reopening the walkthrough.
        finish();
    }

}
