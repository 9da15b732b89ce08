/*
 * Shows three switches for the scan sound, vibration and flash settings, each set from the JSON
 * settings string that Utils stores. Any change writes all three switch states back into the
 * object loaded at start and saves it whole. Settings that have no switch keep the values read
 * when the screen opened.
 */
package com.alsatix.prank;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alsatix.prank.pojo.SharedPrefsPojo;
import com.google.gson.Gson;

/**
 * One switch for each setting that ScanActivity reads. Each change is saved at once, with the
 * other settings kept.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch mSwitchScanSound, mSwitchVibrate, mSwitchFlash;
    private SharedPrefsPojo mSharedPrefsPojo;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        gson = new Gson();
        // Loaded once here; every later save writes this same object rather than a fresh read.
        mSharedPrefsPojo = gson.fromJson(Utils.getPreferences(
                SettingsActivity.this), SharedPrefsPojo.class);

        mSwitchScanSound = (Switch) findViewById(R.id.switchScanSound);
        mSwitchVibrate = (Switch) findViewById(R.id.switchVibrate);
        mSwitchFlash = (Switch) findViewById(R.id.switchFlash);

        // The switches are filled in before any listener is attached, so setting their starting
        // states does not trigger a save.
        mSwitchScanSound.setChecked(mSharedPrefsPojo.isScanSound());
        mSwitchVibrate.setChecked(mSharedPrefsPojo.isVibrate());
        mSwitchFlash.setChecked(mSharedPrefsPojo.isFlash());

        mSwitchScanSound.setOnCheckedChangeListener(this);
        mSwitchVibrate.setOnCheckedChangeListener(this);
        mSwitchFlash.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads every switch rather than only buttonView, so the saved object always matches all
        // three switches, whichever one changed.
        mSharedPrefsPojo.setIsScanSound(mSwitchScanSound.isChecked());
        mSharedPrefsPojo.setIsVibrate(mSwitchVibrate.isChecked());
        mSharedPrefsPojo.setIsFlash(mSwitchFlash.isChecked());
        Utils.savePreferences(SettingsActivity.this, gson.toJson(mSharedPrefsPojo));
    }
}
