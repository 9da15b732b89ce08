/*
 * Keeps the app's settings as one JSON string under the "data" key of a private preferences file,
 * and builds the exit dialog shown when back is pressed on the main screen. savePreferences
 * replaces the whole string each time, and getPreferences returns null until something has been
 * saved.
 */
package com.alsatix.prank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Utils {
    public static final String PREF_NAME = "MyPrefs";

    public static void savePreferences(Activity activity, String StringPojo) {
        SharedPreferences settings = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("data", StringPojo);
        // commit writes synchronously, so the new value is stored before the caller goes on.
        editor.commit();
    }

    public static String getPreferences(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(
                PREF_NAME, Activity.MODE_PRIVATE);
        // The null default is how MainActivity tells that no settings have been saved yet.
        return settings.getString("data", null);
    }

    /**
     * Builds a fresh dialog on each call: yes dismisses it and finishes the given activity, no
     * only dismisses it, and the third button opens a store page or shows an error toast when no
     * app can handle the link.
     */
    public static void showAlertDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The title feature is requested above before content is set, as a dialog window requires.
        dialog.setContentView(R.layout.dialog_custom_alert);
        Button mButtonYes, mButtonNo, mButtonNewApp;
        mButtonYes = (Button) dialog.findViewById(R.id.buttonYes);
        mButtonNo = (Button) dialog.findViewById(R.id.buttonNo);
        mButtonNewApp = (Button) dialog.findViewById(R.id.buttonNewApp);

        mButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });

        mButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mButtonNewApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.sampledev.tendailyexercises"));
                    activity.startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
