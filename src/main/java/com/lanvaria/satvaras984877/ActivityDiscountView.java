/*
 * Shows a full-screen discount screen with two linked dropdowns, one for a bottle count and one
 * for a discount percentage, where picking a value in either moves the other to its paired
 * position. onCreate sets the layout and then calls findViews, which fills both spinners from
 * string-array resources and attaches their listeners. The only action is the "no thanks" button,
 * which closes the screen with a slide-down exit.
 */
package com.lanvaria.satvaras984877;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import customview.CircleImageView;

public class ActivityDiscountView extends AppCompatActivity implements View.OnClickListener{

    private CircleImageView ivKitLogo;
    private ImageView ivTemp;
    private RelativeLayout rlBottomView;
    private LinearLayout llBottomView;
    private int height;
    private ActivityDiscountView mActivity;
    private AppCompatSpinner edtbottleSpinner;
    private AppCompatSpinner edtperSpinner;
    private TextView tvBookNow, tvNoThanks, tvJuice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_view);
        // These flags hide the status bar so the screen fills the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();
    }

    private void findViews(){

        edtbottleSpinner = (AppCompatSpinner) findViewById(R.id.edtbottleSpinner);
        edtperSpinner = (AppCompatSpinner) findViewById(R.id.edtperSpinner);
        tvNoThanks = (TextView) findViewById(R.id.tvNoThanks);
        tvNoThanks.setOnClickListener(this);
        // Adapter items come from the bottleArr resource and are drawn with the app's spinner_item
        // layout; position 4 is preselected below.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, getResources().getStringArray(R.array.bottleArr));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edtbottleSpinner.setAdapter(dataAdapter);
        edtbottleSpinner.setSelection(4);

        // keep the percentage spinner in step with the chosen bottle count
        edtbottleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                Log.e("hhhgkh---",dataAdapter.getItem(position));
                // The chosen label is matched as exact text: "7", "10", "14", "20" and "28" move
                // the percentage spinner to positions 0 through 4 in that order, so choosing "14"
                // selects position 2. Any other label leaves it unchanged. Each setSelection on
                // the other spinner can fire that spinner's listener, which maps back the other
                // way.
                if(dataAdapter.getItem(position).equals("7")){
                    edtperSpinner.setSelection(0);
                }
                if(dataAdapter.getItem(position).equals("10")){
                    edtperSpinner.setSelection(1);
                }
                if(dataAdapter.getItem(position).equals("14")){
                    edtperSpinner.setSelection(2);
                }
                if(dataAdapter.getItem(position).equals("20")){
                    edtperSpinner.setSelection(3);
                }
                if(dataAdapter.getItem(position).equals("28")){
                    edtperSpinner.setSelection(4);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The percentage spinner is set up the same way from percentageArr and also starts at
        // position 4.
        final ArrayAdapter<String> dataAdapterPer = new ArrayAdapter<String>(this,R.layout.spinner_item, getResources().getStringArray(R.array.percentageArr));
        dataAdapterPer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edtperSpinner.setAdapter(dataAdapterPer);
        edtperSpinner.setSelection(4);

        // keep the bottle spinner in step with the chosen percentage
        edtperSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                Log.e("hhhgkh---",dataAdapterPer.getItem(position).replace("%",""));
                // "5%", "7%", "10%", "12%" and "15%" select bottle positions 0 through 4, so "10%"
                // moves the bottle spinner to position 2. Labels are compared with the percent
                // sign still on; it is stripped only in the log line above.
                if(dataAdapterPer.getItem(position).equals("5%")){
                    edtbottleSpinner.setSelection(0);
                }
                if(dataAdapterPer.getItem(position).equals("7%")){
                    edtbottleSpinner.setSelection(1);
                }
                if(dataAdapterPer.getItem(position).equals("10%")){
                    edtbottleSpinner.setSelection(2);
                }
                if(dataAdapterPer.getItem(position).equals("12%")){
                    edtbottleSpinner.setSelection(3);
                }
                if(dataAdapterPer.getItem(position).equals("15%")){
                    edtbottleSpinner.setSelection(4);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvNoThanks:
                // overridePendingTransition runs right after finish so that the exit animation
                // (stable in, slide_down out) applies to this closing screen.
                finish();
                overridePendingTransition(R.anim.stable,R.anim.slide_down);
                break;
        }
    }
}
