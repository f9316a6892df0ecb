/*
 * Contact screen that offers a phone call, a WhatsApp chat, or a written query sent to the server.
 * The subject is chosen from an action sheet that writes its label into tvSubject. Submit checks
 * the subject and message, builds a JSON document describing a new Issue, and posts it with the
 * savedocs command. A reply containing "docs" shows a dialog whose OK button closes the screen.
 * The call button checks the CALL_PHONE permission at runtime on Android M and later; the dial
 * then happens either at once or from onRequestPermissionsResult after the permission is granted.
 */
package com.lanvaria.satvaras984877;

import common.Constants;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.Logg;
import common.SessionManager;
import common.Utils;

import customview.ActionSheet;
import customview.EditCustomGeneric;

import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import org.json.JSONObject;

/**
 * Implements the permission-result callback so the CALL_PHONE request started in
 * isCallPhonePermissionGranted can go on to dial.
 */
public class ActivityContactAndQuery extends BaseFragmentActivity implements View.OnClickListener, RetroFitResponse, ActivityCompat.OnRequestPermissionsResultCallback {

    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private LinearLayout llCallNow;
    private LinearLayout llwhatsappmsg;
    private TextView tvSubject;
    private ImageView ivDropDwon;
    private EditCustomGeneric edtMessage;
    private TextView tvSubmit;
    private ActivityContactAndQuery mActivity;
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_and_query);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //--initialize objects---
        mActivity = ActivityContactAndQuery.this;

        //---find all views by their id's---
        findViews();
    }

    /**
     * This method is used to find all views by their id's
     */
    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llCallNow = (LinearLayout) findViewById(R.id.llCallNow);
        llwhatsappmsg = (LinearLayout) findViewById(R.id.llwhatsappmsg);
        tvSubject = (TextView) findViewById(R.id.tvSubject);
        ivDropDwon = (ImageView) findViewById(R.id.ivDropDwon);
        edtMessage = (EditCustomGeneric) findViewById(R.id.edtMessage);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        //---set listeners---
        ivBack.setOnClickListener(this);
        llCallNow.setOnClickListener(this);
        llwhatsappmsg.setOnClickListener(this);
        tvSubject.setOnClickListener(this);
        ivDropDwon.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

    }

    /**
     * Only the contactQuery tag is handled. A reply without "docs" gives no feedback, and parse
     * errors are only logged.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes != null) {
            try {

                Logg.e(TAG, "response ===> " + mRes.toString());

                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equalsIgnoreCase("contactQuery")) {
                    if (jsonObject.has("docs")) {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name),
                                getString(R.string.message_query_generated_successfully),
                                getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                                    @Override
                                    public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                        // The positive button closes the dialog and the screen.
                                        // The negative button, whose title is passed as null, only
                                        // closes the dialog.
                                        if (which.equals(DialogAction.POSITIVE)) {
                                            dialog.dismiss();
                                            mActivity.finish();
                                        } else if (which.equals(DialogAction.NEGATIVE)) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    }
                }
            } catch (Exception ex) {
                Logg.e(TAG, "onRetrofitResponse ---> " + ex.getMessage());
            }
        }
    }

    @Override
    public void onRetrofitError(int responseCode, String error, String responseTag) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack: {
                mActivity.finish();
                break;
            }
            case R.id.ivDropDwon: {
                openSubjectsMenu();
                break;
            }
            case R.id.llCallNow: {
               // If the permission is missing, this returns false after asking for it, and the
               // dial happens later in onRequestPermissionsResult.
               if(isCallPhonePermissionGranted()){
                   makePhoneCall();
               }
                break;
            }
            case R.id.llwhatsappmsg: {
                // If WhatsApp is not installed, a toast is shown and its market listing is opened
                // through a market URI.
                if (!appInstalledOrNot("com.whatsapp")) {
                    Uri uri = Uri.parse("market://details?id=com.whatsapp");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    Toast.makeText(this, "WhatsApp not Installed",
                            Toast.LENGTH_SHORT).show();
                    startActivity(goToMarket);
                } else {
                    openWhatsApp("+91 9000000001");
                }
                break;
            }
            case R.id.tvSubject: {
                openSubjectsMenu();
                break;
            }
            case R.id.tvSubmit: {
                // The subject is whatever label the action sheet last wrote into tvSubject, or the
                // layout's initial text if nothing was chosen yet.
                String message = edtMessage.getText().toString();
                String subject = tvSubject.getText().toString();
                if (checkValidInput(message, subject)) {
                    String doc = getRequestStringForContact(message, subject);
                    Logg.e(TAG, " place order request =====> " + doc);
                    HashMap<String, String> hmap = new HashMap<>();
                    // The server method is named by the cmd form field, and the request goes to
                    // BASE_URL with an empty path.
                    hmap.put("cmd", "frappe.desk.form.save.savedocs");
                    hmap.put("action", "Save");
                    hmap.put("doc", doc);
                    callWB(Constants.BASE_URL, "", mActivity, hmap, "contactQuery", this, true, false, true, "POST");

                }
                break;
            }
        }
    }

    /**
     * This method is used to check whatsapp is present or not
     *
     * @param packageName
     * @return
     */
    private boolean appInstalledOrNot(String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is absent; that exception
        // is the only signal used to tell whether the app is installed.
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void openWhatsApp(String number) {

        try {
            number = number.replace(" ", "").replace("+", "");
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            // An explicit component opens the conversation screen directly. If it cannot be
            // started, the exception is caught and only logged.
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(number) + "@s.whatsapp.net");
            startActivity(sendIntent);
        } catch (Exception e) {
            Log.e(TAG, "ERROR_OPEN_MESSANGER" + e.toString());
        }

    }

    /**
     * This method is used to open actionsheet
     * for selecting subject
     */
    private void openSubjectsMenu() {
        ActionSheet.ActionSheetListener asListenerSubject = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Indexes follow the titles given to setOtherButtonTitles: 0 is the "select
                // subject" entry, which does nothing and leaves the sheet open, and 1 to 3 set
                // feedback, suggestion or complain.
                switch (index) {
                    case 1: {
                        actionSheet.dismiss();
                        tvSubject.setText(getString(R.string.lbl_feedback));
                        break;
                    }
                    case 2: {
                        actionSheet.dismiss();
                        tvSubject.setText(getString(R.string.lbl_suggestion));
                        break;
                    }
                    case 3: {
                        actionSheet.dismiss();
                        tvSubject.setText(getString(R.string.lbl_complain));
                        break;
                    }


                }
            }


            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }
        };
        // The theme is applied before the sheet is built so the sheet picks up that style.
        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_select_subject), getString(R.string.lbl_feedback), getString(R.string.lbl_suggestion), getString(R.string.lbl_complain))
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true)
                .setListener(asListenerSubject).show();
    }

    /**
     * This method is used to get formatted request for customer query
     * through contact
     *
     * @param message - message of the body
     * @param subject - subject of contact
     * @return {@see String}
     */
    private String getRequestStringForContact(String message, String subject) {
        // Returns an empty string if building the JSON throws.
        String requestInString = "";
        try {

            JSONObject requestObject = new JSONObject();
            requestObject.put("subject", subject);
            requestObject.put("description", message);
            // Describes a new, unsaved Issue document with status Open. Both raised_by and
            // customer are set to the session's mobile number.
            requestObject.put("doctype", "Issue");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "1");
            requestObject.put("raised_by", SessionManager.getMobileNumber());
            requestObject.put("__unsaved", "1");
            requestObject.put("name", "New Issue 1");
            requestObject.put("status", "Open");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestInString = requestObject.toString();

        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }

    /**
     * This method is used to check valid input for contact query
     *
     * @param message
     * @param subject
     * @return
     */
    private boolean checkValidInput(String message, String subject) {
        // Valid only when both texts pass Utils.checkString and the subject is not the lbl_select
        // label. An invalid subject shows the subject prompt whatever the message holds; a valid
        // subject with an empty message shows the message prompt. Example: message "Hi" with the
        // subject still set to lbl_select gives the subject prompt and returns false.
        boolean isValid = false;
        //---check if subject and message is not empty---
        if (Utils.checkString(message) && Utils.checkString(subject) && !subject.equalsIgnoreCase(getString(R.string.lbl_select))) {
            isValid = true;
        } else {

            //---check if subject is not empty---
            if (Utils.checkString(subject) && !subject.equalsIgnoreCase(getString(R.string.lbl_select))) {

                //---check if message is empty---
                if (!Utils.checkString(message)) {
                    Utils.showBasic(mActivity, getString(R.string.app_name),
                            getString(R.string.message_please_enter_your_message),
                            getString(R.string.lbl_ok));
                }

            } else {
                //---subject is empty---
                Utils.showBasic(mActivity, getString(R.string.app_name),
                        getString(R.string.message_please_select_subject),
                        getString(R.string.lbl_ok));
            }

        }
        return isValid;
    }
    public  boolean isCallPhonePermissionGranted() {
        // Below API 23 the permission is granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Logg.v(TAG,"Permission is granted");
                return true;
            } else {

                Logg.v(TAG,"Permission is revoked");
                // Request code 1 is not checked in onRequestPermissionsResult, which looks only at
                // the first grant result.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Logg.v(TAG,"Permission is granted");
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Logg.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
            //resume tasks needing this permission
            makePhoneCall();
        }
    }
    private void makePhoneCall() {
        // ACTION_DIAL opens the dialer with the number from the string resource already filled in;
        // the user still places the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + getString(R.string.lbl_call_now_number)));
        startActivity(callIntent);
    }
}
