/*
 * Runs the home screen in Robolectric and checks where its buttons and the back key lead.
 * Robolectric records a started activity instead of starting it. The open helper clicks a button,
 * checks the target class of the recorded intent and builds that screen from the intent itself.
 * Settings are read back through Gson from the same stored string the app uses, so a test can
 * compare what one screen saved with what a fresh launch reads.
 */
package com.alsatix.prank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.alsatix.prank.pojo.SharedPrefsPojo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // launch-time settings are already written.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPrefsPojo stored(Activity activity) {
        return new Gson().fromJson(Utils.getPreferences(activity), SharedPrefsPojo.class);
    }

    /** Starts what the home button with this id starts, as Android would. */
    private <T extends Activity> T open(MainActivity main, int id, Class<T> screen) {
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void launchWritesDefaultsOnceAndResetsUnreadableSettings() {
        MainActivity main = launch();
        SharedPrefsPojo prefs = stored(main);
        // After a first launch, isFirstTime is false and all three effects are on.
        assertFalse(prefs.isFirstTime());
        assertTrue(prefs.isScanSound() && prefs.isVibrate() && prefs.isFlash());

        prefs.setIsVibrate(false);
        Utils.savePreferences(main, new Gson().toJson(prefs));
        // A relaunch keeps a saved false, so the defaults do not overwrite settings that can be
        // read.
        assertFalse(stored(launch()).isVibrate());

        Utils.savePreferences(main, "not json");
        // A string Gson cannot parse is replaced by the defaults on the next launch, so vibration
        // reads true again.
        assertTrue(stored(launch()).isVibrate());
    }

    @Test
    public void settingsSavesASwitchAndShowsItAgain() {
        MainActivity main = launch();
        SettingsActivity settings = open(main, R.id.imageButtonSettings, SettingsActivity.class);
        ((Switch) settings.findViewById(R.id.switchFlash)).setChecked(false);

        // setChecked fires the settings listener, which saves before this read. The other two
        // switches stay on.
        SharedPrefsPojo prefs = stored(main);
        assertFalse(prefs.isFlash());
        assertTrue(prefs.isVibrate() && prefs.isScanSound());
        // A new settings screen reads the stored string, so its flash switch comes back off.
        settings = open(main, R.id.imageButtonSettings, SettingsActivity.class);
        assertFalse(((Switch) settings.findViewById(R.id.switchFlash)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switchVibrate)).isChecked());
    }

    @Test
    public void tutorialTellsHowToPlay() {
        TutorialActivity tutorial = open(launch(), R.id.imageButtonTutorial, TutorialActivity.class);
        ViewGroup content = (ViewGroup) tutorial.findViewById(android.R.id.content);
        // Takes the first child of the content view as the layout's TextView.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("drag it down"));
    }

    @Test
    public void moreAppsAndRateOpenTheMarketOrSayError() {
        MainActivity main = launch();
        main.findViewById(R.id.imageButtonMoreApp).performClick();
        assertEquals("market://details?id=com.topexercice.musculation",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.imageButtonRate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.alsatix.prank", rate.getDataString());

        // With activity checks on, starting an intent that no activity resolves throws, and the
        // Rate button must then show an Error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.imageButtonRate).performClick();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksToExit() {
        MainActivity main = launch();
        // Sends a down and an up of the back key, as the hardware key would, which opens the exit
        // dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // Calls onBackPressed directly to open the dialog a second time.
        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonNewApp).performClick();
        assertEquals("market://details?id=com.sampledev.tendailyexercises",
                shadowOf(main).getNextStartedActivity().getDataString());
        // Only Yes finishes the activity; No just closes the dialog.
        dialog.findViewById(R.id.buttonYes).performClick();
        assertTrue(main.isFinishing());
    }
}
