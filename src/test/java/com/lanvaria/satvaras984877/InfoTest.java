/*
 * Opens Home for a signed-in customer and checks the other account tiles against backend data:
 * notifications, contact and query, know-how, products to book and recipes. Helpers from
 * ProfileTest open Home with a name, click a tile and build the screen it starts, and pick, type
 * and confirm dialogs. Some tests run a screen with TestBackend.offline to check that its spinner
 * comes down when requests fail. Tests that write documents use their own numbers, so docNames
 * lookups see only their own Issue or order.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.ProfileTest.choose;
import static com.lanvaria.satvaras984877.ProfileTest.home;
import static com.lanvaria.satvaras984877.ProfileTest.ok;
import static com.lanvaria.satvaras984877.ProfileTest.open;
import static com.lanvaria.satvaras984877.ProfileTest.type;
import static com.lanvaria.satvaras984877.ProfileTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's other account tiles: notifications, contact and query, know-how, products to book, recipes. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * The backend's customer, shared by tests that only read.
     */
    private static final String CUSTOMER = "9800000004";

    @Test
    public void notificationsAreListedWithDateSubjectAndDetail() throws Exception {
        ActivityHome home = home(CUSTOMER, "Asha", "Patel");
        ActivityNotificationsList list = open(home, R.id.llNotifications, ActivityNotificationsList.class).get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // The adapter is set only when the response arrives, so the wait checks for both an
        // adapter and its two rows.
        TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        View first = row(rows, 0);
        // Dates are shown day-month-year with dashes. The first row is the notification dated
        // yesterday.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(first, R.id.tvDate));
        assertEquals("Mango season", text(first, R.id.tvSubject));
        assertEquals("Kesar Mango Boxes are in the store.", text(first, R.id.tvDetail));
        assertEquals("Holiday", text(row(rows, 1), R.id.tvSubject));
    }

    /** Slip: a failed notification request left the list's spinner up. */
    @Test
    public void notificationsCloseTheirSpinnerWhenTheRequestFails() throws Exception {
        ActivityHome home = home(CUSTOMER, "Asha", "Patel");
        ActivityNotificationsList[] list = new ActivityNotificationsList[1];
        // The array carries the activity out of the lambda. A null adapter afterwards shows that a
        // failed request never fills the list.
        TestBackend.offline(() -> list[0] = open(home, R.id.llNotifications, ActivityNotificationsList.class).get());
        TestBackend.settle();
        assertFalse(ProfileTest.spinning());
        assertEquals(null, ((RecyclerView) list[0].findViewById(R.id.recyclerview)).getAdapter());
    }

    @Test
    public void queryIsSentAndCallAndWhatsAppAreHandedOff() throws Exception {
        String mobile = "9844400011";
        ActivityHome home = home(mobile, "Uma", "Iyer");
        ActivityContactAndQuery contact = open(home, R.id.llTrial, ActivityContactAndQuery.class).get();

        contact.findViewById(R.id.llCallNow).performClick(); // asks for the call permission first
        // The first tap only asks for CALL_PHONE. The dial intent comes after a granted result is
        // handed back with request code 1.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(contact).getNextStartedActivity().getAction());
        contact.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + contact.getString(R.string.lbl_call_now_number), dial.getDataString());

        contact.findViewById(R.id.llwhatsappmsg).performClick();
        // With no WhatsApp package installed, the tap shows a toast and opens the store listing.
        // Installing the package through the shadow PackageManager switches the tap to a
        // conversation intent.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp", shadowOf(contact).getNextStartedActivity().getDataString());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(contact.getPackageManager()).installPackage(whatsApp);
        contact.findViewById(R.id.llwhatsappmsg).performClick();
        Intent chat = shadowOf(contact).getNextStartedActivity();
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("919000000001@s.whatsapp.net", chat.getStringExtra("jid"));

        choose(contact, R.id.tvSubject, "Suggestion");
        type(contact, R.id.edtMessage, "More flavours please");
        contact.findViewById(R.id.tvSubmit).performClick();
        // The query is saved as an Issue raised by the caller's number, and confirming the success
        // dialog finishes the screen.
        ok(waitForDialog(contact.getString(R.string.message_query_generated_successfully)));
        assertTrue(contact.isFinishing());
        List<String> issues = TestBackend.BACKEND.docNames("Issue", mobile);
        assertEquals(1, issues.size());
        JSONObject issue = TestBackend.BACKEND.doc("Issue", issues.get(0));
        assertEquals("Suggestion", issue.getString("subject"));
        assertEquals("More flavours please", issue.getString("description"));
        assertEquals(mobile, issue.getString("raised_by"));
    }

    @Test
    public void queryWithoutSubjectOrMessageIsRefused() throws Exception {
        String mobile = "9844400012";
        ActivityHome home = home(mobile, "Jay", "Modi");
        ActivityContactAndQuery contact = open(home, R.id.llTrial, ActivityContactAndQuery.class).get();
        type(contact, R.id.edtMessage, "Hello");
        contact.findViewById(R.id.tvSubmit).performClick();
        // Subject is checked before message. Each refusal is dismissed so the next waitForDialog
        // finds its own dialog, and settling confirms that no Issue was written.
        waitForDialog(contact.getString(R.string.message_please_select_subject)).dismiss();
        choose(contact, R.id.tvSubject, "Complain");
        type(contact, R.id.edtMessage, "");
        contact.findViewById(R.id.tvSubmit).performClick();
        waitForDialog(contact.getString(R.string.message_please_enter_your_message)).dismiss();
        TestBackend.settle();
        assertTrue(TestBackend.BACKEND.docNames("Issue", mobile).isEmpty());
    }

    @Test
    public void knowHowLoadsItsPageBehindALoader() throws Exception {
        ActivityHome home = home(CUSTOMER, "Asha", "Patel");
        ActivityKnowHow knowHow = open(home, R.id.llMyFamilyHealth, ActivityKnowHow.class).get();
        WebView page = knowHow.findViewById(R.id.webView);
        assertEquals("http://www.juiceshop.example", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        Dialog loader = null;
        // The loader is found by matching the dialog's base context to the know-how screen.
        // Finishing the page through the WebView client is what hides it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (((ContextWrapper) d.getContext()).getBaseContext() == knowHow) {
                loader = d;
            }
        }
        assertTrue(loader.isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://www.juiceshop.example");
        assertFalse(loader.isShowing());
    }

    @Test
    public void productsToBookShowTheSlabsAndTheLastOrderDate() throws Exception {
        String mobile = "9844400013", booked = LocalDate.now().plusDays(3).toString();
        TestBackend.BACKEND.verifiedOtp(mobile);
        // One order is saved three days ahead for the 2-tin slab only. That slab's row shows the
        // date and Book Now, while the 1-tin row shows no date and hides Book Now.
        TestBackend.BACKEND.saveOrder(mobile, new JSONObject().put("delivery_date", booked).put("items", new JSONArray()
                .put(new JSONObject().put("item_code", "Cold Pressed Groundnut Oil 5L - 2 Tins").put("qty", 1).put("rate", 1850))));
        ActivityHome home = home(mobile, "Ria", "Sen");
        BookProductList list = open(home, R.id.tvBookNow, BookProductList.class).get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        View one = row(rows, 0), two = row(rows, 1);
        assertEquals("Cold Pressed Groundnut Oil 5L - 1 Tin", text(one, R.id.tvName));
        // The price carries the rupee sign, a space and the rate.
        assertEquals("\u20b9 950", text(one, R.id.tvPrice));
        assertEquals("", text(one, R.id.tvOrderDate));
        assertEquals(View.GONE, one.findViewById(R.id.tvBookNow).getVisibility());
        assertEquals("Cold Pressed Groundnut Oil 5L - 2 Tins", text(two, R.id.tvName));
        assertEquals(booked, text(two, R.id.tvOrderDate));
        assertEquals(View.VISIBLE, two.findViewById(R.id.tvBookNow).getVisibility());
    }

    @Test
    public void productsToBookLeaveNoSpinnerWhenTheSlabsFailToLoad() throws Exception {
        ActivityHome home = home("9844400014", "Ria", "Sen");
        TestBackend.offline(() -> open(home, R.id.tvBookNow, BookProductList.class));
        TestBackend.settle();
        // After a failed load of the slabs, no spinner may be left showing.
        assertFalse(PlannerSteps.spinning());
    }

    @Test
    public void recipesAreListedFromTheBackendWithTheirDescriptions() throws Exception {
        ActivityHome home = home(CUSTOMER, "Asha", "Patel");
        ActivityRecipes recipes = open(home, R.id.llRecipes, ActivityRecipes.class).get();
        assertEquals(View.GONE, recipes.findViewById(R.id.tvNoRecord).getVisibility());
        ListView list = recipes.findViewById(R.id.lvFoodList);
        assertEquals(3, list.getAdapter().getCount());
        // Each recipe item is its name and description joined by a newline.
        assertEquals("Mint Cooler\nEnergy juice over ice with crushed mint and a squeeze of lime", list.getAdapter().getItem(1));
        recipes.findViewById(R.id.ivBack).performClick();
        assertTrue(recipes.isFinishing());
    }

    /** The row the list shows at a position, laid out as on screen. */
    private static View row(RecyclerView rows, int position) {
        // The RecyclerView is measured and laid out at a fixed 480 by 1600 so that its layout
        // manager creates the rows. Without this, findViewByPosition has no view to return.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int view) {
        return ((TextView) row.findViewById(view)).getText().toString();
    }
}
