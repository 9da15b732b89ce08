/*
 * Full-screen picker opened from the main screen with six image buttons, one per body part. Each
 * button starts ScanActivity with a "key" extra naming its part, which the scan screen uses to
 * choose its X-ray picture. An interstitial ad is created and loaded in onCreate, loaded again
 * each time one is closed, and shown on a button press when one is ready. onCreateDialog builds
 * the untitled window, and onCreateView inflates the layout and wires the buttons through init.
 */
package com.alsatix.prank;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ScanDialog extends DialogFragment implements View.OnClickListener {
    private View view;
    private ImageButton mImageButtonLeftHand, mImageButtonRightHand, mImageButtonLeftFoot,
            mImageButtonRightFoot, mImageButtonChest, mImageButtonSkull;
    /**
     * Created in onCreate before any view exists, so an ad can already be loading by the time the
     * buttons are shown.
     */
    InterstitialAd mInterstitialAd;

    private String TAG = ScanDialog.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterstitialAd = new InterstitialAd(this.getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Without reloading here, a later press would find no loaded ad after the first
                // one closes.
                requestNewInterstitial();
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // A window feature must be requested before any content is set, and the fragment only
        // attaches its view to the dialog after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Making the decor applies the floating theme's wrap-content size now, not over this one.
        dialog.getWindow().getDecorView();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment places the returned view into the
        // dialog itself.
        view = inflater.inflate(R.layout.dialog_scan, container, false);
        init();
        return view;
    }

    private void init() {
        mImageButtonLeftHand = (ImageButton) view.findViewById(R.id.imageButtonLeftHand);
        mImageButtonRightHand = (ImageButton) view.findViewById(R.id.imageButtonRightHand);
        mImageButtonLeftFoot = (ImageButton) view.findViewById(R.id.imageButtonLeftFoot);
        mImageButtonRightFoot = (ImageButton) view.findViewById(R.id.imageButtonRightFoot);
        mImageButtonChest = (ImageButton) view.findViewById(R.id.imageButtonChest);
        mImageButtonSkull = (ImageButton) view.findViewById(R.id.imageButtonSkull);

        mImageButtonLeftHand.setOnClickListener(this);
        mImageButtonRightHand.setOnClickListener(this);
        mImageButtonLeftFoot.setOnClickListener(this);
        mImageButtonRightFoot.setOnClickListener(this);
        mImageButtonChest.setOnClickListener(this);
        mImageButtonSkull.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the six buttons wired in init reach this listener, so every launch carries one of
        // the six keys that ScanActivity matches.
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        // The ad is shown before the scan screen starts, so it appears over the scan screen.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        switch (id) {
            case R.id.imageButtonLeftHand:
                intent.putExtra("key", "leftHand");
                break;
            case R.id.imageButtonRightHand:
                intent.putExtra("key", "rightHand");
                break;
            case R.id.imageButtonLeftFoot:
                intent.putExtra("key", "leftFoot");
                break;
            case R.id.imageButtonRightFoot:
                intent.putExtra("key", "rightFoot");
                break;
            case R.id.imageButtonChest:
                intent.putExtra("key", "chest");
                break;
            case R.id.imageButtonSkull:
                intent.putExtra("key", "skull");
                break;
        }
        // The dialog is not dismissed here, so it is still showing when the user comes back from
        // the scan screen.
        startActivity(intent);
    }
}
