/*
 * Lets the user turn earned credits into ad-free time and shows how long the ad-free period lasts.
 * Credits and the ad-free end time are stored as "credits" and "unlock_upto" in the
 * "GeneralSettings" preferences. addCredits adds to the stored count and then clicks the hidden
 * reward button, which calls refreshUnlockStatus to redraw the screen. Redeeming checks the count
 * in the click handler, lets redeemCredits and UnlockResult decide the new end time, and then
 * refreshes the screen.
 */
package com.valmetro.pitrupaksha;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valmetro.pitrupaksha.utility.PreferencesHolder;
import com.valmetro.pitrupaksha.utility.UnlockResult;

import com.airbnb.paris.Paris;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ManageCredits extends AppCompatActivity {
    /**
     * Uses a 12-hour clock with an AM/PM marker, for example 05-Mar-2024 03:07:09 PM, in the
     * device's default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
    private TextView unlockInfoText;
    /**
     * This field is static so that the static addCredits can click it; it holds the button from
     * the most recently created screen.
     */
    static Button rewardButton;
    private Button redeemButton;
    private Button showRewardedButton;
    /**
     * This field is static so that addCredits can update it without an instance; it must be
     * assigned in onCreate before addCredits runs.
     */
    private static TextView creditsText;
    /**
     * This count is shared by all instances and is reloaded from preferences in onCreate,
     * refreshUnlockStatus and redeemCredits, so the stored value wins over any change made only in
     * memory.
     */
    static int credits = 0;
    private Switch redeemAllSwitch;

    /**
     * Needs onCreate to have run first, because it uses the static views and the preferences
     * handle that readCredits assigns.
     */
    public static void addCredits(int amount) {
        ManageCredits.credits += amount;
        SharedPreferences.Editor editor = PreferencesHolder.sharedPreferences.edit();
        editor.putInt("credits", credits);
        // commit writes synchronously, so the new count is stored before the click below reloads
        // it.
        editor.commit();
        ManageCredits.creditsText.setText("Total Credits: " + credits);
        // The click runs refreshUnlockStatus, which reloads the count and resets the label to the
        // bare number.
        ManageCredits.rewardButton.performClick();
    }

    /**
     * Returns the stored count as text, or "0" when the key is absent, and callers parse it back
     * with Integer.parseInt.
     */
    private String readCredits() {
        String output = "0";
        // Reassigns the shared preferences handle, which the static addCredits later uses.
        PreferencesHolder.sharedPreferences = getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
        if (PreferencesHolder.sharedPreferences.getAll().size() > 0 && PreferencesHolder.sharedPreferences.contains("credits")) {
            int credits = PreferencesHolder.sharedPreferences.getInt("credits", 0);
            output = String.valueOf(credits);
        }
        return output;
    }

    // Every 5 credits are redeemed for one ad-free day.
    private int redeemCredits(boolean redeemAll) {
        // Returns the number of days granted, or 0 when there are fewer than 5 credits, when
        // UnlockResult rejects the request, or when an exception occurs.
        int redeemed = 0;
        try {
            PreferencesHolder.sharedPreferences = getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
            if (PreferencesHolder.sharedPreferences.getAll().size() > 0 && PreferencesHolder.sharedPreferences.contains("credits")) {
                credits = PreferencesHolder.sharedPreferences.getInt("credits", 0);
            }
            long unlockUpto = 0;
            if (PreferencesHolder.sharedPreferences.getAll().size() > 0 && PreferencesHolder.sharedPreferences.contains("unlock_upto")) {
                unlockUpto = PreferencesHolder.sharedPreferences.getLong("unlock_upto", 0);
            }
            // This returns before an editor is opened, so nothing is written.
            if(credits<5) {
                return redeemed;
            }
            UnlockResult result;
            SharedPreferences.Editor editor = PreferencesHolder.sharedPreferences.edit();
            if(redeemAll==true) {
                // Integer division takes whole days only; 12 credits give 2 days, and 12 % 5
                // leaves 2 credits.
                redeemed = credits / 5;
                result = new UnlockResult(redeemed, unlockUpto);
                if (result.isValid() && result.getErrorCode() == 0) {
                    credits = credits % 5;
                    editor.putInt("credits", credits);
                    editor.putLong("unlock_upto", result.getUnlockUpto());
                } else {
                    // When UnlockResult rejects the request, no credits are spent, and the commit
                    // below writes an empty edit.
                    redeemed=0;
                    this.showRedemptionError(result);
                }
            } else {
                // Takes a single day, so 12 credits become 7.
                redeemed = 1;
                result = new UnlockResult(redeemed, unlockUpto);
                if (result.isValid() && result.getErrorCode() == 0) {
                    credits = credits - 5;
                    editor.putInt("credits", credits);
                    editor.putLong("unlock_upto", result.getUnlockUpto());
                } else {
                    redeemed=0;
                    this.showRedemptionError(result);
                }
            }
            // Both keys are written in one commit, so credits are never saved as spent without the
            // new end time.
            editor.commit();
            refreshUnlockStatus();
            return redeemed;
        } catch (Exception e) {
            // Any exception lands here, and the method returns whatever redeemed held when it was
            // thrown.
            FancyToast.makeText(this,"Some error during redemption.",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
        }
        return redeemed;
    }

    private void showRedemptionError(UnlockResult result) {
        // Maps codes 1 to 5 to a message each; any other code shows no message.
        switch (result.getErrorCode()) {
            case 1: {
                FancyToast.makeText(this,"Unlock number of days not valid.",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
                break;
            }
            case 2: {
                FancyToast.makeText(this,"You can not unlock adfree in free version for more than 7 days at a time",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
                break;
            }
            case 3: {
                FancyToast.makeText(this,"You can not unlock adfree in free version beyond 7 days at a time",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
                break;
            }
            case 4: {
                FancyToast.makeText(this,"Your app already adfree beyond/upto requested period.",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
                break;
            }
            case 5: {
                FancyToast.makeText(this,"Required information not provided.",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
                break;
            }
        }
    }

    /**
     * Shows the ad-free status from "unlock_upto", given in epoch milliseconds, and shows the
     * redeem controls only when the reloaded count is above zero.
     */
    public void refreshUnlockStatus() {
        PreferencesHolder.sharedPreferences = getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
        long unlockUpto=0;
        if(PreferencesHolder.sharedPreferences.getAll().size()>0 && PreferencesHolder.sharedPreferences.contains("unlock_upto")) {
            unlockUpto=PreferencesHolder.sharedPreferences.getLong("unlock_upto",0);
        }
        // A value of 0 means no end time was ever stored, so the info line is hidden.
        if(unlockUpto>0) {
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            calendar.setTimeInMillis(unlockUpto);
            // An end time in the future is shown in the success style; a past one is shown as
            // expired in the error style.
            if(unlockUpto>now) {
                unlockInfoText.setText("You can enjoy adfree version till: " + dateFormat.format(calendar.getTime()));
                Paris.style(this.unlockInfoText).apply(R.style.SuccessText);
            }
            else {
                unlockInfoText.setText("Your adfree version expired on: " + dateFormat.format(calendar.getTime())+"\nYou can earn and redeem credits to enjoy adfree.");
                Paris.style(this.unlockInfoText).apply(R.style.ErrorText);
            }
            unlockInfoText.setVisibility(View.VISIBLE);
        }
        else {
            unlockInfoText.setText("");
            unlockInfoText.setVisibility(View.GONE);
        }
        credits=Integer.parseInt(readCredits());
        // The controls appear for any positive count, but a count of 1 to 4 is stopped by the
        // click handler's 5-credit check.
        if(credits>0) {
            this.redeemButton.setVisibility(View.VISIBLE);
            this.redeemAllSwitch.setVisibility(View.VISIBLE);
        }
        else {
            this.redeemButton.setVisibility(View.GONE);
            this.redeemAllSwitch.setVisibility(View.GONE);
        }
        ManageCredits.creditsText.setText(String.valueOf(credits));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be found before refreshUnlockStatus runs, because it writes to all of
        // them.
        super.onCreate(savedInstanceState);
        BaseApplication.showActionBar();
        setContentView(R.layout.activity_manage_credits);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ManageCredits.creditsText = (TextView) findViewById(R.id.credits);
        this.unlockInfoText=(TextView) findViewById(R.id.unlockInfo);
        // This also sets the preferences handle through readCredits before any listener can use
        // it.
        credits=Integer.parseInt(readCredits());
        ManageCredits.creditsText.setText(String.valueOf(credits));
        ManageCredits.rewardButton = (Button) findViewById(R.id.btnGetReward);
        this.showRewardedButton = (Button) findViewById(R.id.btnShowRewarded);
        this.redeemButton = (Button) findViewById(R.id.btnRedeem);
        this.redeemAllSwitch = (Switch) findViewById(R.id.redeemAll);
        refreshUnlockStatus();
        this.showRewardedButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Does nothing when no interstitial manager exists.
                        if (BaseApplication.interstitialAdManager != null) {
                            BaseApplication.interstitialAdManager.showAd();
                        }
                    }
                });

        this.redeemButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the in-memory count, which redeemCredits reloads before spending.
                        if(credits<5) {
                            FancyToast.makeText(ManageCredits.this, "You need atleast 5 credits to redeem.", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
                            return;
                        }
                        int redeemed = redeemCredits(redeemAllSwitch.isChecked());
                        if(redeemed>0) {
                            // redeemed is 0 on any failure, so this message appears only after
                            // days were granted.
                            FancyToast.makeText(ManageCredits.this, String.valueOf(redeemed) + " day credited.", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        }
                    }
                });


        // Serves as the refresh hook that addCredits triggers with performClick.
        rewardButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshUnlockStatus();
                    }
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
