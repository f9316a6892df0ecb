/*
 * Drives the account screens off Home's profile tile with Robolectric against TestBackend. Results
 * are checked on the screens, in SessionManager, and in the backend, either through getprofile3
 * over HTTP with the app's cookie or through stored docs. The steps at the end do the shared work.
 * home signs in, sets the names and waits for the session cookie, catalogue and User Settings doc.
 * open clicks a view and builds the activity it started. addAddress fills and submits the
 * add-address screen and returns its result, and linkSchool runs the two-screen school code flow.
 * Most steps settle or poll after a click because server replies arrive asynchronously.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zcw.togglebutton.ToggleButton;

import common.SessionManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens reached from Home's profile tile: profile, addresses, school code, healthbox, notification settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Slips: getprofile3 listed a primary address after the first, so the profile showed and saved the first; its save sent no gender or marital status. */
    @Test
    public void profileShowsTheUserAndSavesTheEditedPrimaryAddress() throws Exception {
        // The three addresses go in through the add screen directly, before any list screen
        // exists.
        ActivityHome home = home("9844400001", "Ravi", "Desai");
        for (String line1 : new String[]{"1 First Street", "2 Second Street", "3 Third Street"}) {
            addAddress(new Intent(), line1, "Paldi", "380007");
        }
        ActivityChangeAddress change = TestBackend.open(ActivityChangeAddress.class, new Intent());
        // Row index 1 is the second address. settle lets the make-primary call finish before the
        // profile loads.
        rowOf(change, 1).findViewById(R.id.rlRoot).performClick(); // the second address becomes primary
        TestBackend.settle();
        ActivityMyProfile profile = open(home, R.id.llMyProfile, ActivityMyProfile.class).get();
        // The profile must show the primary address, not the first row listed.
        assertEquals("2 Second Street", text(profile, R.id.edtAddressOne));
        assertEquals("Ravi Desai", text(profile, R.id.tvUserName));
        assertEquals("9844400001", text(profile, R.id.tvRegNo));
        assertEquals("Not Installed", text(profile, R.id.tvHealthBox));
        assertEquals("Ahmedabad", text(profile, R.id.tvCity));

        // type sets the text directly, without key events.
        type(profile, R.id.edtAddressOne, "11 New Street");
        type(profile, R.id.edtArea, "Vasna");
        type(profile, R.id.edtPincode, "380015");
        choose(profile, R.id.tvCity, "Gandhinagar");
        choose(profile, R.id.tvGender, "Male");
        choose(profile, R.id.tvMaritalStatus, "Married");
        choose(profile, R.id.tvDeliveryTime, "Morning 7 to 10");
        assertEquals("Male", text(profile, R.id.tvGender));
        assertEquals("Married", text(profile, R.id.tvMaritalStatus));
        profile.findViewById(R.id.tvSubmit).performClick();
        // Pressing OK on the success dialog finishes the profile.
        ok(waitForDialog(profile.getString(R.string.message_profile_updated_successfully)));
        assertTrue(profile.isFinishing());

        JSONArray rows = addresses();
        // Still three rows, so the save edited the primary row in place instead of adding one. The
        // primary is listed first and the untouched first address second.
        assertEquals(3, rows.length());
        assertEquals("1 First Street", rows.getJSONObject(1).getString("address_line1"));
        JSONObject address = rows.getJSONObject(0);
        assertEquals("11 New Street", address.getString("address_line1"));
        assertEquals(1, address.getInt("is_primary_address"));
        assertEquals("Male", address.getString("gender"));
        assertEquals("Married", address.getString("marital_status"));
        assertEquals("Vasna", address.getString("area"));
        assertEquals("380015", address.getString("pincode"));
        assertEquals("Gandhinagar", address.getString("city"));
        assertEquals("Ravi", address.getString("first_name"));
        // The session keeps the saved values, so other screens read them without reloading.
        assertEquals("Morning 7 to 10", SessionManager.getDeliveryTime());
        assertEquals("11 New Street", SessionManager.getAddressOne());
        assertEquals("Male", SessionManager.getGender());
        assertEquals("Married", SessionManager.getMaritalStatus());
    }

    @Test
    public void profileRefusesEmptyAddressOrAreaShortPincodeAndNoCity() throws Exception {
        ActivityHome home = home("9844400002", "Nita", "Shah");
        ActivityMyProfile profile = open(home, R.id.llMyProfile, ActivityMyProfile.class).get();
        // Each refused submit shows one message, in this order: address line, area, pincode length
        // (3800 has four characters), then city while it still reads "Select".
        refused(profile, R.string.message_please_enter_address_one);
        type(profile, R.id.edtAddressOne, "5 Lake View");
        refused(profile, R.string.message_please_enter_area);
        type(profile, R.id.edtArea, "Bopal");
        type(profile, R.id.edtPincode, "3800");
        refused(profile, R.string.message_pincode_must_be_of_six_char);
        type(profile, R.id.edtPincode, "380058");
        assertEquals("Select", text(profile, R.id.tvCity));
        refused(profile, R.string.message_please_select_city);
        // No refused form reached the backend: no rows were saved.
        assertEquals(0, addresses().length());
    }

    /** Slip: the add-address screen's spinner stayed up after a refused form, a refused save or a failed call. */
    @Test
    public void addAddressClosesItsSpinnerWhenTheSaveDoesNotGoThrough() throws Exception {
        ActivityAddNewAddress add = Robolectric.buildActivity(ActivityAddNewAddress.class).setup().get(); // no session: the server refuses
        type(add, R.id.edtAddressOne, "9 Hill Road");
        add.findViewById(R.id.tvSubmit).performClick();
        // First failure route: the form is refused locally (no area). The dialog is dismissed so
        // the spinner check sees only the progress dialog.
        waitForDialog(add.getString(R.string.message_please_enter_area)).dismiss();
        assertFalse(spinning());

        type(add, R.id.edtArea, "Satellite");
        choose(add, R.id.tvCity, "Ahmedabad");
        add.findViewById(R.id.tvSubmit).performClick();
        // Second route: the form passes, but with no session the server refuses, and the screen
        // shows the try-again toast.
        TestBackend.waitFor(() -> add.getString(R.string.message_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinning());

        // Third route: the call fails offline. The screen must stay open after it.
        TestBackend.offline(() -> add.findViewById(R.id.tvSubmit).performClick());
        TestBackend.settle();
        assertFalse(spinning());
        assertFalse(add.isFinishing());
    }

    @Test
    public void addressesAreListedAddedAndMadePrimary() throws Exception {
        ActivityHome home = home("9844400003", "Meena", "Joshi");
        ActivityMyProfile profile = open(home, R.id.llMyProfile, ActivityMyProfile.class).get();
        ActivityChangeAddress change = open(profile, R.id.ivChangeAddress, ActivityChangeAddress.class).get();
        // addFromList waits until the list holds the given count. The first address added is
        // labelled primary, as row 0 shows below.
        addFromList(change, "7 Park Lane", "Thaltej", 1);
        addFromList(change, "8 River Side", "Usmanpura", 2);
        assertEquals("Primary Address\n7 Park Lane\nThaltej\nAhmedabad\n380054", addressRow(change, 0));
        assertEquals("8 River Side\nUsmanpura\nAhmedabad\n380054", addressRow(change, 1));

        // Making row 1 primary moves it to the top, so the test polls until the list reorders.
        rowOf(change, 1).findViewById(R.id.rlRoot).performClick();
        TestBackend.waitFor(() -> addressRow(change, 0).startsWith("Primary Address\n8 River Side")); // listed first
        assertEquals("7 Park Lane\nThaltej\nAhmedabad\n380054", addressRow(change, 1));
        assertEquals("8 River Side", SessionManager.getAddressOne());
        JSONArray rows = addresses();
        assertEquals(1, rows.getJSONObject(0).getInt("is_primary_address"));
        assertEquals(0, rows.getJSONObject(1).getInt("is_primary_address"));
    }

    @Test
    public void schoolCodeIsCheckedThenLinked() throws Exception {
        ActivityHome home = home("9844400004", "Kiran", "Rao");
        ActivityMyProfile profile = open(home, R.id.llMyProfile, ActivityMyProfile.class).get();
        ActivityMySchool school = open(profile, R.id.rlSchool, ActivityMySchool.class).get();
        type(school, R.id.edtCodeSchool, "NOPE42");
        school.findViewById(R.id.tvSubmit).performClick();
        // An unknown code only shows a toast and starts no screen.
        TestBackend.waitFor(() -> "Code not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(school).getNextStartedActivity());

        // linkSchool ends on the Intent that leads to Home.
        Intent toHome = linkSchool(school, "SCH100", "Class 3B");
        assertEquals(ActivityHome.class.getName(), toHome.getComponent().getClassName());
        assertEquals("School Link Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("SCH100", SessionManager.getCode());
        // The school is saved as the primary address row, with the code as link_code and the note
        // as special_note.
        JSONObject linked = addresses().getJSONObject(0);
        assertEquals("SCH100", linked.getString("link_code"));
        assertEquals("Class 3B", linked.getString("special_note"));
        assertEquals("Green Valley School", linked.getString("address_line1"));
        assertEquals(1, linked.getInt("is_primary_address"));
    }

    /** Slips in ActivityMyProfile's getprofile3 reading: another row overwrote the primary; the school link was dropped. */
    @Test
    public void profileShowsThePrimaryAddressAndKeepsTheSchoolAddressLocked() throws Exception {
        ActivityHome home = home("9844400005", "Dev", "Patel");
        // The first address added becomes primary, so the profile shows it and keeps the field
        // editable.
        addAddress(new Intent(), "1 First Street", "Paldi", "380007");
        addAddress(new Intent(), "2 Second Street", "Vasna", "380007");
        ActivityMyProfile profile = open(home, R.id.llMyProfile, ActivityMyProfile.class).get();
        TestBackend.waitFor(() -> SatvrasApp.addressList.size() == 2);
        assertEquals("1 First Street", text(profile, R.id.edtAddressOne));
        assertTrue(profile.findViewById(R.id.edtAddressOne).isEnabled());

        ActivityMySchool school = open(profile, R.id.rlSchool, ActivityMySchool.class).get();
        // Linking adds a third row, the school's, and Home is rebuilt from the Intent the link
        // flow returned.
        ActivityHome homeAgain = Robolectric.buildActivity(ActivityHome.class, linkSchool(school, "SCH100", "")).setup().get();
        TestBackend.waitFor(() -> SatvrasApp.addressList.size() == 3 && SatvrasApp.addressList.get(0).getAddressLine1().equals("Green Valley School")); // Home's three rows replace the profile's two
        TestBackend.settle();
        ActivityController<ActivityMyProfile> again = open(homeAgain, R.id.llMyProfile, ActivityMyProfile.class);
        // Polls until the new profile has read all three rows and shows the school address.
        TestBackend.waitFor(() -> SatvrasApp.addressList.size() == 3 && text(again.get(), R.id.edtAddressOne).equals("Green Valley School"));
        assertEquals("SCH100", text(again.get(), R.id.tvSchoolCode));
        again.pause().resume(); // back on the profile from one of its rows
        // After the resume, the linked school address locks both the address field and submit.
        assertFalse(again.get().findViewById(R.id.edtAddressOne).isEnabled());
        assertFalse(again.get().findViewById(R.id.tvSubmit).isEnabled());
    }

    @Test
    public void healthboxIsRequestedOnlyWhileNotInstalled() throws Exception {
        String mobile = "9844400006";
        ActivityHome home = home(mobile, "Leela", "Nair");
        ActivityMyProfile profile = open(home, R.id.llMyProfile, ActivityMyProfile.class).get();
        ActivityHealthboxRequest request = open(profile, R.id.rlHealthBox, ActivityHealthboxRequest.class).get();
        // The first request creates one open Issue doc with subject Healthbox and finishes the
        // screen.
        request.findViewById(R.id.tvSubmit).performClick();
        ok(waitForDialog(request.getString(R.string.message_healthbox_request_generated_successfully)));
        assertTrue(request.isFinishing());
        List<String> issues = TestBackend.BACKEND.docNames("Issue", mobile);
        assertEquals(1, issues.size());
        JSONObject issue = TestBackend.BACKEND.doc("Issue", issues.get(0));
        assertEquals("Healthbox", issue.getString("subject"));
        assertEquals("Open", issue.getString("status"));

        SessionManager.setHealthboxStatus("Yes"); // as Home keeps it when the User Settings doc says installed
        // Built without an Intent, this profile reads the installed status from SessionManager.
        ActivityMyProfile installed = Robolectric.buildActivity(ActivityMyProfile.class).setup().get();
        assertEquals("Installed", text(installed, R.id.tvHealthBox));
        ActivityHealthboxRequest none = open(installed, R.id.rlHealthBox, ActivityHealthboxRequest.class).get();
        none.findViewById(R.id.tvSubmit).performClick();
        // Submitting while installed must not add a second Issue: the count stays 1.
        TestBackend.settle();
        assertEquals(1, TestBackend.BACKEND.docNames("Issue", mobile).size());
    }

    @Test
    public void notificationSettingsLoadFlipAndSaveIntoTheUsersDoc() throws Exception {
        String mobile = "9844400007";
        ActivityHome home = home(mobile, "Om", "Vyas"); // Home saves the user's User Settings doc, every notice on
        ActivityMyProfile profile = open(home, R.id.llMyProfile, ActivityMyProfile.class).get();
        ActivityNotificationSettings settings = open(profile, R.id.rlNotification, ActivityNotificationSettings.class).get();
        View delivery = settings.findViewById(R.id.tbOrderDelivery), noOrder = settings.findViewById(R.id.tbNoOrderToday);
        View change = settings.findViewById(R.id.tbNoOrderModification);
        // All three toggles start on, from the doc Home saved. Clicking delivery and no-order
        // turns them off and leaves order change on.
        TestBackend.waitFor(() -> on(delivery) && on(noOrder) && on(change));
        delivery.performClick();
        noOrder.performClick();
        settings.findViewById(R.id.tvSave).performClick();
        ok(waitForDialog(settings.getString(R.string.message_notification_settings_saved_successfully)));
        assertTrue(settings.isFinishing());

        JSONObject doc = TestBackend.BACKEND.doc("User Settings", mobile);
        // The flags are stored as the strings "0" and "1".
        assertEquals("0", doc.getString("notify_delivery"));
        assertEquals("0", doc.getString("notify_no_order"));
        assertEquals("1", doc.getString("notify_order_change"));
        assertEquals("No", doc.getString("health_box_installed")); // kept from the doc Home saved
        assertEquals("Android", doc.getString("platform"));
    }

    // ------------------------------------------------------------------ steps

    /** A signed-in user (names as sign-in stores them) on Home, once its first loads are in. */
    static ActivityHome home(String mobile, String first, String last) throws Exception {
        // Names are set after signing in, as sign-in would store them.
        HomeTest.signedIn(mobile);
        SessionManager.setFirstName(first);
        SessionManager.setLastName(last);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Waits for a session cookie, a loaded catalogue and the User Settings doc, so the later
        // screens find all three.
        TestBackend.waitFor(() -> SatvrasApp.cookieListInString.contains("sid=") && !SatvrasApp.itemDataList.isEmpty()
                && TestBackend.BACKEND.doc("User Settings", mobile) != null);
        TestBackend.settle();
        return home;
    }

    /** Clicks a view and builds the screen it started. */
    static <T extends Activity> ActivityController<T> open(Activity from, int view, Class<T> screen) {
        // No polling here. The click must start the screen at once, or getNextStartedActivity
        // returns null and the next line throws a NullPointerException.
        from.findViewById(view).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup runs the create, start and resume steps; settle then lets the screen's first calls
        // finish.
        ActivityController<T> opened = Robolectric.buildActivity(screen, next).setup();
        TestBackend.settle();
        return opened;
    }

    /** Fills the add-address screen (city Ahmedabad, pincode 380054 unless given) and submits; returns its result. */
    static Intent addAddress(Intent start, String line1, String area, String pincode) throws Exception {
        // The start Intent is passed through so the screen sees whatever the caller put in it when
        // opening it for a result.
        ActivityAddNewAddress add = Robolectric.buildActivity(ActivityAddNewAddress.class, start).setup().get();
        type(add, R.id.edtAddressOne, line1);
        type(add, R.id.edtArea, area);
        type(add, R.id.edtPincode, pincode);
        choose(add, R.id.tvCity, "Ahmedabad");
        add.findViewById(R.id.tvSubmit).performClick();
        ok(waitForDialog("Address added successfully."));
        // The Intent is returned so a caller can deliver it as the add screen's result.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        return shadowOf(add).getResultIntent();
    }

    private static void addFromList(ActivityChangeAddress change, String line1, String area, int count) throws Exception {
        change.findViewById(R.id.tvAddNewAddress).performClick();
        // Takes the request the list started for a result and later delivers the add screen's
        // result back as its reply.
        Intent start = shadowOf(change).getNextStartedActivityForResult().intent;
        shadowOf(change).receiveResult(start, Activity.RESULT_OK, addAddress(start, line1, area, "380054"));
        ListView list = change.findViewById(R.id.lvAddressList);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private static View rowOf(ActivityChangeAddress change, int i) {
        ListView list = change.findViewById(R.id.lvAddressList);
        // Asks the adapter for a new row view (there is no view to reuse), whose click listeners
        // act on the list's data.
        return list.getAdapter().getView(i, null, list);
    }

    private static String addressRow(ActivityChangeAddress change, int i) {
        return ((TextView) rowOf(change, i).findViewById(R.id.tvAddress)).getText().toString();
    }

    /** Checks the code, then applies it with the note; returns the Intent the detail screen starts. */
    static Intent linkSchool(ActivityMySchool school, String code, String note) throws Exception {
        type(school, R.id.edtCodeSchool, code);
        school.findViewById(R.id.tvSubmit).performClick();
        // The detail screen opens with the Intent the school screen started once the code was
        // found. It shows the school's address joined by commas.
        ActivityMySchoolDetail detail = Robolectric.buildActivity(ActivityMySchoolDetail.class, TestBackend.next(school)).setup().get();
        assertEquals("Green Valley School,Near Lake,Ahmedabad,380054", text(detail, R.id.txtCode));
        type(detail, R.id.edtCode, note);
        detail.findViewById(R.id.tvSubmit).performClick();
        return TestBackend.next(detail);
    }

    private static void refused(ActivityMyProfile profile, int message) throws Exception {
        profile.findViewById(R.id.tvSubmit).performClick();
        // Dismissing the message clears it so the next submit's dialog can be found.
        waitForDialog(profile.getString(message)).dismiss();
    }

    /** The profile rows the backend holds for the app's session (getprofile3, as the screens ask). */
    private static JSONArray addresses() throws Exception {
        // Reads the rows as the app's session sees them, by sending the app's stored cookies on a
        // plain GET.
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.BACKEND.baseUrl()
                + "/api/method/frappe.core.doctype.user.user_satvaras.getprofile3").openConnection();
        c.setRequestProperty("Cookie", SatvrasApp.cookieListInString);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("message");
        }
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Opens a picker by its field and taps the sheet's row with the text (the sheet is drawn last). */
    static void choose(Activity activity, int field, String row) {
        activity.findViewById(field).performClick();
        TextView last = null;
        for (TextView t : textViews(activity.findViewById(android.R.id.content), new java.util.ArrayList<>())) {
            if (row.equals(t.getText().toString())) {
                last = t;
            }
        }
        // Keeps the last match because the sheet is drawn after the form, so an earlier match is
        // the field itself or a view behind the sheet. With no match, last is null and this click
        // throws.
        last.performClick();
    }

    /**
     * Collects every TextView depth-first, parents before their children, into the given list.
     */
    private static List<TextView> textViews(View view, List<TextView> into) {
        if (view instanceof TextView) {
            into.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textViews(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Whether a screen's progress spinner (ACProgressFlower) shows. */
    static boolean spinning() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ACProgressFlower && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every shown dialog, not only the latest, so a message dialog is still found when
     * another dialog is above it. The last match wins.
     */
    static MaterialDialog waitForDialog(String message) throws Exception {
        MaterialDialog[] found = new MaterialDialog[1];
        TestBackend.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof MaterialDialog && d.isShowing()
                        && message.equals(((MaterialDialog) d).getContentView().getText().toString())) {
                    found[0] = (MaterialDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void ok(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * ToggleButton exposes no getter that these steps use, so the private toggleOn field is read
     * through reflection.
     */
    private static boolean on(View toggle) throws Exception {
        Field f = ToggleButton.class.getDeclaredField("toggleOn");
        f.setAccessible(true);
        return f.getBoolean(toggle);
    }
}
