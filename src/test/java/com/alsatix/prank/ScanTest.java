/*
 * Drives the scan screen in Robolectric, starting from a real pick on the home screen, with the
 * camera, media player and vibrator shadowed. The helpers build on each other: pick opens the
 * chosen scan, open also creates its surface, and scan does both for the chest. A touch starts an
 * effects loop off the main thread. The tests therefore poll with waitFor, or wait for the serial
 * executor to drain, before they check what the loop left behind. Settings change by rewriting the
 * stored JSON before a scan opens.
 */
package com.alsatix.prank;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsatix.prank.pojo.SharedPrefsPojo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private MainActivity main;
    /**
     * Set by the create listener to the last MediaPlayer created during the test.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registers the scanner sound's resource URI with a 400 ms duration and no preparation
        // delay. The shadow player needs media info for any source it is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + main.getPackageName() + "/" + R.raw.scanner), new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    private void camera(boolean hasCamera) {
        // Sets whether the package manager reports a camera; the scan screen reads this when it
        // opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, hasCamera);
    }

    /** Picks a body part the way a user does, and opens the scan screen that the pick starts. */
    private ActivityController<ScanActivity> pick(int button) {
        main.findViewById(R.id.imageButtonScan).performClick();
        // Runs the queued fragment transaction so the picker dialog exists before it is looked up
        // by its empty tag.
        shadowOf(main.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
        picker.getView().findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Dismisses the picker so the next pick on the same home screen finds only the picker it
        // opens.
        picker.dismiss();
        return Robolectric.buildActivity(ScanActivity.class, intent).setup();
    }

    /** Opens the scan screen for this pick and creates its surface, as the system does. */
    private ActivityController<ScanActivity> open(int button) {
        ActivityController<ScanActivity> controller = pick(button);
        // Robolectric does not create the surface, so the test calls the callback itself with the
        // activity's own holder.
        controller.get().surfaceCreated(controller.get().surfaceHolder);
        return controller;
    }

    private ScanActivity scan() {
        return open(R.id.imageButtonChest).get();
    }

    /**
     * Changes only vibration and flash in the stored JSON; the scan screen opened next reads them.
     */
    private void settings(boolean vibrate, boolean flash) {
        SharedPrefsPojo prefs = new Gson().fromJson(Utils.getPreferences(main), SharedPrefsPojo.class);
        prefs.setIsVibrate(vibrate);
        prefs.setIsFlash(flash);
        Utils.savePreferences(main, new Gson().toJson(prefs));
    }

    private void touch(ScanActivity scan, int action, float y) {
        // Down time is 0, event time is now and x is fixed at 100; only the action and y vary.
        scan.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, every 10 ms, for about five seconds. It then asserts, so a
        // timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lifts the finger and waits until the effects loop that ACTION_DOWN started has ended. */
    private void release(ScanActivity scan) throws InterruptedException {
        touch(scan, MotionEvent.ACTION_UP, 300);
        effectsEnded();
    }

    private void effectsEnded() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time, in order. This countdown therefore runs
        // only after the effects loop queued before it has returned. The wait is capped at ten
        // seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private String flashMode(ScanActivity scan) {
        return scan.camera.getParameters().getFlashMode();
    }

    @Test
    public void eachPickOpensTheScanWithItsPicture() {
        int[][] picks = {
                {R.id.imageButtonLeftHand, R.drawable.xray_image_left_hand},
                {R.id.imageButtonRightHand, R.drawable.xray_image_right_hand},
                {R.id.imageButtonLeftFoot, R.drawable.xray_image_left_foot},
                {R.id.imageButtonRightFoot, R.drawable.xray_image_right_foot},
                {R.id.imageButtonChest, R.drawable.xray_image_chest},
                {R.id.imageButtonSkull, R.drawable.xray_image_skull}};
        for (int[] p : picks) {
            ImageView picture = (ImageView) pick(p[0]).get().findViewById(R.id.imageView);
            // Compares the resource the background drawable was made from with the expected
            // picture.
            assertEquals(p[1], shadowOf(picture.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void cameraPreviewsAndTheScanHonoursTheSettings() throws InterruptedException {
        camera(true);
        ScanActivity scan = scan();
        // With the default settings, the preview runs on the activity's holder and the flash is in
        // torch mode.
        assertTrue(shadowOf(scan.camera).isPreviewing());
        assertEquals(scan.surfaceHolder, shadowOf(scan.camera).getPreviewDisplay());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(scan));

        settings(false, false);
        // A new scan reads the new settings: the flash is off, while the scan sound, still on,
        // plays.
        scan = scan();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(scan));
        touch(scan, MotionEvent.ACTION_DOWN, 100);
        waitFor(() -> player.isPlaying());
        release(scan);
        // After the loop has ended, the vibrator reports no vibration because vibration is off.
        assertFalse(shadowOf(scan.vibrator).isVibrating());
    }

    @Test
    public void gestureRunsTheEffectsUntilTheFingerLifts() throws InterruptedException {
        camera(true);
        ActivityController<ScanActivity> controller = open(R.id.imageButtonSkull);
        ScanActivity scan = controller.get();
        View band = scan.findViewById(R.id.mLayout);

        touch(scan, MotionEvent.ACTION_DOWN, 100);
        // ACTION_DOWN hides the band and creates the player from the scanner resource.
        assertEquals(View.GONE, band.getVisibility());
        assertEquals(R.raw.scanner, shadowOf(player).getSourceResId());
        // As a real player, refuse start() once stopped or released.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Waits until the loop plays the sound, vibrates for 100 ms and has the flash off.
        waitFor(() -> player.isPlaying() && shadowOf(scan.vibrator).getMilliseconds() == 100
                && Camera.Parameters.FLASH_MODE_OFF.equals(flashMode(scan)));
        // Moving from y 100 to y 300 shows the band, with its top at the down point (100) and a
        // height of 300 - 100 = 200.
        touch(scan, MotionEvent.ACTION_MOVE, 300);
        FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) band.getLayoutParams();
        assertEquals(View.VISIBLE, band.getVisibility());
        assertEquals(100, size.topMargin);
        assertEquals(200, size.height);

        release(scan);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(scan));
        // END is the state a released player reaches.
        assertEquals(State.END, shadowOf(player).getState());
        Camera camera = scan.camera;
        controller.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void leavingTheScanStopsTheEffectsAndFreesTheCameraUntilReturn() throws InterruptedException {
        camera(true);
        ActivityController<ScanActivity> controller = open(R.id.imageButtonLeftHand);
        ScanActivity scan = controller.get();
        // Kept because the camera taken on return replaces this field.
        Camera camera = scan.camera;
        touch(scan, MotionEvent.ACTION_DOWN, 100);
        // Another app takes the screen while the finger is down: the gesture is cancelled, the
        // activity stops and its surface goes.
        touch(scan, MotionEvent.ACTION_CANCEL, 100);
        controller.pause().stop();
        scan.surfaceDestroyed(scan.surfaceHolder);
        effectsEnded();
        assertTrue(shadowOf(camera).isReleased());

        // Returning and recreating the surface starts a new preview on a camera that is not
        // released.
        controller.restart().start().resume();
        scan.surfaceCreated(scan.surfaceHolder);
        assertTrue(shadowOf(scan.camera).isPreviewing());
        assertFalse(shadowOf(scan.camera).isReleased());
    }

    @Test
    public void withoutCameraOrFlashTheScanSaysSoAndStillRuns() throws InterruptedException {
        camera(false);
        ScanActivity scan = scan();
        assertEquals("Camera not supported", ShadowToast.getTextOfLatestToast());
        touch(scan, MotionEvent.ACTION_DOWN, 100);
        // Without a camera, the gesture still runs the loop, which vibrates for 100 ms.
        release(scan);
        assertEquals(100, shadowOf(scan.vibrator).getMilliseconds());

        camera(true);
        // Limits the flash modes in a camera's parameters to off; the test relies on this reaching
        // the camera that the next scan opens.
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        camera.release();
        scan();
        assertEquals("Flash not supported", ShadowToast.getTextOfLatestToast());
    }
}
