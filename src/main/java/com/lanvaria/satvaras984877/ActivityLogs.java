/*
 * Shows five log pages in a ViewPager under a SimpleTabBar. findViews builds MyAdapter with a
 * count of 5, attaches it to the pager, links the tab bar to the pager and selects the first page.
 * MyAdapter maps positions 0 to 4 to the orders, recharge, reward, shared-in and shared-out
 * fragments, and gives each page a title from string resources. No request is sent from this
 * screen, so both Retrofit callbacks are empty.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import common.Constants;

import customview.SimpleTabBar;
import customview.SimpleTabBarAdapter;

import fragments.FragmentOrders;
import fragments.FragmentRecharge;
import fragments.FragmentReward;
import fragments.FragmentSharedIn;
import fragments.FragmentSharedOut;

public class ActivityLogs extends BaseFragmentActivity implements Constants, View.OnClickListener, RetroFitResponse {
    private String TAG = getClass().getSimpleName();
    private ActivityLogs mActivity;
    private ImageView ivBack;
    private RelativeLayout rlTopBar;
    private SimpleTabBar tbLogs;
    private ViewPager vpLogs;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();

    }

    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tbLogs = (SimpleTabBar) findViewById(R.id.tbLogs);
        vpLogs = (ViewPager) findViewById(R.id.vpLogs);
        // The count of 5 must match the five cases in getItem and getPageTitle. A larger count
        // would give null fragments and empty titles for the extra positions.
        myAdapter = new MyAdapter(mActivity, getSupportFragmentManager(),  5);
        vpLogs.setAdapter(myAdapter);
        tbLogs.setupWithViewPager(vpLogs);
        // Opens on the orders page at position 0.
        vpLogs.setCurrentItem(0);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {

    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
        }
    }

    class MyAdapter extends SimpleTabBarAdapter {

        private Activity activity;
        private Resources res;
        private int totalCount;

        /**
         * Leaves activity, res and totalCount unset, so getCount returns 0 and getPageTitle has no
         * resources to read. findViews uses the three-argument constructor instead.
         */
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyAdapter(Activity act, FragmentManager fm, int count) {
            super(fm);
            this.activity = act;
            this.totalCount = count;
            // Kept so getPageTitle can look up the title for each position.
            res = activity.getResources();
        }

        @Override
        public int getCount() {
            return totalCount;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment instance is created on each call. Positions outside 0 to 4 return
            // null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FragmentOrders();
                    break;
                case 1:
                    fragment = new FragmentRecharge();
                    break;
                case 2:
                    fragment = new FragmentReward();
                    break;
                case 3:
                    fragment = new FragmentSharedIn();
                    break;
                case 4:
                    fragment = new FragmentSharedOut();
                    break;

            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 4 get an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = res.getString(R.string.lbl_orders);
                    break;

                case 1:
                    title = res.getString(R.string.lbl_recharge);
                    break;
                case 2:
                    title = res.getString(R.string.lbl_reward);
                    break;
                case 3:
                    title = res.getString(R.string.lbl_shared_in);
                    break;
                case 4:
                    title = res.getString(R.string.lbl_shared_out);
                    break;

            }
            return title;
        }

        /**
         * Every tab returns the same transparent color and icon value and the same text color, so
         * tabs differ only by title.
         */
        @Override
        public int getColorResource(int position) {
            return R.color.colorTransperent;
        }

        @Override
        public int getTextColorResource(int position) {
            return R.color.text_super_light;
        }

        @Override
        public int getIconResource(int position) {
            return R.color.colorTransperent;
        }
    }
}
