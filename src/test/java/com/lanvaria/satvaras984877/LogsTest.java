/*
 * Drives the wallet's log screen end to end under Robolectric. The test first seeds the shared
 * test backend with one order, 31 payment credits, one reward and two balance transfers. It then
 * opens Home, the wallet and the logs, and reads back the tab titles and each tab's rows. The rows
 * helper selects a pager page and polls until that page's fragment has built its list and adapter.
 * It then builds every row through the adapter, so rows off screen are read too.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.WalletTest.call;
import static com.lanvaria.satvaras984877.WalletTest.home;
import static com.lanvaria.satvaras984877.WalletTest.open;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet's logs: orders, recharges (newest 30), rewards, wallet shared in and out, one tab each. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @Test
    public void logsShowOrdersRechargesRewardsAndSharedInAndOut() throws Exception {
        String mobile = "9870000703";
        // Three days back, 2 of item balance at 60 each, so the Orders tab must show 2 × 60 = 120.
        TestBackend.BACKEND.saveOrder(mobile, new JSONObject().put("delivery_date", LocalDate.now().minusDays(3).toString())
                .put("items", new JSONArray().put(new JSONObject().put("item_code", "balance").put("qty", 2).put("rate", 60))));
        // Credits 100, 200, up to 3100 in that order, so the newest is 3100. The Recharge tab
        // keeps 30 of the 31, from 3100 down to 200, leaving out the first 100.
        for (int amount = 1; amount <= 31; amount++) {
            TestBackend.BACKEND.credit(mobile, amount * 100, "Payment");
        }
        TestBackend.BACKEND.credit(mobile, 40, "Reward");
        // Another number sends 200 to this customer through the same endpoint. The reply message
        // is checked so that a failed transfer stops the test here rather than at the Shared In
        // row.
        assertEquals("Balance Transfer Successfully", call("9800000001", "balance_trasfer", "to_no=" + mobile + "&amount=200").getString("message"));
        assertEquals("Balance Transfer Successfully", call(mobile, "balance_trasfer", "to_no=9800000003&amount=50").getString("message"));

        ActivityMyWallet wallet = open(home(mobile, false), R.id.llMyWallet, ActivityMyWallet.class);
        ActivityLogs logs = open(wallet, R.id.ivBalance, ActivityLogs.class);
        ViewPager pager = logs.findViewById(R.id.vpLogs);
        // One child per tab in the tab layout; the titles themselves are read from the pager
        // adapter below.
        assertEquals(5, ((ViewGroup) logs.findViewById(R.id.tbLogs)).getChildCount());
        assertEquals(Arrays.asList("Orders", "Recharge", "Reward", "Shared In", "Shared Out"),
                Arrays.asList(title(pager, 0), title(pager, 1), title(pager, 2), title(pager, 3), title(pager, 4)));

        assertEquals(Arrays.asList("You Ordered: Rs 120"), rows(logs, 0));
        List<String> recharges = rows(logs, 1);
        assertEquals(30, recharges.size());
        assertEquals("You recharged: Rs 3100", recharges.get(0));
        assertEquals("You recharged: Rs 200", recharges.get(29));
        assertEquals(Arrays.asList("Rewarded Amount: Rs 40"), rows(logs, 2));
        assertEquals(Arrays.asList("You got: Rs 200 from:Sonal Shah (9800000001)"), rows(logs, 3));
        assertEquals(Arrays.asList("You Shared: Rs 50 to:Harsh Mehta (9800000003)"), rows(logs, 4));
    }

    /**
     * getPageTitle returns a CharSequence. String.valueOf turns it into a String for comparison,
     * giving "null" if the adapter has no title.
     */
    private static String title(ViewPager pager, int position) {
        return String.valueOf(pager.getAdapter().getPageTitle(position));
    }

    /** Shows the tab's page and waits for its list; returns each row's text. */
    private static List<String> rows(ActivityLogs logs, int position) throws Exception {
        ((ViewPager) logs.findViewById(R.id.vpLogs)).setCurrentItem(position);
        // A one-element array, because the lambda below may only capture effectively final locals
        // yet must hand the found list back.
        ListView[] list = new ListView[1];
        TestBackend.waitFor(() -> {
            // FragmentPagerAdapter tags each page it adds as android:switcher:<pager
            // id>:<position>. The page may not exist yet right after setCurrentItem, so the lookup
            // is repeated inside waitFor.
            Fragment page = logs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpLogs + ":" + position);
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.lvLogList);
            return list[0] != null && list[0].getAdapter() != null;
        });
        ListAdapter adapter = list[0].getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no recycled view builds each row afresh, so every row is read, not only
            // those laid out on screen. All 30 recharges need this.
            rows.add(((TextView) adapter.getView(i, null, list[0]).findViewById(R.id.tvInfo)).getText().toString());
        }
        return rows;
    }
}
