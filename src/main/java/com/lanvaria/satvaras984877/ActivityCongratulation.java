package com.lanvaria.satvaras984877;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shown once after sign-up; leads on to the start, which routes the user by type: Home with the
 * trial-kit offer opened over it, or the sales dashboard.
 */
public class ActivityCongratulation extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulation);
        findViewById(R.id.tvNext).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, ActivityRegisterMobile.class).putExtra("trialOffer", true));
        finish();
    }
}
