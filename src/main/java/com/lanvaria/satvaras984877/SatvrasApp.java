/*
 * Sets up process-wide state before any activity runs: Crashlytics, a SessionManager, a Resources
 * handle, empty shared lists and maps, and the Universal Image Loader with one shared display
 * option set. The public static fields are shared across the whole process, and onCreate sets each
 * initialized collection to a new empty instance. A pair of timer methods tracks backgrounding:
 * after startActivityTransitionTimer, wasInBackground turns true once two seconds pass, unless
 * stopActivityTransitionTimer runs first.
 */
package com.lanvaria.satvaras984877;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import common.SessionManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import model.AddressModel;
import model.HolidayModel;
import model.Institute;
import model.ItemModel;

public class SatvrasApp extends Application {
    public static String serverTodayDate = "";
    public static String paymentType = "";
    public static List<String> cookieList, cookiesHeader;
    public static String cookieListInString = "";


    public static String selectedDate = "";
    public static String selectedDateForTrialPlan = "";
    public static String selectedDateForCustomTrialPlan = "";

    public static String selectedDateForMango = "";


    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static Resources res;

    public SessionManager sessionManager;
    public static List<HolidayModel> holidayList;
    public static List<Institute> instituteList;
    public static List<AddressModel> addressList;

    public static Map<String, ItemModel> basketFoodList;
    public static long totalPrice;
    public static Map<String, String> productListQuantity;
    public static ArrayList<ItemModel> itemDataList, itemMangoDataList;
    public static ArrayList<ItemModel> receipeitemDataList;
    public static ArrayList<ItemModel> editItemDataList;




    public static DisplayImageOptions commonOptions;

    public static boolean firstRechargePopup = false;
    public static boolean firstPopupCOD = false;


    public static void initImageLoader(Context context) {
        // Configures the ImageLoader singleton, which must happen before it displays anything. The
        // disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes with MD5-named files, tasks
        // run first in first out, and memory keeps only one size of each image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());


        Log.e("APPPP:", "IN");

        sessionManager = new SessionManager(getApplicationContext());
        res = getResources();

        // The collections are created here rather than at declaration, so they start empty each
        // time the application object is created.
        cookieList = new ArrayList<>();
        basketFoodList = new HashMap<>();
        productListQuantity = new HashMap<>();
        itemDataList = new ArrayList<>();
        itemMangoDataList = new ArrayList<>();
        holidayList = new ArrayList<>();
        instituteList = new ArrayList<>();
        addressList = new ArrayList<>();

        receipeitemDataList = new ArrayList<>();
        editItemDataList = new ArrayList<>();



        // The loader is initialized before commonOptions is built. The options cache in memory and
        // on disk, honour EXIF orientation, and decode to ARGB_8888 at 4 bytes per pixel.
        initImageLoader(getApplicationContext());
        commonOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();


    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);
    }

    public boolean wasInBackground;
    /**
     * Delay in milliseconds before the scheduled task sets wasInBackground.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    // Flags the app as backgrounded unless the timer is stopped before it fires.
    public void startActivityTransitionTimer() {
        // A new Timer and task are made on each call, because a cancelled Timer rejects any later
        // schedule with IllegalStateException.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread, not on the main thread.
                wasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        // The null checks cover a stop that comes before any start.
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }
        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        // Reset even if the task already fired, so after a stop the flag reads false until another
        // start's delay has passed.
        this.wasInBackground = false;
    }

}
