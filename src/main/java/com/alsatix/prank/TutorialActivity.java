/*
 * Shows the tutorial layout; the activity keeps no state and handles no input of its own.
 */
package com.alsatix.prank;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells how to play the prank.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }
}
