/*
 * Runs the home screen: tiles that open other screens, a sliding promotional panel, and a chain of
 * web-service calls that refresh shared data each time the activity resumes. onResume logs in, and
 * onRetrofitResponse sends the next request according to the tag of each reply. Login leads to the
 * holiday list and the banner. Holidays lead to balance, profile and user settings, balance leads
 * to products, and products lead to one detail call per item and then the server date. Replies are
 * written into static fields on SatvrasApp and into SessionManager. Other paths cache a banner
 * image on external storage, open a share chooser, and toggle the bottom panel while counting how
 * often it is shown.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.CustomLoaderDialog;
import Webservice.RetroFitResponse;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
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
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Toast;
import common.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import listeners.InterfaceCallBackAction;

import model.AddressModel;
import model.HolidayModel;
import model.Institute;
import model.ItemModel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Serves as the click listener for every home tile, as the receiver for every web-service reply
 * (routed by tag in onRetrofitResponse), and as the callback for the storage-permission request.
 */
public class ActivityHome extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Reference to this activity, passed as the Context and caller to every request and Intent; it
     * is reassigned in onCreate and again in onResume.
     */
    private ActivityHome mActivity;
    /**
     * Log tag, taken from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private LinearLayout llRecipes, llRewards, llOrderPlanner;
    LinearLayout llStore;
    private RelativeLayout llMyFamilyHealth, llMyProfile, llMyWallet, llTrial, llNotifications;
    ImageView ivimg1, ivimg2, ivimg3, ivimg4;
    private View rlBottomView;
    ImageView ivClose, ivBackground;
    TextView tvBookNow,txvwDescription;


    /**
     * Today's date from the device clock, filled in by findViews; month is 1-based here.
     */
    private int day, month, year;
    /**
     * The "modified" stamp from the last user-settings reply;
     * getRequestStringForDeviceTokenForUpdate sends it back, so that reply must arrive before the
     * update body is built.
     */
    private String modifiedDate = "";
    /**
     * External-storage folder for cached share images, built in onCreate; DownaloadImages lists
     * image files from it.
     */
    private String myDir;

    /**
     * Preference file keyed by banner name; the offerSlider handler writes 0 under a banner's name
     * once the panel has been shown more often than that banner's show_no.
     */
    SharedPreferences sliderPrefs;
    SharedPreferences.Editor sliderEditor;
    /**
     * The first banner record from the most recent offerSlider reply, kept after the reply has
     * been handled.
     */
    JSONObject itemObject;

    private TextView tvDate,tvVerifyLabel;
    private ImageView tempIv;
    /**
     * The single loader dialog; null means none is open, and the show and hide helpers use that to
     * avoid stacking dialogs.
     */
    public CustomLoaderDialog cm = null;
    private PendingIntent pendingIntent;
    /**
     * Share-in-progress flag, cleared whenever a share attempt reaches the chooser, fails to
     * download, or fails to write.
     */
    private boolean isShareClicked = false;

    /**
     * Sets up the layout, full-screen mode, crash reporting, view wiring and panel buttons. No
     * network call starts here; the request chain starts from onResume, which Android always calls
     * after onCreate.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Hides the status bar; the flag is set after setContentView but still applies to the
        // window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Crash reporting is initialised before logUser runs at the end of this method, because
        // logUser attaches the version and user details to that session.
        Fabric.with(this, new Crashlytics());
        mActivity = ActivityHome.this;

        // Same folder string that shareData, imgDownload, DownloadImage and DownaloadImages build
        // for themselves, so each of them reads and writes one shared cache.
        myDir = Environment.getExternalStorageDirectory() + "/" + getApplicationContext().getPackageName() + "/Images/";

        findViews();
        // Preferences are opened before any network reply arrives, because the offerSlider handler
        // writes through sliderEditor.
        sliderPrefs = getApplicationContext().getSharedPreferences("SliderDetail", 0); // 0 - for private mode
        sliderEditor = sliderPrefs.edit();

        // The bottom promotional panel; its visibility is the only state slideUpDown checks, so it
        // must be looked up before either panel button can fire.
        rlBottomView = findViewById(R.id.rlBottomView);

        ivClose = (ImageView) findViewById(R.id.ivClose);
        // The close button calls the toggle, not a plain hide; pressed while the panel is hidden,
        // it shows the panel and raises the show counter.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideUpDown();
            }
        });

        tvBookNow = (TextView) findViewById(R.id.tvBookNow);
        txvwDescription = (TextView) findViewById(R.id.txvwDescription);

        ivBackground = (ImageView) findViewById(R.id.ivBackground);
        // "Book now" on the panel always opens the booking list, whatever banner is on display.
        tvBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, BookProductList.class);
                startActivity(intent);
            }
        });
        // Sends the stored user details to crash reporting once per creation, not on every resume.
        logUser();

    }

    /**
     * Starts the application's transition timer whenever this screen pauses; onResume stops it
     * again, so only a pause that isn't followed by a resume lets it keep running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((SatvrasApp) this.getApplication()).startActivityTransitionTimer();
        Log.e("gfg","gfg---No");
    }

    /**
     * Restarts the whole data chain on each return to the screen by logging in again, and retries
     * a pending wallet credit.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onResume() {
        super.onResume();
        SatvrasApp myApp = (SatvrasApp) this.getApplication();
        // The background flag is only logged; the data refresh below runs whether or not the app
        // came back from the background.
        if (myApp.wasInBackground){
            Log.e("gfg","gfg---yes");

        }
        // Stopped before the login call, pairing with the start in onPause.
        myApp.stopActivityTransitionTimer();
        Log.e(TAG, "Address 1 ===> " + SessionManager.getAddressOne());
        Log.e(TAG, "Address 2 ===> " + SessionManager.getAddressTwo());
        Log.e(TAG, "Pincode ===> " + SessionManager.getPincode());
        Log.e(TAG, "City ===> " + SessionManager.getCity());
        Log.e(TAG, "Area ===> " + SessionManager.getArea());
        mActivity = ActivityHome.this;
        // Login is re-sent on every resume; all later calls in the chain depend on its "Logged In"
        // reply.
        callLoginWB();

        // The flag stays set until the onlinePayment reply carries the exact success message, so
        // each resume posts the same pbal, wbal and id1 again until then.
        if (SessionManager.isOnlinePaymentCalled()) {
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("pbal", SessionManager.getPbal());
            hmap.put("wbal", SessionManager.getWbal());
            hmap.put("id1", SessionManager.getTxnId());

            // This request runs in parallel with the login chain, not inside it, and its reply is
            // handled under the "onlinePayment" tag.
            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.walletOnline", mActivity, hmap, "onlinePayment", mActivity, false, false, true, "POST");
        }
    }

    /**
     * Binds each tile to this activity's onClick, records today's date and shows it, and loads the
     * four tile images from fixed addresses. The serverDate reply later replaces those images with
     * addresses sent by the server.
     */
    private void findViews() {

        tvVerifyLabel = (TextView) findViewById(R.id.tvVerifyLabel);
        tvDate = (TextView) findViewById(R.id.tvDate);
        llRecipes = (LinearLayout) findViewById(R.id.llRecipes);
        llMyWallet = (RelativeLayout) findViewById(R.id.llMyWallet);
        llRewards = (LinearLayout) findViewById(R.id.llRewards);
        llMyFamilyHealth = (RelativeLayout) findViewById(R.id.llMyFamilyHealth);
        llMyProfile = (RelativeLayout) findViewById(R.id.llMyProfile);
        llOrderPlanner = (LinearLayout) findViewById(R.id.llOrderPlanner);
        llTrial = (RelativeLayout) findViewById(R.id.llTrial);
        llNotifications = (RelativeLayout) findViewById(R.id.llNotifications);
        llStore = (LinearLayout) findViewById(R.id.llStore);

        llRecipes.setOnClickListener(this);
        llMyWallet.setOnClickListener(this);
        llRewards.setOnClickListener(this);
        llMyFamilyHealth.setOnClickListener(this);
        llMyProfile.setOnClickListener(this);
        llOrderPlanner.setOnClickListener(this);
        llTrial.setOnClickListener(this);
        llStore.setOnClickListener(this);
        llNotifications.setOnClickListener(this);

        // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
        Calendar cal = Calendar.getInstance();
        day = cal.get(Calendar.DATE);
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);

        // The label text comes from Utils, not from the day, month and year fields set just above.
        tvDate.setText(Utils.getCurrentDateInddMMMMyyyy());

        ivimg1 = (ImageView) findViewById(R.id.ivimg1);
        ivimg2 = (ImageView) findViewById(R.id.ivimg2);
        ivimg3 = (ImageView) findViewById(R.id.ivimg3);
        ivimg4 = (ImageView) findViewById(R.id.ivimg4);

        // Each of the four fixed tile images uses an empty listener, so failures show nothing
        // beyond what SatvrasApp.commonOptions configures.
        ImageLoader.getInstance().displayImage("http://shop.example/app/Order-Planner.png", ivimg1, SatvrasApp.commonOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        ImageLoader.getInstance().displayImage("http://shop.example/app/Receipe.png", ivimg2, SatvrasApp.commonOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        ImageLoader.getInstance().displayImage("http://shop.example/app/Gift.png", ivimg3, SatvrasApp.commonOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        ImageLoader.getInstance().displayImage("http://shop.example/app/Store.png", ivimg4, SatvrasApp.commonOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Requests the banner records with only the listed fields; the offerSlider handler uses url,
     * button_title, description, show_no and name from the first record.
     */
    private void callSliderWS() {
        String url ="/api/resource/Banner?fields=[\"action\",\"item\",\"url\",\"description\",\"show_no\",\"banner_title\",\"button_title\",\"message\",\"idx\",\"name\",\"version\"]";
        callWB(Constants.BASE_URL, url, mActivity, new HashMap<String, String>(), "offerSlider", this, false, false, true, "GET");

    }

    /**
     * Last call in the chain, sent after the product list reply; its reply sets
     * SatvrasApp.serverTodayDate and replaces the tile images.
     */
    private void callGetServerDateWS() {
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.getERPDateTime", mActivity, new HashMap<String, String>(), "serverDate", this, false, false, true, "GET");
    }

    /**
     * Despite the name, this sends a GET for the User Settings record named after the user's
     * mobile number. A reply with data leads to an update post, and a null reply leads to a fresh
     * registration post.
     */
    private void callDeleteUserSettingsWB() {
        String relative = "/api/resource/User Settings/" + SessionManager.getMobileNumber();
        callWBForLogin(Constants.BASE_URL, relative, mActivity, new HashMap<String, String>(), "userSettings", this, false, false, true, "GET");
    }

    /**
     * Logs in with the stored mobile number as user and the stored OTP value as password.
     */
    private void callLoginWB() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("usr", SessionManager.getMobileNumber());
        hmap.put("pwd", SessionManager.getVerifyOtp());

        // Goes through callWBForLogin, like the user-settings fetch, with the first boolean flag
        // set to true, unlike the other calls.
        callWBForLogin(Constants.BASE_URL, "/api/method/login", mActivity, hmap, "login", this, true, false, true, "POST");
    }

    /**
     * Maps each tile id to the screen it opens. Two tiles add an extra: "extra"="myWallet" for the
     * wallet and "from"="gift" for rewards. Ids not listed fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMyFamilyHealth:
                Intent intentKnowHow = new Intent(mActivity, ActivityKnowHow.class);
                startActivity(intentKnowHow);
                break;

            case R.id.llMyProfile:
                Intent intentMyProfile = new Intent(mActivity, ActivityMyProfile.class);
                startActivity(intentMyProfile);
                break;

            case R.id.llMyWallet:
                Intent intentMyWallet = new Intent(mActivity, ActivityMyWallet.class);
                intentMyWallet.putExtra("extra", "myWallet");
                startActivity(intentMyWallet);
                break;

            case R.id.llNotifications:
                Intent notiIntent = new Intent(mActivity, ActivityNotificationsList.class);
                startActivity(notiIntent);
                break;

            case R.id.llOrderPlanner:
                Intent intentProductCalender = new Intent(mActivity, ActivityProductCalander.class);
                startActivity(intentProductCalender);
                break;

            case R.id.llRecipes:
                Intent recipeIntent = new Intent(mActivity, ActivityRecipes.class);
                startActivity(recipeIntent);
                break;

            case R.id.llRewards:
                Intent intentSelectGift = new Intent(mActivity, ActivitySelectGiftDate.class);
                intentSelectGift.putExtra("from", "gift");
                startActivity(intentSelectGift);
                break;

            case R.id.llStore:
                Intent store = new Intent(mActivity, StoreActivity.class);
                startActivity(store);
                break;

            case R.id.llTrial:
                Intent intentContactAndQuery = new Intent(mActivity, ActivityContactAndQuery.class);
                startActivity(intentContactAndQuery);
                break;
        }
    }


    /**
     * Tags crash reports with the app version, the mobile number and the full name.
     */
    private void logUser() {
        String version = null;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup throws, version stays null and the identifier is set from null.
        Crashlytics.setUserIdentifier(version);
        Crashlytics.setUserEmail(SessionManager.getMobileNumber());
        Crashlytics.setUserName(SessionManager.getFirstName() + " " + SessionManager.getLastName());
    }

    /**
     * Shares the cached banner when it is already on disk; otherwise it downloads and caches it
     * first through DownloadImage, which then calls shareImage. Both paths pass the share_message
     * string resource on as the text.
     */
    private void shareData() {
        String shareMessage = getString(R.string.share_message);
        File mydir = new File(Environment.getExternalStorageDirectory() + "/" + getApplicationContext().getPackageName() + "/Images/");
        if (mydir.exists()) {
            File file;
            // The cache file name is the last "/" segment of the banner address, so the file
            // checked here is the same one DownloadImage and DownaloadImages write.
            String[] fileName = "http://www.shop.example/img/banner.jpg".split("/");
            file = new File(mydir + File.separator + fileName[fileName.length - 1]);
            try {
                // The file is checked only for existence, so a cached banner is reused as it is,
                // even if the server copy has changed.
                if (file.exists()) {
                    shareImage(file, shareMessage);
                } else {
                    new DownloadImage().execute(shareMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new DownloadImage().execute(shareMessage);
        }

    }

    /**
     * Handles every reply: the body is parsed as JSON and routed by responseTag, and several
     * branches fire the next request in the chain. Any exception, such as a missing key throwing
     * JSONException, is caught at the bottom, so the rest of that branch and any request it would
     * have sent are skipped.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {
                // String.valueOf turns the response object into text before parsing, so any object
                // whose text is a JSON object is accepted.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                Log.e("jjjj---", jsonObject.toString());
                // Login passes only when message equals "Logged In", ignoring case; any other
                // message shows the retry toast and stops the chain.
                if (responseTag.equals("login")) {
                    Log.e(TAG, "response= Login => " + mRes.toString());
                    // On success two independent requests go out, the holiday list and the banner,
                    // and their replies may arrive in either order.
                    if (jsonObject.getString("message").equalsIgnoreCase("Logged In")) {
                       callWB(Constants.BASE_URL, "/api/resource/Holiday List/SatvaRas Ahmedabad", mActivity, new HashMap<String, String>(), "holidayList", ActivityHome.this, false, false, true, "GET");

                        callSliderWS();
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                } else if (responseTag.equals("holidayList")) {
                    Log.e(TAG, "W_HOLIDAY_LIST response =====> " + jsonObject.toString());
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        JSONArray holidayArray = dataObject.getJSONArray("holidays");
                        // Cleared before filling so a repeated login on resume does not duplicate
                        // holidays.
                        SatvrasApp.holidayList.clear();
                        for (int i = 0; i < holidayArray.length(); i++) {
                            JSONObject holidayObj = holidayArray.getJSONObject(i);
                            HolidayModel holidayModel = new HolidayModel();

                            holidayModel.setDescription(holidayObj.getString("description"));
                            holidayModel.setHoliday_date(holidayObj.getString("holiday_date"));

                            SatvrasApp.holidayList.add(holidayModel);
                        }

                        // These three calls are sent back to back and their replies can come in
                        // any order; only the balance reply continues the chain toward products.
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", ActivityHome.this, false, false, true, "GET");
                        callGetProfileWS();

                        callDeleteUserSettingsWB();
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                } else if (responseTag.equals("getBalance")) {
                    Log.e(TAG, "W_Balance response =====> " + jsonObject.toString());
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // optDouble gives NaN for a missing key and the cast turns NaN into 0, so
                        // a missing balance is stored as 0. A present value is truncated, so
                        // 149.75 becomes 149.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        SessionManager.setAvailableBalance(availableBalance);
                        Log.e("Balance--", "" + SessionManager.getAvailableBalance());

                        // Filters Item records to the Products item group; only their names come
                        // back, so details are fetched one by one.
                        String productListRelativeURL = "/api/resource/Item?filters=[[\"item_group\",\"=\",\"Products\"]]";
                        callWB(Constants.BASE_URL, productListRelativeURL, mActivity, new HashMap<String, String>(), "getProducts", this, false, false, true, "GET");
                    }
                } else if (responseTag.equals("getProducts")) {

                    // Clears both shared item lists and sends one detail request per product name.
                    // The server date request is sent after the loop even when "data" is missing
                    // or empty.
                    Log.e("prct -- ", "W_PRODUCT_LIST response =====> " + jsonObject.toString());
                    if (jsonObject.has("data")) {
                        JSONArray itemNamesArray = jsonObject.getJSONArray("data");
                        if (itemNamesArray.length() > 0) {
                            // Both lists are emptied only when at least one product is returned,
                            // so an empty reply leaves the previous items in place.
                            if (SatvrasApp.itemDataList != null) {
                                SatvrasApp.itemDataList.clear();
                            }
                            if (SatvrasApp.itemMangoDataList != null) {
                                SatvrasApp.itemMangoDataList.clear();
                            }

                            List<String> itemNames = new ArrayList<>();
                            for (int i = 0; i < itemNamesArray.length(); i++) {
                                JSONObject itemObject = itemNamesArray.getJSONObject(i);
                                String itemName = itemObject.getString("name");
                                itemNames.add(itemObject.getString("name"));
                                String getDetailRelativeURL = "/api/resource/Item/" + itemName;
                                // Each detail request shares the tag "getProductDetail", so
                                // replies are appended in arrival order, not in the order of the
                                // list.
                                callWB(Constants.BASE_URL, getDetailRelativeURL, mActivity, new HashMap<String, String>(), "getProductDetail", this, false, false, true, "GET");
                            }
                        }
                    }
                    callGetServerDateWS();

                } else if (responseTag.equals("getProductDetail")) {
                    // Builds one ItemModel from a product detail record and appends it to
                    // SatvrasApp.itemDataList. Any missing key, or a non-numeric idx, net_weight,
                    // standard_rate or subscriber_rate, throws before the append, so that product
                    // is left out.
                    Log.e("re-k--", jsonObject.toString());
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        // images is required; a record without it throws here and no model is
                        // added.
                        JSONArray imagesArray = dataObject.getJSONArray("images");

                        ItemModel itemModel = new ItemModel();
                        itemModel.setDefaultMaterialRequestType(dataObject.getString("default_material_request_type"));
                        itemModel.setDefaultWarehouse("");
                        itemModel.setDescription(dataObject.getString("description"));
                        itemModel.setDoctype(dataObject.getString("doctype"));
                        itemModel.setEndOfLife(dataObject.getString("end_of_life"));
                        itemModel.setIdx(dataObject.getInt("idx"));
                        itemModel.setIncomeAccount(dataObject.getString("income_account"));
                        itemModel.setNetWeight(dataObject.getInt("net_weight"));
                        itemModel.setStandardRate(dataObject.getInt("standard_rate"));
                        itemModel.setWeightUom(dataObject.getString("weight_uom"));
                        itemModel.setName(dataObject.getString("name"));
                        itemModel.setWebLongDescription(dataObject.getString("web_long_description"));
                        itemModel.setSubscriber_rate(dataObject.getInt("subscriber_rate"));


                        // Every entry whose image_type is "Image" (trimmed, case ignored) is
                        // passed to setImages, in array order.
                        for (int i = 0; i < imagesArray.length(); i++) {
                            JSONObject imageObject = imagesArray.getJSONObject(i);

                            if (imageObject.getString("image_type").trim().equalsIgnoreCase("Image")) {
                                String imageUrl = imageObject.getString("image");
                                itemModel.setImages(imageUrl);
                                // Derives an icon-style path only for the log line below. For
                                // ".../a.png" the extension is ".png" and the log shows
                                // ".../aico.png". A URL with no dot makes substring throw, and the
                                // outer catch drops this product.
                                int dotposition = imageUrl.lastIndexOf(".");
                                String format = imageUrl.substring(dotposition, imageUrl.length());
                                String splitUrlName = imageUrl.split(format)[0];
                                Log.e("path-prod-22---", splitUrlName + "ico" + format);
                            }
                        }


                        // The size is logged before and after the append, so each reply should
                        // raise it by exactly one.
                        Log.e(TAG, "Product Details Response =sfccixze====> " + SatvrasApp.itemDataList.size());
                        SatvrasApp.itemDataList.add(itemModel);
                        Log.e(TAG, "Product Details Response =sixze====> " + SatvrasApp.itemDataList.size());
                    }

                } else if (responseTag.equals("getMangoProductDetail")) {
                    // Same parsing as the product detail branch, without income_account and
                    // subscriber_rate, and the result goes to the separate itemMangoDataList.
                    Log.e("prct -- mango-", "Product Mango Details Response =====> " + jsonObject.toString());
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        JSONArray imagesArray = dataObject.getJSONArray("images");

                        // warehouse is always set to an empty string, as in the product detail
                        // branch, rather than read from the record.
                        ItemModel itemModel = new ItemModel();
                        itemModel.setDefaultMaterialRequestType(dataObject.getString("default_material_request_type"));
                        itemModel.setDefaultWarehouse("");
                        itemModel.setDescription(dataObject.getString("description"));
                        itemModel.setDoctype(dataObject.getString("doctype"));
                        itemModel.setEndOfLife(dataObject.getString("end_of_life"));
                        itemModel.setIdx(dataObject.getInt("idx"));
                        itemModel.setNetWeight(dataObject.getInt("net_weight"));
                        itemModel.setStandardRate(dataObject.getInt("standard_rate"));
                        itemModel.setWeightUom(dataObject.getString("weight_uom"));
                        itemModel.setName(dataObject.getString("name"));
                        itemModel.setWebLongDescription(dataObject.getString("web_long_description"));
                        for (int i = 0; i < imagesArray.length(); i++) {
                            JSONObject imageObject = imagesArray.getJSONObject(i);

                            if (imageObject.getString("image_type").trim().equalsIgnoreCase("Image")) {
                                String imageUrl = imageObject.getString("image");
                                itemModel.setImages(imageUrl);
                            }
                        }
                        // Appended without clearing; clearing happens only in the product list
                        // branch.
                        SatvrasApp.itemMangoDataList.add(itemModel);
                    }
                } else if (responseTag.equals("instList")) {
                    // A new list replaces the old one before parsing, so a reply without "message"
                    // leaves the institute list empty rather than unchanged.
                    SatvrasApp.instituteList = new ArrayList<>();
                    if (jsonObject.has("message")) {
                        JSONArray itemNamesArray = jsonObject.getJSONArray("message");
                        if (itemNamesArray.length() > 0) {
                            for (int i = 0; i < itemNamesArray.length(); i++) {
                                JSONObject itemObject = itemNamesArray.getJSONObject(i);
                                SatvrasApp.instituteList.add(new Institute(itemObject.getString("name"), itemObject.getString("customer_name")));
                            }
                        }
                    }
                } else if (responseTag.equalsIgnoreCase("userSettings")) {
                    // When the settings record exists, this saves its modified stamp and box
                    // status, then posts an update built from them; without "data" nothing is
                    // posted.
                    Log.e(TAG, "W_USER_SETTINGS response ===> " + mRes.toString());

                    if (jsonObject.has("data")) {

                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Must be stored before the update body is built on the next lines,
                        // because that body reads modifiedDate.
                        modifiedDate = dataObject.getString("modified");
                        if (dataObject.has("health_box_installed")) {
                            SessionManager.setHealthboxStatus(dataObject.getString("health_box_installed"));
                        }

                        // The update body carries the record's name and modified stamps and no
                        // notification flags, unlike the fresh registration body.
                        String doc = getRequestStringForDeviceTokenForUpdate();
                        Logg.e(TAG, " register device token request =====> " + doc);

                        HashMap<String, String> hmap = new HashMap<>();
                        hmap.put("cmd", "frappe.desk.form.save.savedocs");
                        hmap.put("action", "Save");
                        hmap.put("doc", doc);
                        // Posts to the base URL with an empty path and the save command in the
                        // form fields; the reply is only logged under "registerDeviceToken".
                        callWB(Constants.BASE_URL, "", mActivity, hmap, "registerDeviceToken", ActivityHome.this, false, false, true, "POST");
                    }
                } else if (responseTag.equalsIgnoreCase("registerDeviceToken")) {
                    Log.e(TAG, "W_REGISTER_DEVICE_TOKEN response ===> " + mRes.toString());
                } else if (responseTag.equalsIgnoreCase("offerSlider")) // get offer
                {
                    // Shows the first banner: its image as the panel background, its button title,
                    // and its HTML description. Only index 0 is used, however many banners come
                    // back.
                    Log.e("kkkkkk----", mRes.toString());
                    if (jsonObject.has("data")) {
                        JSONArray sliderArray = jsonObject.getJSONArray("data");
                        if (sliderArray.length() > 0) {
                            // Kept in the field, so the latest banner stays reachable after this
                            // reply.
                            itemObject = sliderArray.getJSONObject(0);
                            ImageLoader.getInstance().displayImage(itemObject.getString("url"), ivBackground, SatvrasApp.commonOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                            tvBookNow.setText(itemObject.getString("button_title"));
                            // From Android N on, fromHtml takes a mode flag; the compact mode is
                            // used there, and the single-argument form below covers older
                            // releases.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                txvwDescription.setText(Html.fromHtml(itemObject.getString("description"),Html.FROM_HTML_MODE_COMPACT));
                            }
                            else
                            {
                                txvwDescription.setText(Html.fromHtml(itemObject.getString("description")));
                            }

                            Log.e("kkkkkk",""+SessionManager.getShowNo());
                            // getInt throws if show_no is missing or not numeric, and the catch
                            // then skips the preference update below.
                            int showNumber=itemObject.getInt("show_no");

                            // When the panel has been shown more times than the banner allows, the
                            // banner's name is written with value 0. For example, with show_no 3
                            // and a counter of 4, 4 > 3 so 0 is stored; with a counter of 3
                            // nothing is written.
                            if( SessionManager.getShowNo()>showNumber)
                            {
                                sliderEditor.putInt(itemObject.getString("name"), 0);
                                sliderEditor.apply();
                            }


                        }
                    }
                } else if (responseTag.equalsIgnoreCase("serverDate")) {
                    // Stores the server's date text for other code and swaps in the four tile
                    // images. Both happen only when message.ERPDateTime is present, and a missing
                    // Image key throws and leaves the rest of the tiles unchanged.
                    Log.e(TAG, "W_SERVER_DATE response ===> " + mRes.toString());
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        if (messageObject.has("ERPDateTime")) {
                            // Saved before the images are loaded, so a missing Image1..Image4 key
                            // does not lose the date.
                            SatvrasApp.serverTodayDate = messageObject.getString("ERPDateTime");
                            Log.e(TAG, "SatvrasApp.serverTodayDate ====> " + SatvrasApp.serverTodayDate);

                            // Image1 through Image4 go to tiles one to four in the same order as
                            // the fixed images set in findViews.
                            ImageLoader.getInstance().displayImage(messageObject.getString("Image1"), ivimg1, SatvrasApp.commonOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                            ImageLoader.getInstance().displayImage(messageObject.getString("Image2"), ivimg2, SatvrasApp.commonOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                            ImageLoader.getInstance().displayImage(messageObject.getString("Image3"), ivimg3, SatvrasApp.commonOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });


                            ImageLoader.getInstance().displayImage(messageObject.getString("Image4"), ivimg4, SatvrasApp.commonOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });


                        }
                    }
                } else if (responseTag.equals("getProfile")) {
                    // Rebuilds the shared address list from the profile reply and copies the
                    // primary address and personal fields into SessionManager.
                    Log.e(TAG, "W_GET_PROFILE response ===> " + mRes.toString());
                    if (jsonObject.has("message")) {
                        JSONArray messageArray = jsonObject.getJSONArray("message");
                        // Cleared first, so the list always mirrors the latest reply; a reply
                        // without "message" leaves it as it was.
                        SatvrasApp.addressList.clear();

                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject messageObject = messageArray.getJSONObject(i);
                            String customerAddress = messageObject.optString("name");
                            String pincode = messageObject.optString("pincode");
                            String addressOne = messageObject.optString("address_line1");
                            String addressTwo = messageObject.optString("address_line2");
                            String area = messageObject.optString("area");
                            String city = messageObject.optString("city");
                            String country = messageObject.optString("country");
                            String state = messageObject.optString("state");
                            int isPrimaryAddress = messageObject.optInt("is_primary_address");
                            String gender = messageObject.optString("gender");
                            String maritalStatus = messageObject.optString("marital_status");
                            // Only entries with is_primary_address equal to 1 reach
                            // SessionManager, and each field is written only when
                            // Utils.checkString accepts it, so an empty value leaves the stored
                            // one in place. With several primary entries, the last one wins field
                            // by field.
                            if (isPrimaryAddress == 1) {
                                if (Utils.checkString(customerAddress)) {
                                    SessionManager.setCustomerAddress(customerAddress);
                                }
                                if (Utils.checkString(addressOne)) {
                                    SessionManager.setAddressOne(addressOne);
                                }
                                if (Utils.checkString(addressTwo)) {
                                    SessionManager.setAddressTwo(addressTwo);
                                }
                                if (Utils.checkString(area)) {
                                    SessionManager.setArea(area);
                                }
                                if (Utils.checkString(pincode)) {
                                    SessionManager.setPincode(pincode);
                                }
                                if (Utils.checkString(city)) {
                                    SessionManager.setCity(city);
                                }
                                if (Utils.checkString(gender)) {
                                    SessionManager.setGender(gender);
                                }
                                if (Utils.checkString(maritalStatus)) {
                                    SessionManager.setMaritalStatus(maritalStatus);
                                }
                            }

                            // Every address, primary or not, is added to the shared list with all
                            // its fields, even empty ones.
                            AddressModel addressModel = new AddressModel();
                            addressModel.setName(customerAddress);
                            addressModel.setAddressLine1(addressOne);
                            addressModel.setAddressLine2(addressTwo);
                            addressModel.setArea(area);
                            addressModel.setCity(city);
                            addressModel.setCountry(country);
                            addressModel.setPincode(pincode);
                            addressModel.setState(state);
                            addressModel.setIsPrimaryAddress(isPrimaryAddress);
                            Log.e("jmnnn---",messageObject.optString("link_code")+"-----");
                            addressModel.setLink_code(messageObject.optString("link_code"));
                            SatvrasApp.addressList.add(addressModel);
                        }
                    }
                } else if (responseTag.equalsIgnoreCase("onlinePayment")) {
                    // Only this exact message, ignoring case, clears the pending flag.
                    Log.e(TAG, "W_ONLINE_SETTINGS response ===> ");
                    // any other reply leaves the credit pending: onResume posts it again
                    if (jsonObject.getString("message").equalsIgnoreCase("Your Recharge Successfully.Message Sent.")) {
                        SessionManager.setIsOnlinePaymentCalled(false);

                    }
                }
            } else {

                // A null body is handled only for the user-settings fetch: a full new settings
                // record with notification flags is posted in place of an update. Null bodies for
                // other tags are ignored.
                if (responseTag.equalsIgnoreCase("userSettings")) {
                    Log.e(TAG, "W_USER_SETTINGS response ===> null ");

                    String doc = getRequestStringForDeviceToken();
                    Log.e(TAG, "register device token request =====> " + doc);

                    HashMap<String, String> hmap = new HashMap<>();
                    hmap.put("cmd", "frappe.desk.form.save.savedocs");
                    hmap.put("action", "Save");
                    hmap.put("doc", doc);
                    callWB(Constants.BASE_URL, "", mActivity, hmap, "registerDeviceToken", ActivityHome.this, false, false, true, "POST");


                }
            }
        } catch (Exception e1) {
            // Swallows every parsing and flow exception, so a malformed reply silently ends that
            // step of the chain.
            e1.printStackTrace();
        }
    }

    /**
     * Errors for every tag end here, so a failed request stops its part of the chain with no retry
     * and no message to the user.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }

    /**
     * Builds the JSON body for a new User Settings record: token, name, platform, OS and app
     * versions, device model, mobile number, box status, and three notification flags set to "1".
     * Returns an empty string if building fails.
     */
    private String getRequestStringForDeviceToken() {
        String requestInString = "";
        try {
            JSONObject requestObject = new JSONObject();

            String deviceName = android.os.Build.MODEL;
            String manufacturer = android.os.Build.MANUFACTURER;
            Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String appVersionToSend = Utils.getAppVersionName(this);

            // doctype tells the save command which record type to create; name and modified are
            // left out here, unlike in the update body.
            requestObject.put("doctype", "User Settings");
            requestObject.put("token", SessionManager.getDeviceToken());
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("platform", "Android");
            requestObject.put("os_version", String.valueOf(Build.VERSION.RELEASE));
            String version = null;
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("kkkk-ver", version);
            requestObject.put("app_version", version);
            requestObject.put("device_name", deviceName);
            requestObject.put("customer", SessionManager.getMobileNumber());
            // Notification flags are sent as the string "1", not as numbers or booleans.
            requestObject.put("notify_delivery", "1");
            requestObject.put("notify_no_order", "1");
            requestObject.put("notify_order_change", "1");
            requestObject.put("health_box_installed", SessionManager.getHealthboxStatus());

            requestInString = requestObject.toString();
        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }


    /**
     * Builds the update body for an existing User Settings record. It names the record by mobile
     * number and echoes modifiedDate as both modified and __last_sync_on, so it must run after the
     * userSettings reply has set that field.
     */
    private String getRequestStringForDeviceTokenForUpdate() {
        String requestInString = "";
        try {
            JSONObject requestObject = new JSONObject();

            String deviceName = android.os.Build.MODEL;
            // If no settings reply has set it yet, modifiedDate is still the empty string from its
            // declaration.
            requestObject.put("modified", modifiedDate);
            requestObject.put("__last_sync_on", modifiedDate);
            requestObject.put("name", SessionManager.getMobileNumber());
            requestObject.put("modified_by", SessionManager.getMobileNumber());
            requestObject.put("doctype", "User Settings");
            Log.e("token-1---", SessionManager.getDeviceToken());
            requestObject.put("token", SessionManager.getDeviceToken());
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("platform", "Android");
            requestObject.put("os_version", String.valueOf(Build.VERSION.RELEASE));
            requestObject.put("device_name", deviceName);
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("health_box_installed", SessionManager.getHealthboxStatus());
            String version = null;
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("kkkk-ver", version);
            requestObject.put("app_version", version);
            requestInString = requestObject.toString();
        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }


    /**
     * Fetches every saved address for the user; the reply is handled under "getProfile".
     */
    public void callGetProfileWS() {
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.getprofile3", mActivity, new HashMap<String, String>(), "getProfile", ActivityHome.this, false, false, true, "GET");
    }

    /**
     * Writes the bitmap shown in an ImageView to a new PNG in the public Downloads folder and
     * returns its file Uri. Returns null when the drawable isn't a BitmapDrawable, or when writing
     * fails.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        Uri bmpUri = null;
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // Only plain bitmap drawables can be written; vectors, colours and an empty view (a null
        // drawable) take the early null return.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image to default external storage directory
        try {
            // The millisecond timestamp gives each call its own file name, so earlier exports are
            // kept, not overwritten.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless and Android ignores the quality value for it, so 90 has no effect
            // here.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Loads an image through ImageLoader into a throwaway ImageView and, once loaded, saves it
     * under the image's last path segment in the cache folder. It then puts the message on the
     * clipboard and opens a share chooser with both.
     */
    public void imgDownload(final String imgUri, final String shareMessage) {
        ImageLoader.getInstance().displayImage(imgUri, new ImageView(mActivity), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // The loader is shown when the load starts and hidden on complete or cancel.
                showProgressDialog();
                Logg.e(TAG, "onLoadingStarted =====> " + s);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Logg.e(TAG, "onLoadingFailed =====> " + s);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                hideProgressDialog();
                Logg.e(TAG, "onLoadingComplete =====> " + s);
                // Re-encodes as JPEG at quality 40, so the cached file is a smaller copy, not the
                // original bytes.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
                File mydir = new File(Environment.getExternalStorageDirectory() + "/" + getApplicationContext().getPackageName() + "/Images/");

                if (!mydir.exists()) {
                    boolean result = mydir.mkdirs();
                } else {
                    Logg.d("error", "dir. already exists");
                }
                File file;
                // For ".../img/photo.jpg" the last segment is "photo.jpg", so different images
                // with the same last segment overwrite each other.
                String[] fileName = imgUri.split("/");
                file = new File(mydir + File.separator + fileName[fileName.length - 1]);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileOutputStream fo = null;
                try {
                    fo = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    fo.write(bytes.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // close output stream
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    Uri uri = Uri.fromFile(file);
                    Logg.i("newShareTwiter ", String.valueOf(uri));

                    // The share text also goes to the clipboard, so the user can paste it even if
                    // the chosen app ignores EXTRA_TEXT.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.app_name), shareMessage);
                    clipboard.setPrimaryClip(clip);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "send"));


                } catch (Exception ex) {
                    Logg.e(TAG, ex.getMessage());
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                hideProgressDialog();
            }
        });

    }

    /**
     * Offers an update. The positive button opens the app's store page by the market: scheme, and
     * falls back to the web page when no app handles that scheme. The negative button only
     * dismisses.
     */
    private void showAppUpdateDialog() {
        Utils.showBasicWithAction(mActivity, getString(R.string.lbl_update_available), getString(R.string.message_new_version_available), getString(R.string.lbl_update), getString(R.string.lbl_next_time), new InterfaceCallBackAction() {
            @Override
            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                if (which.equals(DialogAction.POSITIVE)) {
                    dialog.dismiss();
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // The package name of the running app builds the store link, so the link
                        // follows the package rather than a fixed id.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else if (which.equals(DialogAction.NEGATIVE)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns true at once when write access is already held or the OS is below API 23. Otherwise
     * it asks for the permission with request code 1 and returns false; the answer arrives later
     * in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Logg.v(TAG, "Permission is granted");
                return true;
            } else {
                Logg.v(TAG, "Permission is revoked");
                // The request is asynchronous; a caller seeing false must wait for the callback
                // rather than retry immediately.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Logg.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Starts the share flow once the first requested permission is granted. requestCode is not
     * checked, so any grant routed here triggers shareData.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was cancelled; the length check keeps index 0
        // from throwing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logg.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            shareData();
        }
    }

    /**
     * Creates and shows a loader only when none is held, so nested calls show a single dialog.
     */
    private void showProgressDialog() {
        if (cm == null) {
            cm = new CustomLoaderDialog(mActivity);
            cm.show(false);
        }
    }

    /**
     * Hides and releases the loader only if it is showing, so the next showProgressDialog creates
     * a fresh one.
     */
    private void hideProgressDialog() {
        if (cm != null && cm.isShowing()) {
            cm.hide();
            cm = null;
        }
    }


    /**
     * Hides any loader still up so it isn't left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }

    /**
     * Downloads the fixed banner on a worker thread, then on the UI thread saves it to the cache
     * file that shareData checks and shares it. Every failure path clears isShareClicked and hides
     * the loader.
     */
    class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String shareMessage;

        /**
         * Runs on the UI thread before the download, so the loader appears before any network
         * wait.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        /**
         * params[0] is the share message, saved in a field for onPostExecute. An IOException
         * leaves the bitmap null, and onPostExecute treats null as failure.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            shareMessage = params[0];
            Bitmap myBitmap = null;
            try {
                Logg.e(TAG, "shareMessage =====> " + params[0]);
                URL url = new URL("http://www.shop.example/img/banner.jpg");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream also returns null for a body it can't decode, which takes the same
                // failure path as a network error.
                myBitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return myBitmap;
        }

        /**
         * On the UI thread: a null bitmap ends the attempt, otherwise the bitmap is saved as JPEG
         * at quality 40 and then shared.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Treats both a failed download and an undecodable image as failure.
            if (bitmap != null) {
                Logg.e(TAG, "onLoadingComplete =====> ");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
                File mydir = new File(Environment.getExternalStorageDirectory() + "/" + getApplicationContext().getPackageName() + "/Images/");

                if (!mydir.exists()) {
                    boolean result = mydir.mkdirs();
                } else {
                    Logg.d("error", "dir. already exists");
                }

                File file;
                // Same file name as shareData checks, so after one successful download later
                // shares skip the network.
                String[] fileName = "http://www.shop.example/img/banner.jpg".split("/");
                file = new File(mydir + File.separator + fileName[fileName.length - 1]);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileOutputStream fo = null;
                try {
                    fo = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A file that can't be opened ends the attempt here, so the share flag and
                    // loader are reset before returning.
                    isShareClicked = false;
                    hideProgressDialog();
                    return;
                }
                try {
                    fo.write(bytes.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // close output stream
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
                // The loader is hidden before the chooser opens, so it doesn't sit over the
                // chooser.
                shareImage(file, shareMessage);
            } else {
                isShareClicked = false;
                hideProgressDialog();
            }
        }
    }

    /**
     * Shares one image file with a text message through a chooser, also copying the message to the
     * clipboard. isShareClicked is cleared on success and on any exception.
     */
    public void shareImage(File file, String shareMessage) {
        try {
            Uri uri = Uri.fromFile(file);
            Logg.i("newShareTwiter ", String.valueOf(uri));

            // The clipboard copy covers targets that drop EXTRA_TEXT when an image is attached.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), shareMessage);
            clipboard.setPrimaryClip(clip);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Cleared before the chooser starts, since startActivity returns at once and there is
            // no later callback.
            isShareClicked = false;
            startActivity(Intent.createChooser(shareIntent, "send"));
        } catch (Exception ex) {
            isShareClicked = false;
            Logg.e(TAG, ex.getMessage());
        }

    }

    /**
     * Reads the published version text from the app's store web page on a worker thread and
     * returns it; an IOException returns null.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {
        String newVersion;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Takes the own text of the first element matching a fixed CSS path on the page,
                // with a 30-second timeout; if the page layout changes, first() finds nothing.
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=com.lanvaria.satvaras984877&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // newVersion is still null when the request failed, so callers must handle a null
            // result.
            return newVersion;
        }
    }

    /**
     * Makes sure the fixed banner is cached in the Images folder, downloading it only if absent.
     * It then shares every .jpeg, .jpg and .png file in myDir in one chooser, with the store-link
     * string as text and clipboard content.
     */
    public class DownaloadImages extends AsyncTask<Object, Object, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Matching is case-sensitive, so ".JPG" or ".PNG" files are left out.
            FilenameFilter m_filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".jpeg")
                            || filename.endsWith(".jpg")
                            || filename.endsWith(".png");
                }
            };

            ArrayList<Uri> shareImages = new ArrayList<>();
            Logg.e(TAG, "myDir =====> " + myDir);
            File m_file = new File(myDir);
            // listFiles returns null for a missing folder, and the isDirectory check avoids
            // iterating over that.
            if (m_file.isDirectory()) {

                for (File f : m_file.listFiles(m_filter)) {
                    Uri uri = Uri.parse("file:///" + f.getAbsolutePath().toString());
                    shareImages.add(uri);
                }
            }

            // The store-link string, not the share message, becomes both the text extra and the
            // clipboard content.
            String sharingText = getString(R.string.app_playstore_link);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), sharingText);
            clipboard.setPrimaryClip(clip);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The Uri list goes in as a Serializable extra on a plain ACTION_SEND, not as a
            // parcelable list on ACTION_SEND_MULTIPLE.
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareImages);
            startActivity(Intent.createChooser(shareIntent, "send"));

        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Creates the cache folder if needed and downloads the banner only when its file is
         * missing. A non-200 status or an exception leaves the folder without it, and
         * onPostExecute still shares whatever images the folder holds.
         */
        @Override
        protected Void doInBackground(Object... params) {

            File mydir = new File(Environment.getExternalStorageDirectory() + "/" + getApplicationContext().getPackageName() + "/Images/");


            if (!mydir.exists()) {
                boolean result = mydir.mkdirs();
            } else {
                Logg.d("error", "dir. already exists");
            }
            try {
                File file;
                String[] fileName = "http://www.shop.example/img/banner.jpg".split("/");
                file = new File(mydir + File.separator + fileName[fileName.length - 1]);
                // Existence alone decides, so a cached file, complete or not, is never downloaded
                // again.
                if (!file.exists()) {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet("http://www.shop.example/img/banner.jpg");
                    HttpResponse resp = httpClient.execute(httpGet);

                    System.out.println("Stotus Code = " + resp.getStatusLine().getStatusCode());
                    // Only a 200 status writes a file; other statuses leave nothing on disk.
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = resp.getEntity();
                        InputStream is = entity.getContent();
                        Boolean result = file.createNewFile();
                        FileOutputStream foutS = new FileOutputStream(file);
                        // Copies in 10 KB chunks (1024 × 10 = 10,240 bytes), writing each read
                        // count as it comes until read returns -1; total counts the bytes copied.
                        byte[] buffer = new byte[1024 * 10];
                        long total = 0;
                        int count;
                        while ((count = is.read(buffer)) != -1) {
                            total += count;
                            foutS.write(buffer, 0, count);
                        }
                        foutS.close();
                        is.close();
                    }
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Toggles the bottom panel using its current visibility. Showing plays the slide-up animation
     * and adds 1 to the stored show counter; hiding plays the slide-down animation and sets the
     * panel to GONE.
     */
    public void slideUpDown() {
        if (!isPanelShown()) {
            // Show the panel
            Animation bottomUp = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_up_slider);
            rlBottomView.startAnimation(bottomUp);

            rlBottomView.setVisibility(View.VISIBLE);
            // Only showing raises the counter, so each open counts once; the offerSlider handler
            // compares this count with the banner's show_no.
            SessionManager.setShowNo(SessionManager.getShowNo()+1);

        } else {
            // Hide the Panel
            Animation bottomDown = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_down_slider);

            rlBottomView.startAnimation(bottomDown);
            rlBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * The panel counts as shown only when it is VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private boolean isPanelShown() {
        return rlBottomView.getVisibility() == View.VISIBLE;
    }
}
