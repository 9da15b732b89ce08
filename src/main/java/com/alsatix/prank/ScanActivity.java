/*
 * Runs the scan screen: the camera preview fills a surface behind an X-ray picture chosen by the
 * launch intent's "key" extra, and a strip of the layout is revealed between where a finger goes
 * down and where it has moved to. Pressing down starts a ScanEffectsTask on a background thread
 * that repeatedly vibrates, toggles the torch and plays the scanner sound, each only if the stored
 * settings allow it. Lifting or cancelling clears the volatile isScanning flag that ends that
 * loop, turns the torch off and stops the sound. The camera is opened in surfaceCreated and
 * released in surfaceDestroyed and onDestroy. The settings record must already exist, since
 * start_camera and the task call it without a null check.
 */
package com.alsatix.prank;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alsatix.prank.pojo.SharedPrefsPojo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.List;

public class ScanActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private LinearLayout mLinearLayout;
    private ImageView mImageView;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Latest move position; upy sets the bottom edge of the revealed strip.
     */
    float upx, upy;
    /**
     * Touch-down position; downy sets the top edge of the revealed strip.
     */
    float downx, downy;
    Vibrator vibrator;
    Camera camera;
    private android.hardware.Camera.Parameters param;
    private MediaPlayer mp;
    /**
     * Written on the UI thread by the touch handler and read by the effects loop on a worker
     * thread, so volatile is what lets the loop see a lift.
     */
    private volatile boolean isScanning = true;
    /**
     * Torch state as last set by turnOn or turnOff; the effects loop picks the opposite state on
     * each pass from it.
     */
    private boolean on;
    private int marginBottom, screenWidth, screenHeight;
    private SharedPrefsPojo mSharedPrefsPojo;
    private Gson gson;

    private String TAG = ScanActivity.class.getSimpleName();
    private FrameLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Must run before any touch, since the strip's width and bottom margin are computed from
        // the stored screen size.
        screenSize();
        init();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void init() {
        mLinearLayout = (LinearLayout) findViewById(R.id.mLayout);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Camera preview on older Android versions needs a push-buffer surface; newer versions set
        // this themselves and ignore the call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mImageView = (ImageView) findViewById(R.id.imageView);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Read here, so that the effects loop has them with or without a camera and flash.
        gson = new Gson();
        mSharedPrefsPojo = gson.fromJson(Utils.getPreferences(
                ScanActivity.this), SharedPrefsPojo.class);
        getIntentData();
    }

    private void getIntentData() {
        // getExtras is dereferenced directly, so the activity must be started with extras. Only
        // the six listed keys set a picture; any other value leaves the image view as the layout
        // defines it.
        String key = getIntent().getExtras().getString("key");
        switch (key) {
            case "leftHand":
                mImageView.setBackgroundResource(R.drawable.xray_image_left_hand);
                break;
            case "rightHand":
                mImageView.setBackgroundResource(R.drawable.xray_image_right_hand);
                break;
            case "leftFoot":
                mImageView.setBackgroundResource(R.drawable.xray_image_left_foot);
                break;
            case "rightFoot":
                mImageView.setBackgroundResource(R.drawable.xray_image_right_foot);
                break;
            case "chest":
                mImageView.setBackgroundResource(R.drawable.xray_image_chest);
                break;
            case "skull":
                mImageView.setBackgroundResource(R.drawable.xray_image_skull);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                // The strip stays hidden until the first move sizes it, so a tap without dragging
                // reveals nothing.
                mLinearLayout.setVisibility(View.GONE);
                downx = event.getX();
                downy = event.getY();
                // This player is released and replaced right away by create(). The one create()
                // makes on every touch is released in stopSound.
                mp = new MediaPlayer();
                mp.release();
                mp = MediaPlayer.create(ScanActivity.this, R.raw.scanner);
                // Set before the task starts so that the new loop keeps running past its first
                // pass.
                isScanning = true;
                new ScanEffectsTask().execute();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                upx = event.getX();
                upy = event.getY();

                // Height is the drag distance, clamped to 0 when the finger moves above its start.
                // Example: down at y=300 and move to y=700 on a 1920-pixel-high screen gives a
                // 400-pixel strip with a top margin of 300 and a bottom margin of 1220.
                layoutParams = new FrameLayout.LayoutParams(screenWidth,
                        Math.max(0, (int) (upy - downy)));

                marginBottom = (int) (screenHeight - upy);
                layoutParams.setMargins(0, (int) downy, 0, marginBottom);
                mLinearLayout.setLayoutParams(layoutParams);
                mLinearLayout.setVisibility(View.VISIBLE);
                break;
            }

            // A cancelled gesture (another screen takes over) stops the effects as lifting does.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                isScanning = false;
                turnOff();
                stopSound();
                break;
            }
        }

        return false;
    }

    public void screenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // Without a camera feature the preview stays empty and camera stays null, so turnOn and
        // turnOff do nothing while vibration and sound still run.
        if (isCameraSupported()) {
            start_camera();
            // Errors from attaching or starting the preview, including a null camera after a
            // failed open, are ignored and leave a blank surface.
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
            }
        } else Toast.makeText(ScanActivity.this, "Camera not supported", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The surface goes when the screen is left; surfaceCreated opens the camera again on return.
        stop_camera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        start_camera();
        stop_camera();
    }

    @Override
    protected void onDestroy() {
        stop_camera();
        stopSound();
        super.onDestroy();
    }

    private void start_camera() {
        try {
            // If opening throws, the assignment never happens, so camera keeps its earlier value
            // and no flash mode is set.
            camera = Camera.open();
            // Rotates the preview by 90 degrees so that it appears upright on a portrait screen.
            camera.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            return;
        }

        param = camera.getParameters();
        // With the flash setting on, the torch is lit as soon as the camera opens; the effects
        // loop then toggles it from there.
        if (isFlashSupported()) {
            if (mSharedPrefsPojo.isFlash() == true) {
                param.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                param.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            }
        } else
            Toast.makeText(ScanActivity.this, "Flash not supported", Toast.LENGTH_SHORT).show();

        camera.setParameters(param);
    }

    // Repeats vibration, flash toggling and sound while the finger stays down
    class ScanEffectsTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            // The body runs once before isScanning is checked, so even a very short tap gives one
            // pass of effects.
            do {

                if (mSharedPrefsPojo.isVibrate() == true) {
                    vibrator.vibrate(100);
                }
                if (mSharedPrefsPojo.isFlash() == true) {
                    // Flips the torch on every pass, so with flash enabled the light blinks for as
                    // long as the finger is down.
                    if (on == false) {
                        turnOn();
                    } else {
                        turnOff();
                    }
                }

                if (mSharedPrefsPojo.isScanSound() == true) {
                    playSound();
                }

            }
            while (isScanning);
            // A pass that ran on while the finger lifted may have lit the torch again.
            turnOff();
            return null;
        }
    }

    /**
     * start on a player that is already playing keeps the same playback going, so repeated passes
     * do not restart the sound; exceptions, such as on a released player, are swallowed.
     */
    private void playSound() {
        try {
            mp.start();
        } catch (Exception e) {
        }
    }

    /**
     * Stops and releases the player made on the latest press; calling this again on a released
     * player throws and the exception is ignored.
     */
    private void stopSound() {
        try {
            mp.stop();
            mp.release();
        } catch (Exception e) {
        }
    }

    public void turnOn() {
        // With no open camera nothing happens and on stays false, so the loop asks for turnOn
        // again on each pass.
        if (camera == null) {
        } else {
            param = camera.getParameters();
            param.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(param);
            on = true;
        }
    }

    public void turnOff() {
        if (camera == null) {
        } else {
            param = camera.getParameters();
            try {
                // Parameters are written only when the torch is actually lit; getFlashMode can
                // return null on a camera without flash, which lands in the catch.
                if (param.getFlashMode().equals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH)) {
                    param.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(param);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared whether or not a camera exists, so the next loop pass starts by turning the
        // torch on.
        on = false;
    }

    /**
     * Can run from both surfaceDestroyed and onDestroy; the exception from a camera that is
     * already released or never opened is logged and ignored.
     */
    private void stop_camera() {
        try {
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFlashSupported() {
        // camera must be open here. A missing list, an empty list or a list holding only the off
        // mode counts as no flash; for example, a camera that reports just [off] returns false.
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 &&
                supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))
            return false;
        return true;
    }

    private boolean isCameraSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
