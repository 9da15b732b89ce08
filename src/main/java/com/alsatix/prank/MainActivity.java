/*
 * Shows the home screen of five image buttons, makes sure a settings record exists in shared
 * preferences before the layout is built, and loads a banner ad and an interstitial ad. onCreate
 * reads the stored JSON through Utils and writes defaults with savePrefs when no usable record
 * exists or the record is still flagged as first time. Every button press goes through onClick,
 * which first shows the interstitial if one has finished loading, then opens the scan chooser
 * dialog, the tutorial or settings screen, or a store page. Pressing back asks for confirmation
 * through Utils.showAlertDialog instead of closing at once.
 */
package com.alsatix.prank;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alsatix.prank.pojo.SharedPrefsPojo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mImageButtonScan, mImageButtonSettings,
            mImageButtonTutorial, mImageButtonMoreApp,mImageButtonRate;
    /**
     * Shared by onCreate, requestNewInterstitial, the ad listener and onClick; it must be created
     * before requestNewInterstitial runs.
     */
    InterstitialAd mInterstitialAd;

    private String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first launch Utils.getPreferences returns null and Gson turns that into a null
        // object, so the isFirstTime call throws and the catch writes the defaults. Unreadable
        // JSON ends in the same catch.
        try {
            Gson gson = new Gson();
            SharedPrefsPojo mSharedPrefsPojo = gson.fromJson(Utils.getPreferences(
                    MainActivity.this), SharedPrefsPojo.class);
            // A stored record still flagged as first time is replaced by the defaults; savePrefs
            // always stores false, so a record written there never takes this branch again.
            if (mSharedPrefsPojo.isFirstTime() == true) {
                savePrefs();
            }
        } catch (Exception e) {
            savePrefs();
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main);

        mImageButtonScan = (ImageButton) findViewById(R.id.imageButtonScan);
        mImageButtonSettings = (ImageButton) findViewById(R.id.imageButtonSettings);
        mImageButtonTutorial = (ImageButton) findViewById(R.id.imageButtonTutorial);
        mImageButtonMoreApp = (ImageButton) findViewById(R.id.imageButtonMoreApp);
        mImageButtonRate=(ImageButton)findViewById(R.id.imageButtonRate);

        mImageButtonScan.setOnClickListener(this);
        mImageButtonSettings.setOnClickListener(this);
        mImageButtonTutorial.setOnClickListener(this);
        mImageButtonMoreApp.setOnClickListener(this);
        mImageButtonRate.setOnClickListener(this);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Display an interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
        // Each closed ad starts a fresh load, so a later button press can find a loaded ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Writes the default settings, with all four effects on and the first-time flag cleared, as
     * one JSON string that ScanActivity reads back when a scan screen opens.
     */
    private void savePrefs() {
        Gson gson = new Gson();
        SharedPrefsPojo mSharedPrefsPojo = new SharedPrefsPojo();
        mSharedPrefsPojo.setIsFirstTime(false);
        mSharedPrefsPojo.setIsSound(true);
        mSharedPrefsPojo.setIsScanSound(true);
        mSharedPrefsPojo.setIsVibrate(true);
        mSharedPrefsPojo.setIsFlash(true);
        String StringPojo = gson.toJson(mSharedPrefsPojo);
        Utils.savePreferences(MainActivity.this, StringPojo);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The ad is shown before the switch, so the chosen screen or dialog opens beneath it; if
        // nothing has loaded yet, the press goes straight through.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        switch (id) {
            case R.id.imageButtonScan:
                ScanDialog mScanDialog = new ScanDialog();
                mScanDialog.show(getSupportFragmentManager(), "");

                break;
            case R.id.imageButtonTutorial:
                Intent tutorialIntent = new Intent(MainActivity.this, TutorialActivity.class);
                startActivity(tutorialIntent);
                break;
            case R.id.imageButtonSettings:
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.imageButtonMoreApp:
                // startActivity throws when no app handles the market link; the catch shows a
                // short error toast instead of letting the activity crash.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.topexercice.musculation"));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.imageButtonRate:
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.alsatix.prank"));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes this screen only through the dialog's yes button,
        // which calls finish.
        Utils.showAlertDialog(this);
    }
}
