/*
 * A menu screen: each tile opens its own screen and keeps this one on the stack, so back returns
 * here. A single click handler serves all four registered views, telling them apart by view id.
 */
package com.lanvaria.satvaras984877;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Home's Store tile: opens the trial plans, the mango boxes and the bottle rewards.
 */
public class StoreActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.rlTrialPlan).setOnClickListener(this);
        findViewById(R.id.rlGiftMango).setOnClickListener(this);
        findViewById(R.id.llRewards).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlTrialPlan:
                startActivity(new Intent(this, ActivityTrial.class));
                break;
            case R.id.rlGiftMango:
                startActivity(new Intent(this, MangoSelectOptionActivity.class));
                break;
            case R.id.llRewards:
                startActivity(new Intent(this, ActivityRewards.class));
                break;
            // Of the four views given this listener, only ivBack reaches the default branch, so it
            // closes the screen.
            default:
                finish();
        }
    }
}
