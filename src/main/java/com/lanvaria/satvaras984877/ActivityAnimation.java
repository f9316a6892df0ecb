/*
 * Shows an offer screen whose bottom panel slides up and fills half the screen height, with Book
 * Now and No Thanks choices. Book Now opens trial-plan date selection when the session holds a
 * first address line. Without one, it shows a dialog that can open the profile screen instead. No
 * Thanks simply closes this screen.
 */
package com.lanvaria.satvaras984877;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.SessionManager;
import common.Utils;

import customview.CircleImageView;

import listeners.InterfaceCallBackAction;

public class ActivityAnimation extends AppCompatActivity implements View.OnClickListener {

    private CircleImageView ivKitLogo;
    private ActivityAnimation mActivity;
    private RelativeLayout rlBottomView;
    private TextView tvNatural, tvJuice, tvBookNow, tvNoThanks;
    private ImageView ivTemp;
    private int height;
    private LinearLayout llBottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        // The display height in pixels is halved for the panel; for example, 1920 becomes 960.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        height /= 2;

        findViews();
    }

    private void findViews() {
        tvNatural = (TextView) findViewById(R.id.tvNatural);
        tvJuice = (TextView) findViewById(R.id.tvJuice);
        ivTemp = (ImageView) findViewById(R.id.ivTemp);
        tvBookNow = (TextView) findViewById(R.id.tvBookNow);
        tvNoThanks = (TextView) findViewById(R.id.tvNoThanks);

        ivKitLogo = (CircleImageView) findViewById(R.id.ivKitLogo);
        llBottomView = (LinearLayout) findViewById(R.id.llBottomView);

        tvBookNow.setOnClickListener(this);
        tvNoThanks.setOnClickListener(this);

        rlBottomView = (RelativeLayout) findViewById(R.id.rlBottomView);
        // The panel height is changed in onCreate, before the first layout pass, so the new value
        // is used without a relayout request.
        llBottomView.getLayoutParams().height = height;

        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        // The panel starts its slide-up animation and is made visible at the same time.
        rlBottomView.startAnimation(bottomUp);
        rlBottomView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBookNow:

                // An address is required before booking. This screen finishes after starting date
                // selection, so going back skips it.
                if (Utils.checkString(SessionManager.getAddressOne())) {
                    Intent intentSelectDate = new Intent(mActivity, ActivitySelectDateForTrialPlan.class);
                    startActivity(intentSelectDate);
                    finish();
                } else {
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_wallet), getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                        @Override
                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                            // Only the positive button dismisses and opens the profile. This
                            // screen stays open underneath, so after updating the profile the user
                            // can come back and tap Book Now again.
                            if (which == DialogAction.POSITIVE) {
                                dialog.dismiss();
                                Intent intentProfile = new Intent(mActivity, ActivityMyProfile.class);
                                startActivity(intentProfile);
                            }
                        }
                    });
                }
                break;

            case R.id.tvNoThanks:
                finish();
                break;
        }
    }
}
